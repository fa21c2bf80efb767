/*
 * Turns one JSON object into a CustomPackage by copying its package id, name and download URL in
 * that order. A missing or wrongly typed field makes the copy stop at that point, and the partly
 * filled object is still returned.
 */
package com.pelvotix.eddmapspro.data.deserializer;

import com.pelvotix.eddmapspro.data.model.CustomPackage;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CustomPackageDeserializer implements JsonDeserializer<CustomPackage> {
  @Override
  public CustomPackage deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
    // This sits outside the try, so input that is not a JSON object throws instead of giving back
    // an empty package.
    JsonObject json = element.getAsJsonObject();
    CustomPackage cp = new CustomPackage();
    // The fields are copied in sequence. A failure skips every field after it, so if "packageName"
    // is absent, "downloadUrl" stays unset even when it is present.
    try {
      cp.setPackageId(json.get("packageId").getAsInt());
      cp.setPackageName(json.get("packageName").getAsString());
      cp.setDownloadUrl(json.get("downloadUrl").getAsString());
    } catch (Exception e) {
      // Missing or malformed fields are left unset
    }
    return cp;
  }
}
