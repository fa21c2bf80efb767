/*
 * Holds the upload logic that ContestReview passes through to. newInstance stamps a new review
 * with a single instant, and serialize turns a review into multipart form fields. The label,
 * timestamp and type methods describe a pending review in lists, and toUploadedItem copies a
 * review under the id the server returned.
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

public class ContestReviewSpec {
  protected int objectId;
  protected long createdDate;
  protected String establishedDate;
  protected int userId;
  protected String contestReason;
  protected int status;

  public static ContestReview newInstance(Account account, int objectId) {
    ContestReview contestReview = new ContestReview();
    // A single Instant feeds both dates, so the formatted established date and the
    // epoch-millisecond created date describe the same moment.
    Instant now = Instant.now();
    // The established date uses the device's default time zone, while createdDate is zone-free
    // epoch milliseconds.
    contestReview.setEstablishedDate(now.atZone(ZoneId.systemDefault()).format(PendingItem.DATE_FORMATTER));
    contestReview.setCreatedDate(now.toEpochMilli());
    contestReview.setUserId(account.id);
    contestReview.setObjectId(objectId);
    return contestReview;
  }

  /**
   * Produces three form parts in a fixed order: objectid, message and userid. The review's contest
   * reason is sent under the name "message".
   */
  public static List<MultipartBody.Part> serialize(ContestReview item) {
    List<MultipartBody.Part> out = new ArrayList<>();
    out.add(MultipartBody.Part.createFormData("objectid", FormUtils.serialize(item.getObjectId())));
    out.add(MultipartBody.Part.createFormData("message", FormUtils.serialize(item.getContestReason())));
    out.add(MultipartBody.Part.createFormData("userid", FormUtils.serialize(item.getUserId())));
    return out;
  }

  public static String getLabel(ContestReview item) {
    // Locale.US keeps the output from depending on the device locale. For example, objectId 42
    // gives "#42".
    return String.format(Locale.US, "#%s", item.getObjectId());
  }

  public static long getTimestamp(ContestReview item) {
    // The value is unboxed to long, so the review needs a created date, which newInstance always
    // sets.
    return item.getCreatedDate();
  }

  /**
   * Copies the id, created date, user, object and reason. The established date and status are not
   * copied, so status falls back to the default of 0.
   */
  public static ContestReview toUploadedItem(ContestReview item, Integer id) {
    ContestReview contestReview = new ContestReview();
    // The Integer is unboxed and then widened to the long row id.
    contestReview.setId(id.intValue());
    contestReview.setCreatedDate(item.getCreatedDate());
    contestReview.setUserId(item.getUserId());
    contestReview.setObjectId(item.getObjectId());
    contestReview.setContestReason(item.getContestReason());
    return contestReview;
  }

  public static String getType(ContestReview item) {
    return "Contest Review";
  }
}
