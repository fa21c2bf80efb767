/*
 * Creates, edits, uploads and archives a mapping report that waits in a local queue, acting on a
 * PendingMapping passed to each static method through its accessors. newInstance seeds a record
 * for the signed-in account, and setSubject, setImages, addImage and removeImage edit it.
 * serialize turns the record into multipart form parts for upload. toUploadedItem copies it into a
 * Mapping once the server has given it an object id. Images live in five fixed slots. The
 * observation date is text in PendingItem.DATE_FORMATTER format, which getFormattedObservationDate
 * combines with createdDate to choose the uploaded timestamp.
 */
package com.pelvotix.eddmapspro.data.model;

import android.text.TextUtils;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.AppUtils;
import com.pelvotix.eddmapspro.util.FormUtils;
import com.pelvotix.eddmapspro.util.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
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

public class PendingMappingSpec {
    /**
     * Epoch milliseconds at creation; getTimestamp returns it, and getFormattedObservationDate
     * compares its day with the observation date.
     */
    protected long createdDate;
    /**
     * Text from AppUtils.getDateInEST for the creation instant, sent unchanged as the
     * "createddate" part.
     */
    protected String staticCreatedDate;
    /**
     * Random UUID set by newInstance and sent as "reportguid".
     */
    protected String uuid;
    protected int projectId;
    protected String projectName;
    /**
     * Kept as text in PendingItem.DATE_FORMATTER format, because getFormattedObservationDate
     * parses it back with that same formatter.
     */
    protected String observationDate;
    protected int subId;
    protected String subjectCommonName;
    protected String subjectScientificName;
    /**
     * serialize matches this against "PLANT", "ANIMAL" or "PATHOGEN" to choose which extra fields
     * to send; any other value sends only the shared fields.
     */
    protected String subjectType;
    protected String hosts;
    protected int userId;
    protected String reporter;
    /**
     * Five fixed image slots; setImages fills them in order, and getImages drops empty ones.
     */
    protected String image1;
    protected String image2;
    protected String image3;
    protected String image4;
    protected String image5;
    /**
     * Geometry as WKT text; serialize sends it as is, and toUploadedItem reads it to set the
     * geometry type and shape.
     */
    protected String wkt;
    protected float latitude;
    protected float longitude;
    protected float accuracy;
    protected int status;
    protected String timeSpent;
    protected String habitat;
    protected String amount;
    protected String amountUnits;
    protected String density;
    protected String amountQty;
    protected String lifeStatus;
    protected String hostName;
    protected String hostPhenology;
    protected String hostDamage;
    protected String txAbundance;
    protected String patchType;
    protected String notes;
    protected String treatmentComments;
    /**
     * Sent as "hostid" only for pathogen subjects, and only when it is positive.
     */
    protected int hostId;
    protected boolean isPrivate;
    /**
     * newInstance starts this at 1, and serialize sends it as text under "eradstatus".
     */
    protected int eradicationStatus;

    /**
     * One Instant feeds the observation date, createdDate and staticCreatedDate, so they agree.
     * getFormattedObservationDate then sends the exact creation time unless the user picks another
     * day. A new mapping starts as Positive, with 5 minutes spent and not private; the form keeps
     * whatever the user changes.
     */
    public static PendingMapping newInstance(Account account) {
        PendingMapping pendingMapping = new PendingMapping();
        Instant now = Instant.now();
        pendingMapping.setObservationDate(now.atZone(ZoneId.systemDefault()).format(PendingItem.DATE_FORMATTER));
        pendingMapping.setCreatedDate(now.toEpochMilli());
        pendingMapping.setUserId(account.id);
        pendingMapping.setReporter(account.name);
        pendingMapping.setUuid(UUID.randomUUID().toString());
        pendingMapping.setStaticCreatedDate(AppUtils.getDateInEST(now.toEpochMilli()));
        pendingMapping.setEradicationStatus(1);
        pendingMapping.setTimeSpent("5");
        pendingMapping.setIsPrivate(false);
        return pendingMapping;
    }

