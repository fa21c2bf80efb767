/*
 * Defines the contract for items waiting to upload. Each item exposes a label, type, timestamp and
 * status. It can turn itself into multipart parts and into an uploaded-item model for a given
 * sequence number.
 */
package com.pelvotix.eddmapspro.upload;

import com.yahoo.squidb.data.TableModel;

import java.util.List;

import okhttp3.MultipartBody;

import org.threeten.bp.format.DateTimeFormatter;

public interface PendingItem {
    DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    String getLabel();

    String getType();

    long getTimestamp();

    Integer getStatus();

    PendingItem setStatus(Integer status);

    List<MultipartBody.Part> serialize();

    TableModel toUploadedItem(Integer sequence);

    /**
     * Status codes used by the queue. The UPLOADED value, 99, is apart from the others.
     */
    int NO_ACTION = 0;
    int QUEUED = 1;
    int UPLOADING = 2;
    int UPLOADED = 99;
}
