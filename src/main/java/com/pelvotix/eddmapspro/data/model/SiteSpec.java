/*
 * Builds photo sites, either projects or groups, and turns them into form data for upload.
 * newInstance gives a site an established date, a creation time, a user, a random UUID and a
 * parent. serialize maps the site's fields onto named multipart form parts, and toUploadedItem
 * makes a copy of a site that carries a server id. The label, type and timestamp helpers give the
 * text and time shown for a site.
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
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

public class SiteSpec {
    protected long createdDate;
    protected String establishedDate;
    public double latitude;
    public double longitude;
    public double accuracy;
    public double area;
    public String polygonData;
    public String siteName;
    public String notes;
    protected int userId;
    protected int serverGeneratedId;
    public boolean isUploaded;
    protected int status;
    protected String uuid;
    protected String syncDate;
    protected int parentId;
    protected boolean siteGroup;

    /**
     * The established date string (system time zone) and the epoch-millisecond created date come
     * from the same Instant; parentId is stored as given.
     */
    public static Site newInstance(Account account, int parentId) {
        Site site = new Site();
        Instant now = Instant.now();
        site.setEstablishedDate(now.atZone(ZoneId.systemDefault()).format(PendingItem.DATE_FORMATTER));
        site.setCreatedDate(now.toEpochMilli());
        site.setUserId(account.id);
        site.setUuid(UUID.randomUUID().toString());
        site.setParentId(parentId);
        return site;
    }

    /**
     * Part names are the server's form field names; for example, the site name goes out as
     * projectname and the polygon text as wkt. Every value except sitegroup passes through
     * FormUtils.serialize; sitegroup is sent as "1" for a group and "0" otherwise.
     */
    public static List<MultipartBody.Part> serialize(Site item) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        parts.add(MultipartBody.Part.createFormData("uuid", FormUtils.serialize(item.getUuid())));
        parts.add(MultipartBody.Part.createFormData("projectname", FormUtils.serialize(item.getSiteName())));
        parts.add(MultipartBody.Part.createFormData("projectlat", FormUtils.serialize(item.getLatitude())));
        parts.add(MultipartBody.Part.createFormData("projectlng", FormUtils.serialize(item.getLongitude())));
        parts.add(MultipartBody.Part.createFormData("projectaccuracy", FormUtils.serialize(item.getAccuracy())));
        parts.add(MultipartBody.Part.createFormData("projectnotes", FormUtils.serialize(item.getNotes())));
        parts.add(MultipartBody.Part.createFormData("UserID", FormUtils.serialize(item.getUserId())));
        // projectdate is built from the created timestamp in UTC, not from the locally formatted
        // established date.
        parts.add(MultipartBody.Part.createFormData("projectdate", FormUtils.serialize(formatDate(item.getCreatedDate()))));
        parts.add(MultipartBody.Part.createFormData("wkt", FormUtils.serialize(item.getPolygonData())));
        parts.add(MultipartBody.Part.createFormData("parent", FormUtils.serialize(item.getParentId())));
        parts.add(MultipartBody.Part.createFormData("sitegroup", item.isSiteGroup() ? "1" : "0"));
        return parts;
    }

    public static String getLabel(Site item) {
        return item.getSiteName();
    }

    public static String getType(Site item) {
        // The group flag alone picks the type text.
        return item.isSiteGroup() ? "Photo Group" : "Photo Project";
    }

    public static long getTimestamp(Site item) {
        return item.getCreatedDate();
    }

    /**
     * Builds a new Site instead of changing item: the id is set to serverGeneratedId and the other
     * listed fields, including the uuid, are copied from item.
     */
    public static Site toUploadedItem(Site item, Integer serverGeneratedId) {
        Site uploadedSite = new Site();
        uploadedSite.setId(serverGeneratedId);
        uploadedSite.setUuid(item.getUuid());
        uploadedSite.setCreatedDate(item.getCreatedDate());
        uploadedSite.setEstablishedDate(item.getEstablishedDate());
        uploadedSite.setLatitude(item.getLatitude());
        uploadedSite.setLongitude(item.getLongitude());
        uploadedSite.setAccuracy(item.getAccuracy());
        uploadedSite.setArea(item.getArea());
        uploadedSite.setPolygonData(item.getPolygonData());
        uploadedSite.setSiteName(item.getSiteName());
        uploadedSite.setNotes(item.getNotes());
        uploadedSite.setIsUploaded(item.isUploaded());
        uploadedSite.setUserId(item.getUserId());
        uploadedSite.setParentId(item.getParentId());
        uploadedSite.setIsSiteGroup(item.isSiteGroup());
        uploadedSite.setServerGeneratedId(item.getServerGeneratedId());
        return uploadedSite;
    }

    /**
     * Formats epoch milliseconds in UTC as yyyy-MM-dd HH:mm:ss, so 0 gives "1970-01-01 00:00:00".
     * A new formatter is built on every call.
     */
    private static String formatDate(long timestamp) {
        return Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
