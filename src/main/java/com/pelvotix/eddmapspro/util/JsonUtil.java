/*
 * Holds one shared Gson, created on first use, behind static helpers that parse JSON from strings
 * or readers into a Class or a generic Type, and write objects back to JSON. Every helper goes
 * through getGson, so all of them share the same long-number policy.
 */
package com.pelvotix.eddmapspro.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

public enum JsonUtil {
  INSTANCE;

  private Gson gson;

  public static Gson getGson() {
    if (INSTANCE.gson == null) {
      // LongSerializationPolicy.STRING writes long values as JSON strings, so 42L becomes "42".
      INSTANCE.gson = new GsonBuilder()
          .setLongSerializationPolicy(LongSerializationPolicy.STRING)
          .create();
    }

    return INSTANCE.gson;
  }

  /**
   * Passing a null json string returns null instead of throwing.
   */
  public static <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
    return getGson().fromJson(json, type);
  }

  /**
   * Use this overload for generic targets such as a list type built with a TypeToken.
   */
  public static <T> T fromJson(String json, Type type) throws JsonSyntaxException {
    return getGson().fromJson(json, type);
  }

  public static <T> T fromJson(JsonReader reader, Class<T> type) throws JsonSyntaxException, JsonIOException {
    return getGson().fromJson(reader, type);
  }

  public static <T> T fromJson(JsonReader reader, Type type) throws JsonIOException, JsonSyntaxException {
    return getGson().fromJson(reader, type);
  }

  public static String toJson(Object o) {
    return getGson().toJson(o);
  }
}
