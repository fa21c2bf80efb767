/*
 * Creates and edits site monitoring reports through static helpers that take the report as an
 * argument. The fields list what a report carries: values per life stage, severity and incidence
 * with their units, comments and five image slots. newInstance stamps a new report with the
 * current time, the account's user id and a random UUID. The image helpers move images between the
 * five fixed slots and a compact array. The label, type and timestamp helpers give text and a time
 * for showing a report.
 */
package com.pelvotix.eddmapspro.data.model;

import android.text.TextUtils;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.MultipartBody;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

public class SiteMonitoringReportSpec {
    protected int formIndex;
    protected long createdDate;
    protected String formid;
    protected String CollectionTimeInMinutes;
    protected int userId;
    protected int projectId;
    protected int siteId;
    protected String observationDate;
    protected String SeverityString;
    protected String IncidenceString;
    protected String Nymph;
    protected String Adult;
    protected String Male;
    protected String Instar1;
    protected String Instar2;
    protected String Instar3;
    protected String Instar4;
    protected String Instar5;
    protected String Pupae;
    protected String Egg;
    protected String Larvae;
    protected String Female;
    protected String Aptera;
    protected String Alata;
    protected String Severity;
    protected String Incidence;
    protected String Comments;
    protected String image1;
    protected String image2;
    protected String image3;
    protected String image4;
    protected String image5;
    protected String uuid;
    protected int status;
    protected int subId;
    protected String IncidenceUnit;
    protected String SeverityUnit;
    protected String EradicationStatus;
    protected String QuantityUnit;
    protected String Quantity;

    /**
     * Both dates come from one Instant, so the observation date string (system time zone,
     * PendingItem.DATE_FORMATTER) and the epoch-millisecond created date name the same moment. The
     * account must be non-null because its id is read directly.
     */
    public static SiteMonitoringReport newInstance(Account account) {
        SiteMonitoringReport report = new SiteMonitoringReport();
        Instant now = Instant.now();
        report.setObservationDate(now.atZone(ZoneId.systemDefault()).format(PendingItem.DATE_FORMATTER));
        report.setCreatedDate(now.toEpochMilli());
        report.setUserId(account.id);
        report.setUuid(UUID.randomUUID().toString());

        return report;
    }

    /**
     * Writes every slot, so a shorter array clears the later slots to null. For example, two
     * images fill image1 and image2 and set image3 to image5 to null. Entries past the fifth are
     * ignored.
     */
    public static SiteMonitoringReport setImages(SiteMonitoringReport item, String[] images) {
        item.setImage1(images.length >= 1 ? images[0] : null);
        item.setImage2(images.length >= 2 ? images[1] : null);
        item.setImage3(images.length >= 3 ? images[2] : null);
        item.setImage4(images.length >= 4 ? images[3] : null);
        item.setImage5(images.length >= 5 ? images[4] : null);

        return item;
    }

    /**
     * Skips null and empty slots and packs the rest in slot order, so image1 "a", image2 "" and
     * image3 "b" give ["a", "b"].
     */
    public static String[] getImages(SiteMonitoringReport item) {
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(item.getImage1())) {
            images.add(item.getImage1());
        }

        if (!TextUtils.isEmpty(item.getImage2())) {
            images.add(item.getImage2());
        }

        if (!TextUtils.isEmpty(item.getImage3())) {
            images.add(item.getImage3());
        }

        if (!TextUtils.isEmpty(item.getImage4())) {
            images.add(item.getImage4());
        }

        if (!TextUtils.isEmpty(item.getImage5())) {
            images.add(item.getImage5());
        }

        return images.toArray(new String[images.size()]);
    }

    /**
     * Copies the report's current images into a mutable list, appends the new one and writes the
     * result back through setImages.
     */
    public static SiteMonitoringReport addImage(SiteMonitoringReport item, String image) {
        List<String> images = new ArrayList<>(Arrays.asList(item.getImages()));
        if (images.size() <= 5) {
            images.add(image);
            item.setImages(images.toArray(new String[images.size()]));
        }

        return item;
    }

    /**
     * List.remove drops only the first entry equal to image; if none matches, the same images are
     * written back.
     */
    public static SiteMonitoringReport removeImage(SiteMonitoringReport item, String image) {
        List<String> images = new ArrayList<>(Arrays.asList(item.getImages()));
        images.remove(image);
        item.setImages(images.toArray(new String[images.size()]));

        return item;
    }

    public static List<MultipartBody.Part> serialize(SiteMonitoringReport item) {
        return new ArrayList<>();
    }

    /**
     * The form index is shown one-based: siteId 12 with formIndex 0 gives "Site #12 (1)".
     */
    public static String getLabel(SiteMonitoringReport item) {
        return "Site #" + item.getSiteId() + " (" + (item.getFormIndex() + 1) + ")";
    }

    public static String getType(SiteMonitoringReport item) {
        return "Site Monitoring";
    }

    public static long getTimestamp(SiteMonitoringReport item) {
        return item.getCreatedDate();
    }

    public static SiteMonitoringReport toUploadedItem(SiteMonitoringReport item, Integer serverGeneratedId) {
        return new SiteMonitoringReport();
    }
}
