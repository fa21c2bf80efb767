/*
 * Builds, edits and packages pending revisit records, working through static helpers that
 * PendingRevisit calls, always on the PendingRevisit passed in. newInstance seeds a record from
 * the signed-in account and a mapping. The image helpers keep up to five image paths packed into
 * the image1..image5 columns, rebuilding all five through setImages on each change. serialize
 * turns a record into multipart parts for upload, and toUploadedItem copies selected fields into a
 * Revisit once the server has assigned an id.
 */
package com.pelvotix.eddmapspro.data.model;

import android.text.TextUtils;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.FormUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.MultipartBody;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class PendingRevisitSpec {
    protected int objectId;
    protected String visitType;
    protected int userId;
    protected String reporter;
    protected String revisitDate;
    protected String revisitStatus;
    protected String image1;
    protected String image2;
    protected String image3;
    protected String image4;
    protected String image5;
    protected String notes;
    protected long createdDate;
    protected int status;
    protected String treatmentComments;
    protected String amount;
    protected String amountUnits;
    protected String density;
    protected String uuid;
    protected float latitude;
    protected float longitude;
    protected String wkt;
    protected int subId;
    protected String staticCreatedDate;

    public PendingRevisitSpec() {
    }

    /**
     * Takes the clock once, so revisitDate (local zone, PendingItem.DATE_FORMATTER), createdDate
     * (epoch millis) and staticCreatedDate (AppUtils.getDateInEST) all describe the same instant.
     * visitType, notes and the images are left null for the caller to fill in, and status keeps
     * its default of 0 from PendingRevisit's defaultValues.
     */
    public static PendingRevisit newInstance(Account account, Mapping mapping) {
        PendingRevisit revisit = new PendingRevisit();
        Instant instant = Instant.now();
        ZonedDateTime zonedDateTime = instant.atZone(ZoneId.systemDefault());

        revisit.setObjectId(mapping.getObjectId());
        revisit.setUuid(UUID.randomUUID().toString());
        revisit.setRevisitDate(zonedDateTime.format(PendingItem.DATE_FORMATTER));
        revisit.setCreatedDate(instant.toEpochMilli());
        revisit.setLatitude(mapping.getLatitude());
        revisit.setLongitude(mapping.getLongitude());
        revisit.setUserId(account.id);
        revisit.setSubId(mapping.getSubId());
        revisit.setReporter(account.name);
        // Trimming only runs on non-empty text, so a null or empty value from the mapping is
        // stored as-is instead of throwing on null.trim().
        revisit.setAmount(TextUtils.isEmpty(mapping.getInfestedarea()) ? mapping.getInfestedarea() : mapping.getInfestedarea().trim());
        revisit.setAmountUnits(TextUtils.isEmpty(mapping.getInfestedareaunits()) ? mapping.getInfestedareaunits() : mapping.getInfestedareaunits().trim());
        revisit.setDensity(TextUtils.isEmpty(mapping.getDensity()) ? mapping.getDensity() : mapping.getDensity().trim());
        // Density words are matched case-insensitively and replaced by percentage ranges, e.g.
        // "medium" becomes "25-50%". Any other non-empty value keeps the trimmed text set just
        // above.
        if (!TextUtils.isEmpty(mapping.getDensity())){
            if (mapping.getDensity().equalsIgnoreCase("Low")){
                revisit.setDensity("5-25%");
            }else if (mapping.getDensity().equalsIgnoreCase("Medium")){
                revisit.setDensity("25-50%");
            }else if (mapping.getDensity().equalsIgnoreCase("High")){
                revisit.setDensity(">50%");
            }
        }
        // With no shape, wkt stays at its null default.
        if (!TextUtils.isEmpty(mapping.getShape())) {
            revisit.setWkt(mapping.getShape());
        }
        revisit.setStaticCreatedDate(AppUtils.getDateInEST(instant.toEpochMilli()));

        return revisit;
    }

    public static String getLabel(PendingRevisit revisit) {
        return revisit.getVisitType();
    }

    /**
     * Unboxes the Long createdDate, so the record must have one set, as newInstance does; a null
     * value throws NullPointerException.
     */
    public static long getTimestamp(PendingRevisit revisit) {
        return revisit.getCreatedDate();
    }

    /**
     * Always writes all five slots, clearing any slot beyond the array's length. For example, a
     * two-element array fills image1 and image2 and nulls image3 to image5. Elements past the
     * fifth are ignored.
     */
    public static PendingRevisit setImages(PendingRevisit revisit, String[] images) {
        revisit.setImage1(images.length >= 1 ? images[0] : null);
        revisit.setImage2(images.length >= 2 ? images[1] : null);
        revisit.setImage3(images.length >= 3 ? images[2] : null);
        revisit.setImage4(images.length >= 4 ? images[3] : null);
        revisit.setImage5(images.length >= 5 ? images[4] : null);

        return revisit;
    }

    /**
     * Null or empty slots are skipped and the rest are compacted. If only image1 and image3 hold
     * paths, the result has length 2 and image3's path sits at index 1.
     */
    public static String[] getImages(PendingRevisit revisit) {
        List<String> images = new ArrayList<>();

        if (!TextUtils.isEmpty(revisit.getImage1())) {
            images.add(revisit.getImage1());
        }
        if (!TextUtils.isEmpty(revisit.getImage2())) {
            images.add(revisit.getImage2());
        }
        if (!TextUtils.isEmpty(revisit.getImage3())) {
            images.add(revisit.getImage3());
        }
        if (!TextUtils.isEmpty(revisit.getImage4())) {
            images.add(revisit.getImage4());
        }
        if (!TextUtils.isEmpty(revisit.getImage5())) {
            images.add(revisit.getImage5());
        }

        return images.toArray(new String[images.size()]);
    }

    /**
     * The guard lets a list of five through. It grows to six, but setImages stores only the first
     * five, so the new path is not kept. Below five, the path is appended after the existing ones.
     */
    public static PendingRevisit addImage(PendingRevisit revisit, String image) {
        List<String> images = new ArrayList<>(Arrays.asList(revisit.getImages()));

        if (images.size() <= 5) {
            images.add(image);
            revisit.setImages(images.toArray(new String[images.size()]));
        }

        return revisit;
    }

    /**
     * List.remove(Object) drops only the first equal path, and an absent path changes nothing. The
     * slots are then rewritten compacted, so removing image2 shifts image3 into image2.
     */
    public static PendingRevisit removeImage(PendingRevisit revisit, String image) {
        List<String> images = new ArrayList<>(Arrays.asList(revisit.getImages()));

        images.remove(image);
        revisit.setImages(images.toArray(new String[images.size()]));

        return revisit;
    }

    /**
     * Image parts are named file1, file2, … in getImages order, so after compaction their numbers
     * follow the stored order, not the slot numbers. Field names are the upload's form keys:
     * "status" carries revisitStatus, not the integer STATUS column, and "reporter" carries the
     * numeric userId, not the reporter name.
     */
    public static List<MultipartBody.Part> serialize(PendingRevisit report) {
        List<MultipartBody.Part> files = new ArrayList<>();

        /* Serialize list of images as file parts */
        int imageNumber = 0;
        for (String image : report.getImages()) {
            imageNumber++;
            files.add(FormUtils.serializeFile("file" + imageNumber, image));
        }

        /* Add the rest of the report as form data */
        files.add(MultipartBody.Part.createFormData("reportguid", FormUtils.serialize(report.getUuid())));
        files.add(MultipartBody.Part.createFormData("objectId", FormUtils.serialize(report.getObjectId())));
        files.add(MultipartBody.Part.createFormData("status", FormUtils.serialize(report.getRevisitStatus())));
        files.add(MultipartBody.Part.createFormData("visitType", FormUtils.serialize(report.getVisitType())));
        files.add(MultipartBody.Part.createFormData("reporter", FormUtils.serialize(report.getUserId())));
        files.add(MultipartBody.Part.createFormData("revisitDate", FormUtils.serialize(report.getRevisitDate())));
        files.add(MultipartBody.Part.createFormData("notes", FormUtils.serialize(report.getNotes())));
        files.add(MultipartBody.Part.createFormData("treatmentComments", FormUtils.serialize(report.getTreatmentComments())));
        files.add(MultipartBody.Part.createFormData("amount", FormUtils.serialize(report.getAmount())));
        files.add(MultipartBody.Part.createFormData("amountUnits", FormUtils.serialize(report.getAmountUnits())));
        files.add(MultipartBody.Part.createFormData("density", FormUtils.serialize(report.getDensity())));
        files.add(MultipartBody.Part.createFormData("wkt", FormUtils.serialize(report.getWkt())));
        files.add(MultipartBody.Part.createFormData("Latitude_Decimal", FormUtils.serialize(report.getLatitude())));
        files.add(MultipartBody.Part.createFormData("Longitude_Decimal", FormUtils.serialize(report.getLongitude())));
        files.add(MultipartBody.Part.createFormData("createddate", FormUtils.serialize(report.getStaticCreatedDate())));

        return files;
    }

    private static String formatDate(long dateMillis) {
        Instant dateInstant = Instant.ofEpochMilli(dateMillis);
        ZonedDateTime dateZoned = dateInstant.atZone(ZoneOffset.UTC);
        return dateZoned.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z"));
    }

    /**
     * reportId is the server-side id and becomes revisitId. Only identity, reporter, date, image
     * and notes fields carry over. Location, wkt, amounts, density and treatment comments are not
     * copied into the Revisit.
     */
    public static Revisit toUploadedItem(PendingRevisit report, Integer reportId) {
        Revisit remote = new Revisit();
        remote.setRevisitId(reportId);
        remote.setObjectId(report.getObjectId());
        remote.setVisitType(report.getVisitType());
        remote.setUserId(report.getUserId());
        remote.setReporter(report.getReporter());
        remote.setRevisitDate(report.getRevisitDate());
        remote.setImage1(report.getImage1());
        remote.setImage2(report.getImage2());
        remote.setImage3(report.getImage3());
        remote.setImage4(report.getImage4());
        remote.setImage5(report.getImage5());
        remote.setNotes(report.getNotes());

        return remote;
    }

    /**
     * Returns the same label for every record, whatever its contents.
     */
    public static String getType(PendingRevisit revisit) {
        return "Revisit";
    }

}
