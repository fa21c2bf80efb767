/*
 * Builds, uploads and copies Review records through static helpers that Review's PendingItem
 * methods delegate to, passing themselves as the item. newInstance fills a fresh review from an
 * Account and a Mapping and stamps it with the current time. serialize turns a review into
 * multipart form fields, and toUploadedItem copies one under a new id. The fields at the end
 * mirror Review's columns, and none of the static methods reads them.
 */
package com.pelvotix.eddmapspro.data.model;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.pelvotix.eddmapspro.util.FormUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;

public class ReviewSpec {

    public static Review newInstance(Account account, Mapping mapping) {
        Review review = new Review();

        // One Instant feeds both dates so they name the same moment: establishedDate as text in
        // the device's default zone, and createdDate as epoch milliseconds, which getTimestamp
        // later returns.
        Instant now = Instant.now();
        review.setEstablishedDate(now.atZone(ZoneId.systemDefault()).format(PendingItem.DATE_FORMATTER));
        review.setCreatedDate(now.toEpochMilli());
        review.setUserId(account.id);
        review.setObjectId(mapping.getObjectId());
        review.setSubId(mapping.getSubId());
        review.setSubjectCommonName(mapping.getSubjectCommonName());
        review.setSubjectScientificName(mapping.getSubjectScientificName());

        return review;
    }

    /**
     * Builds ten named form parts in a fixed order; released and private skip FormUtils and are
     * written as literal "0" or "1" strings, and unboxing their Boolean values throws
     * NullPointerException if either is null.
     */
    public static List<MultipartBody.Part> serialize(Review item) {
        List<MultipartBody.Part> parts = new ArrayList<>();

        parts.add(MultipartBody.Part.createFormData("objectid", FormUtils.serialize(item.getObjectId())));
        parts.add(MultipartBody.Part.createFormData("reviewercomments", FormUtils.serialize(item.getReviewerComments())));
        parts.add(MultipartBody.Part.createFormData("publiccomments", FormUtils.serialize(item.getPublicComments())));
        parts.add(MultipartBody.Part.createFormData("credibility", FormUtils.serialize(item.getCredibility())));
        parts.add(MultipartBody.Part.createFormData("reportownershipid", FormUtils.serialize(item.getOwnershipId())));
        parts.add(MultipartBody.Part.createFormData("released", item.isReleaseRecord() ? "0" : "1"));
        parts.add(MultipartBody.Part.createFormData("user", FormUtils.serialize(item.getUserId())));
        parts.add(MultipartBody.Part.createFormData("private", item.isPrivateRecord() ? "0" : "1"));
        parts.add(MultipartBody.Part.createFormData("verificationmethod", FormUtils.serialize(item.getVerificationMethod())));
        parts.add(MultipartBody.Part.createFormData("subject", FormUtils.serialize(item.getSubId())));

        return parts;
    }

    public static String getLabel(Review item) {
        // Prefixes the object id with a hash, so objectId 1234 gives "#1234" and a null id gives
        // "#null".
        return String.format(Locale.US, "#%s", item.getObjectId());
    }

    public static long getTimestamp(Review item) {
        // Unboxes the Long, so a review without createdDate throws NullPointerException here.
        return item.getCreatedDate();
    }

    /**
     * Copies every value except establishedDate and status into a new review whose _id is the
     * given id; a null id throws NullPointerException at intValue.
     */
    public static Review toUploadedItem(Review item, Integer id) {
        Review newItem = new Review();

        newItem.setId(id.intValue());
        newItem.setCreatedDate(item.getCreatedDate());
        newItem.setUserId(item.getUserId());
        newItem.setObjectId(item.getObjectId());
        newItem.setCredibility(item.getCredibility());
        newItem.setOwnershipId(item.getOwnershipId());
        newItem.setPublicComments(item.getPublicComments());
        newItem.setReviewerComments(item.getReviewerComments());
        newItem.setIsReleaseRecord(item.isReleaseRecord());
        newItem.setIsPrivateRecord(item.isPrivateRecord());
        newItem.setVerificationMethod(item.getVerificationMethod());
        newItem.setSubId(item.getSubId());
        newItem.setSubjectCommonName(item.getSubjectCommonName());
        newItem.setSubjectScientificName(item.getSubjectScientificName());

        return newItem;
    }

    public static String getType(Review item) {
        // Same constant for every review, whatever its values.
        return "Review";
    }

    /**
     * These fields use the same names and types as Review's properties, one field for each
     * property other than _id.
     */
    protected long createdDate;
    protected String establishedDate;
    protected String credibility;
    public String ownershipId;
    public String reviewerComments;
    public String publicComments;
    public boolean releaseRecord;
    public boolean privateRecord;
    protected int userId;
    protected int objectId;
    protected String verificationMethod;
    protected int status;
    protected int subId;
    protected String subjectCommonName;
    protected String subjectScientificName;

}