    /**
     * A null subject clears the id, both names and the type, while hosts keeps its previous value;
     * a non-null subject copies all five fields.
     */
    public static PendingMapping setSubject(PendingMapping pendingMapping, Subject subject) {
        if (subject != null) {
            pendingMapping.setSubId(subject.getSubId());
            pendingMapping.setSubjectCommonName(subject.getCommonName());
            pendingMapping.setSubjectScientificName(subject.getScientificName());
            pendingMapping.setSubjectType(subject.getSubjectType());
            pendingMapping.setHosts(subject.getHosts());
        } else {
            pendingMapping.setSubId(null);
            pendingMapping.setSubjectCommonName(null);
            pendingMapping.setSubjectScientificName(null);
            pendingMapping.setSubjectType(null);
        }
        return pendingMapping;
    }

    /**
     * Slot n takes images[n-1] when the array is that long, else null, so every call rewrites all
     * five slots. For example, two paths fill slots 1 and 2 and null out 3 to 5. Entries past the
     * fifth are ignored.
     */
    public static PendingMapping setImages(PendingMapping pendingMapping, String[] images) {
        pendingMapping.setImage1(images.length >= 1 ? images[0] : null);
        pendingMapping.setImage2(images.length >= 2 ? images[1] : null);
        pendingMapping.setImage3(images.length >= 3 ? images[2] : null);
        pendingMapping.setImage4(images.length >= 4 ? images[3] : null);
        pendingMapping.setImage5(images.length >= 5 ? images[4] : null);
        return pendingMapping;
    }

