/*
 * Turns one JSON object into an MBTiles record by copying the package id, file name, package name,
 * download URL and size in that order. Any missing or mistyped field ends the copy there, and the
 * partly filled record is returned.
 */
package com.pelvotix.eddmapspro.data.deserializer;

import com.pelvotix.eddmapspro.data.model.MBTiles;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MBTilesDeserializer implements JsonDeserializer<MBTiles> {
  @Override
  public MBTiles deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException {
    // This sits outside the try, so input that is not a JSON object throws.
    JsonObject json = element.getAsJsonObject();
    MBTiles mb = new MBTiles();
    try {
      mb.setPackageId(json.get("packageId").getAsInt());
      mb.setFilename(json.get("filename").getAsString());
      mb.setPackageName(json.get("packageName").getAsString());
      // The JSON "downloadUrl" value is stored in the model's filepath field.
      mb.setFilepath(json.get("downloadUrl").getAsString());
      // The size is read as a long. Because it is read last, it stays unset whenever any earlier
      // field fails.
      mb.setSize(json.get("size").getAsLong());
    } catch (Exception e) {
      // Missing or malformed fields are left unset
    }
    return mb;
  }
}
