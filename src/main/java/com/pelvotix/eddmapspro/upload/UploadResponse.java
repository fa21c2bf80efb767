/*
 * Holds a numeric status and a message as public fields, with no logic.
 */
package com.pelvotix.eddmapspro.upload;

public class UploadResponse {
    public int status;
    public String message;
}