    /**
     * Skips null and empty slots but keeps their order, so slots "a", "", "c" give ["a", "c"]; the
     * array never has gaps.
     */
    public static String[] getImages(PendingMapping pendingMapping) {
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(pendingMapping.getImage1())) {
            images.add(pendingMapping.getImage1());
        }
        if (!TextUtils.isEmpty(pendingMapping.getImage2())) {
            images.add(pendingMapping.getImage2());
        }
        if (!TextUtils.isEmpty(pendingMapping.getImage3())) {
            images.add(pendingMapping.getImage3());
        }
        if (!TextUtils.isEmpty(pendingMapping.getImage4())) {
            images.add(pendingMapping.getImage4());
        }
        if (!TextUtils.isEmpty(pendingMapping.getImage5())) {
            images.add(pendingMapping.getImage5());
        }
        return images.toArray(new String[images.size()]);
    }

    public static PendingMapping addImage(PendingMapping pendingMapping, String imagePath) {
        // Reads the record's current image list and writes it back with setImages, so the new path
        // lands in the first slot after the existing images.
        List<String> images = new ArrayList<>(Arrays.asList(pendingMapping.getImages()));
        // don't let more than 5 images get added
        if (images.size() <= 5) {
            images.add(imagePath);
            pendingMapping.setImages(images.toArray(new String[images.size()]));
        }
        return pendingMapping;
    }

    /**
     * List.remove(Object) drops only the first equal path. When nothing matches, the list is still
     * written back, which shifts the remaining images into the lowest slots.
     */
    public static PendingMapping removeImage(PendingMapping pendingMapping, String imagePath) {
        List<String> images = new ArrayList<>(Arrays.asList(pendingMapping.getImages()));
        images.remove(imagePath);
        pendingMapping.setImages(images.toArray(new String[images.size()]));
        return pendingMapping;
    }

    /**
     * Builds "Common (Scientific)"; string concatenation turns a null name into the text "null".
     */
    public static String getLabel(PendingMapping pendingMapping) {
        return pendingMapping.getSubjectCommonName() + " (" + pendingMapping.getSubjectScientificName() + ")";
    }

    public static String getType(PendingMapping pendingMapping) {
        return "Mapping";
    }

    /**
     * Queued items are dated by creation time, not by observation date.
     */
    public static long getTimestamp(PendingMapping pendingMapping) {
        return pendingMapping.getCreatedDate();
    }

    public static List<MultipartBody.Part> serialize(PendingMapping pendingMapping) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Pre-increment makes the first file part "file1", then "file2" and so on, in slot order.
        int i = 0;
        for (String image : pendingMapping.getImages()) {
            parts.add(FormUtils.serializeFile("file" + (++i), image));
        }
        // When no project is set, the fixed id 83 is sent instead of a serialized null.
        parts.add(MultipartBody.Part.createFormData("project", pendingMapping.getProjectId() == null ? String.valueOf(83) : FormUtils.serialize(pendingMapping.getProjectId())));
        parts.add(MultipartBody.Part.createFormData("reportguid", FormUtils.serialize(pendingMapping.getUuid())));
        // The timestamp is sent as the text from getFormattedObservationDate, not the raw
        // observationDate field.
        parts.add(MultipartBody.Part.createFormData("datetime", FormUtils.serialize(getFormattedObservationDate(pendingMapping))));
        parts.add(MultipartBody.Part.createFormData("subid", FormUtils.serialize(pendingMapping.getSubId())));
        parts.add(MultipartBody.Part.createFormData("userid", FormUtils.serialize(pendingMapping.getUserId())));
        parts.add(MultipartBody.Part.createFormData("timeSpent", FormUtils.serialize(pendingMapping.getTimeSpent())));
        parts.add(MultipartBody.Part.createFormData("isPrivate", FormUtils.serialize(pendingMapping.isPrivate() ? "0" : "1")));
        parts.add(MultipartBody.Part.createFormData("eradstatus", FormUtils.serialize(String.valueOf(pendingMapping.getEradicationStatus()))));
        if ("PLANT".equals(pendingMapping.getSubjectType())) {
            parts.add(MultipartBody.Part.createFormData("habitat", FormUtils.serialize(pendingMapping.getHabitat())));
            parts.add(MultipartBody.Part.createFormData("amount", FormUtils.serialize(pendingMapping.getAmount())));
            parts.add(MultipartBody.Part.createFormData("amountUnits", FormUtils.serialize(pendingMapping.getAmountUnits())));
            parts.add(MultipartBody.Part.createFormData("density", FormUtils.serialize(pendingMapping.getDensity())));
        } else if ("ANIMAL".equals(pendingMapping.getSubjectType())) {
            parts.add(MultipartBody.Part.createFormData("amountQty", FormUtils.serialize(pendingMapping.getAmountQty())));
            parts.add(MultipartBody.Part.createFormData("lifeStatus", FormUtils.serialize(pendingMapping.getLifeStatus())));
        } else if ("PATHOGEN".equals(pendingMapping.getSubjectType())) {
            // Only a set, positive host id is sent; the host name and the other pathogen fields
            // are sent even when no id is present.
            if (pendingMapping.getHostId() != null && pendingMapping.getHostId() > 0) {
                parts.add(MultipartBody.Part.createFormData("hostid", FormUtils.serialize(pendingMapping.getHostId())));
            }
            parts.add(MultipartBody.Part.createFormData("hostName", FormUtils.serialize(pendingMapping.getHostName())));
            parts.add(MultipartBody.Part.createFormData("phenology", FormUtils.serialize(pendingMapping.getHostPhenology())));
            // "habitat" and "density" use the same part names as in the plant branch; a record
            // sends them only once because the branches exclude each other.
            parts.add(MultipartBody.Part.createFormData("habitat", FormUtils.serialize(pendingMapping.getHabitat())));
            parts.add(MultipartBody.Part.createFormData("hostDamage", FormUtils.serialize(pendingMapping.getHostDamage())));
            parts.add(MultipartBody.Part.createFormData("density", FormUtils.serialize(pendingMapping.getDensity())));
            parts.add(MultipartBody.Part.createFormData("txAbundance", FormUtils.serialize(pendingMapping.getTxAbundance())));
            parts.add(MultipartBody.Part.createFormData("patchType", FormUtils.serialize(pendingMapping.getPatchType())));
        }
        // These trailing parts go out for every subject type, after any type-specific fields.
        parts.add(MultipartBody.Part.createFormData("notes", FormUtils.serialize(pendingMapping.getNotes())));
        parts.add(MultipartBody.Part.createFormData("treatmentComments", FormUtils.serialize(pendingMapping.getTreatmentComments())));
        parts.add(MultipartBody.Part.createFormData("latitude", FormUtils.serialize(pendingMapping.getLatitude())));
        parts.add(MultipartBody.Part.createFormData("longitude", FormUtils.serialize(pendingMapping.getLongitude())));
        parts.add(MultipartBody.Part.createFormData("accuracy", FormUtils.serialize(pendingMapping.getAccuracy())));
        parts.add(MultipartBody.Part.createFormData("wkt", FormUtils.serialize(pendingMapping.getWkt())));
        parts.add(MultipartBody.Part.createFormData("createddate", FormUtils.serialize(pendingMapping.getStaticCreatedDate())));
        return parts;
    }

    /**
     * Picks the timestamp to upload. When the observation day equals the creation day in the
     * device zone, it sends the exact creation instant converted to UTC; for example, 14:30:05
     * local time in a zone five hours behind UTC becomes 19:30:05. When the user picked another
     * day, it sends midnight UTC of that day. newInstance formats observationDate in the same
     * device zone, so an unchanged record always takes the first branch.
     */
    private static String getFormattedObservationDate(PendingMapping pendingMapping) {
        // LocalDate.from throws a DateTimeException when the parsed text holds no full date, so
        // observationDate must match PendingItem.DATE_FORMATTER.
        LocalDate localDate = LocalDate.from(PendingItem.DATE_FORMATTER.parse(pendingMapping.getObservationDate()));
        ZonedDateTime zonedDateTime = Instant.ofEpochMilli(pendingMapping.getCreatedDate()).atZone(ZoneId.systemDefault());
        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");
        if (zonedDateTime.toLocalDate().isEqual(localDate)) {
            return zonedDateTime.withZoneSameInstant(ZoneOffset.UTC).format(pattern);
        } else {
            return ZonedDateTime.of(localDate, LocalTime.of(0, 0), ZoneOffset.UTC).format(pattern);
        }
    }

    /**
     * Copies the display fields into a Mapping under the server-assigned objectId. Fields such as
     * uuid, createdDate, hostId, hostPhenology, treatmentComments, accuracy and the project are
     * not copied.
     */
    public static Mapping toUploadedItem(PendingMapping pendingMapping, Integer objectId) {
        Mapping mapping = new Mapping();
        mapping.setObjectId(objectId);
        mapping.setObservationDate(pendingMapping.getObservationDate());
        mapping.setSubId(pendingMapping.getSubId());
        mapping.setSubjectCommonName(pendingMapping.getSubjectCommonName());
        mapping.setSubjectScientificName(pendingMapping.getSubjectScientificName());
        mapping.setSubjectType(pendingMapping.getSubjectType());
        mapping.setUserId(pendingMapping.getUserId());
        mapping.setReporter(pendingMapping.getReporter());
        mapping.setImage1(pendingMapping.getImage1());
        mapping.setImage2(pendingMapping.getImage2());
        mapping.setImage3(pendingMapping.getImage3());
        mapping.setImage4(pendingMapping.getImage4());
        mapping.setImage5(pendingMapping.getImage5());
        mapping.setTimeSpent(pendingMapping.getTimeSpent());
        mapping.setHabitat(pendingMapping.getHabitat());
        mapping.setAmount(pendingMapping.getAmount());
        mapping.setAmountUnits(pendingMapping.getAmountUnits());
        mapping.setDensity(pendingMapping.getDensity());
        mapping.setAmountQty(pendingMapping.getAmountQty());
        mapping.setLifeStatus(pendingMapping.getLifeStatus());
        mapping.setHostName(pendingMapping.getHostName());
        mapping.setHostDamage(pendingMapping.getHostDamage());
        mapping.setTxAbundance(pendingMapping.getTxAbundance());
        mapping.setPatchType(pendingMapping.getPatchType());
        mapping.setNotes(pendingMapping.getNotes());
        mapping.setLatitude(pendingMapping.getLatitude());
        mapping.setLongitude(pendingMapping.getLongitude());
        String wkt = pendingMapping.getWkt();
        // The "MULTIPOLYGON" test must come before the "POLYGON" test, because any multipolygon
        // text also contains "POLYGON". A point gets an empty shape, and its location travels in
        // latitude and longitude. A null or unmatched wkt leaves both the type and the shape
        // empty.
        if (wkt != null && wkt.contains("POINT")) {
            mapping.setGeogType("Point");
            mapping.setShape("");
        } else if (wkt != null && wkt.contains("MULTIPOLYGON")) {
            mapping.setGeogType("MultiPolygon");
            mapping.setShape(MapUtils.toShape(wkt));
        } else if (wkt != null && wkt.contains("POLYGON")) {
            mapping.setGeogType("Polygon");
            mapping.setShape(MapUtils.toShape(wkt));
        } else {
            mapping.setGeogType("");
            mapping.setShape("");
        }
        return mapping;
    }
}
