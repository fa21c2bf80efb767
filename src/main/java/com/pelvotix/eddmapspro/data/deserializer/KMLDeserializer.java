/*
 * Turns one JSON object into a KMLDb by copying its date, id, file name, display name, user id and
 * file path in that order. Coordinates are copied last and only as a pair. Any failure ends the
 * copy early and returns the partly filled object.
 */
package com.pelvotix.eddmapspro.data.deserializer;

import com.pelvotix.eddmapspro.data.model.KMLDb;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class KMLDeserializer implements JsonDeserializer<KMLDb> {
  @Override
  public KMLDb deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
    // This sits outside the try, so input that is not a JSON object throws rather than being
    // swallowed.
    JsonObject json = element.getAsJsonObject();
    KMLDb kml = new KMLDb();
    try {
      kml.setCreatedDate(json.get("createddate").getAsString());
      kml.setKmlId(json.get("id").getAsInt());
      kml.setFilename(json.get("filename").getAsString());
      kml.setName(json.get("name").getAsString());
      kml.setUserId(json.get("userid").getAsInt());
      kml.setFilepath(json.get("filepath").getAsString());

      // Latitude and longitude are set together or not at all, and only when FormUtils.isDouble
      // accepts both string forms. For example, "34.5" with a missing longitude leaves both
      // coordinates unset. This step runs only if every earlier field was read without error.
      if (json.has("latitude")
          && json.get("latitude") != null
          && FormUtils.isDouble(json.get("latitude").getAsString())
          && json.has("longitude")
          && json.get("longitude") != null
          && FormUtils.isDouble(json.get("longitude").getAsString())) {
        kml.setLatitude(json.get("latitude").getAsDouble());
        kml.setLongitude(json.get("longitude").getAsDouble());
      }
    } catch (Exception e) {
      // Missing or malformed fields are left unset
    }
    return kml;
  }
}
