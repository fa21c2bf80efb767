/*
 * Holds the behaviour that Image forwards to: building a new image for an account and site,
 * turning an image into multipart form parts for upload, and copying it into an uploaded record
 * with a server id. Dates are handled with threetenbp, creation time as epoch milliseconds and
 * output strings in UTC. A private helper chooses the time to report for a mapping's observation
 * date.
 */
package com.pelvotix.eddmapspro.data.model;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.FormUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MultipartBody;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class ImageSpec {
    protected String uuid;
    protected long createdDate;
    protected String establishedDate;
    protected int userId;
    protected String imageLabel;
    protected String filename;
    public boolean isUploaded;
    protected String siteUuid;
    protected int status;
    protected int serverGeneratedId;
    protected String imageOverlay;

    /**
     * Both dates come from one Instant, so the formatted establishedDate in the device zone and
     * the epoch milliseconds in createdDate name the same moment.
     */
    public static Image newInstance(Account account, String siteUuid) {
        Image image = new Image();
        Instant now = Instant.now();
        image.setEstablishedDate(now.atZone(ZoneId.systemDefault()).format(PendingItem.DATE_FORMATTER));
        image.setCreatedDate(now.toEpochMilli());
        image.setUserId(account.id);
        image.setUuid(UUID.randomUUID().toString());
        image.setSiteUuid(siteUuid);
        return image;
    }

    /**
     * Builds seven parts in fixed order, with the image file attached under projectimage from the
     * stored filename.
     */
    public static List<MultipartBody.Part> serialize(Image image) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("uuid", FormUtils.serialize(image.getUuid())));
        parts.add(MultipartBody.Part.createFormData("siteuuid", FormUtils.serialize(image.getSiteUuid())));
        parts.add(MultipartBody.Part.createFormData("UserID", FormUtils.serialize(image.getUserId())));
        parts.add(FormUtils.serializeFile("projectimage", image.getFilename()));
        // createdDate is unboxed here, so it must be set; it is sent as UTC wall time without zone
        // text.
        parts.add(MultipartBody.Part.createFormData("imagedate",
                FormUtils.serialize(formatDate(image.getCreatedDate()))));
        parts.add(MultipartBody.Part.createFormData("imageoverlay", FormUtils.serialize(image.getImageOverlay())));
        parts.add(MultipartBody.Part.createFormData("imagename", FormUtils.serialize(image.getImageLabel())));
        return parts;
    }

    public static String getLabel(Image placeholder) {
        return placeholder.getImageLabel();
    }

    public static long getTimestamp(Image image) {
        // Unboxes createdDate, so a null value fails here.
        return image.getCreatedDate();
    }

    public static String getType(Image image) {
        // The same string is returned for every image, whatever its contents.
        return "Project Images";
    }

    /**
     * Copies every column except the row id and status into a fresh Image, so the copy starts
     * without a row id. The server id is taken from the id parameter.
     */
    public static Image toUploadedItem(Image image, Integer id) {
        Image i = new Image();
        i.setUuid(image.getUuid());
        i.setCreatedDate(image.getCreatedDate());
        i.setEstablishedDate(image.getEstablishedDate());
        i.setUserId(image.getUserId());
        i.setImageLabel(image.getImageLabel());
        i.setFilename(image.getFilename());
        i.setIsUploaded(image.isUploaded());
        i.setSiteUuid(image.getSiteUuid());
        // The server id comes from the parameter, not from the source image's serverGeneratedId.
        i.setServerGeneratedId(id);
        i.setImageOverlay(image.getImageOverlay());
        return i;
    }

    // Uses the creation time if it falls on the observation day, otherwise midnight UTC of that day.
    private static String getFormattedObservationDate(PendingMapping mapping) {
        // Parses the observation string with PendingItem.DATE_FORMATTER and keeps only the
        // calendar date.
        LocalDate date = LocalDate.from(PendingItem.DATE_FORMATTER.parse(mapping.getObservationDate()));
        ZonedDateTime createdDate = Instant.ofEpochMilli(mapping.getCreatedDate())
                .atZone(ZoneId.systemDefault());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
        // The day is compared in the device zone. For example, a creation at 14:30 local on the
        // observation day reports that instant shifted to UTC, so the printed day can differ; a
        // creation on any other day reports 00:00:00 UTC of the observation day.
        if (createdDate.toLocalDate().isEqual(date)) {
            return createdDate.withZoneSameInstant(ZoneOffset.UTC).format(formatter);
        }
        return ZonedDateTime.of(date, LocalTime.of(0, 0), ZoneOffset.UTC)
                .format(formatter);
    }

    /**
     * Converts epoch milliseconds to UTC wall time; 0 gives 1970-01-01 00:00:00 and 90061000 gives
     * 1970-01-02 01:01:01.
     */
    private static String formatDate(long time) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return Instant.ofEpochMilli(time)
                .atZone(ZoneOffset.UTC)
                .format(format);
    }

}
