/*
 * Maps rows of the SQLite table "contest_review" through SquiDB and exposes each row as a
 * PendingItem for upload. The static block fills the shared PROPERTIES array and the default
 * values before any instance exists. Typed getters and setters read and write the model's values,
 * and the upload-related methods pass the work to ContestReviewSpec.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.pelvotix.eddmapspro.login.Account;
import com.pelvotix.eddmapspro.upload.PendingItem;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

import java.util.List;

import okhttp3.MultipartBody;

public class ContestReview extends TableModel implements PendingItem {
  /**
   * This array is handed to TABLE while still empty and is filled in the static block. Its slot
   * order must cover all seven columns.
   */
  public static final Property<?>[] PROPERTIES = new Property[7];
  /**
   * The Table keeps this array reference, so the later assignments in the static block become
   * visible through TABLE.
   */
  public static final Table TABLE = new Table(ContestReview.class, PROPERTIES, "contest_review", null);
  public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");
  public static final Property.IntegerProperty OBJECT_ID = new Property.IntegerProperty(TABLE, "objectId", "DEFAULT NULL");
  public static final Property.LongProperty CREATED_DATE = new Property.LongProperty(TABLE, "createdDate", "DEFAULT NULL");
  public static final Property.StringProperty ESTABLISHED_DATE = new Property.StringProperty(TABLE, "establishedDate", "DEFAULT NULL");
  public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");
  public static final Property.StringProperty CONTEST_REASON = new Property.StringProperty(TABLE, "contestReason", "DEFAULT NULL");
  public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");
  /**
   * These are the values a new, unsaved model reports for unset columns. They mirror the column
   * DEFAULT clauses: every column is null except status, which is 0.
   */
  protected static final ContentValues defaultValues = new ContentValues();
  public static final Parcelable.Creator<ContestReview> CREATOR = new ModelCreator<>(ContestReview.class);

  static {
    // ID must be registered as the id property before the model is used, so that setId and the row
    // lookups target "_id".
    TABLE.setIdProperty(ID);
    PROPERTIES[0] = ID;
    PROPERTIES[1] = OBJECT_ID;
    PROPERTIES[2] = CREATED_DATE;
    PROPERTIES[3] = ESTABLISHED_DATE;
    PROPERTIES[4] = USER_ID;
    PROPERTIES[5] = CONTEST_REASON;
    PROPERTIES[6] = STATUS;

    // The keys are the column names, so a renamed property updates its default automatically.
    defaultValues.putNull(OBJECT_ID.getName());
    defaultValues.putNull(CREATED_DATE.getName());
    defaultValues.putNull(ESTABLISHED_DATE.getName());
    defaultValues.putNull(USER_ID.getName());
    defaultValues.putNull(CONTEST_REASON.getName());
    defaultValues.put(STATUS.getName(), 0);
  }

  @Override
  public Property.LongProperty getIdProperty() {
    return ID;
  }

  @Override
  public ContentValues getDefaultValues() {
    return defaultValues;
  }

  public ContestReview() {
  }

  /**
   * Loads whichever columns the cursor selected. Columns the cursor did not select keep the
   * defaults.
   */
  public ContestReview(SquidCursor<ContestReview> c) {
    this();
    readPropertiesFromCursor(c);
  }

  public ContestReview(ContentValues values) {
    this(values, PROPERTIES);
  }

  /**
   * Only the listed properties are read from values. Any other keys in values are ignored.
   */
  public ContestReview(ContentValues values, Property<?>... withProperties) {
    this();
    readPropertiesFromContentValues(values, withProperties);
  }

  @Override
  public ContestReview clone() {
    // Relies on the superclass clone returning an instance of this class, which makes the cast
    // hold.
    return (ContestReview) super.clone();
  }

  public Integer getObjectId() {
    return get(OBJECT_ID);
  }

  public ContestReview setObjectId(Integer objectId) {
    set(OBJECT_ID, objectId);
    return this;
  }

  public Long getCreatedDate() {
    return get(CREATED_DATE);
  }

  public ContestReview setCreatedDate(Long createdDate) {
    set(CREATED_DATE, createdDate);
    return this;
  }

  public String getEstablishedDate() {
    return get(ESTABLISHED_DATE);
  }

  public ContestReview setEstablishedDate(String establishedDate) {
    set(ESTABLISHED_DATE, establishedDate);
    return this;
  }

  public Integer getUserId() {
    return get(USER_ID);
  }

  public ContestReview setUserId(Integer userId) {
    set(USER_ID, userId);
    return this;
  }

  public String getContestReason() {
    return get(CONTEST_REASON);
  }

  public ContestReview setContestReason(String contestReason) {
    set(CONTEST_REASON, contestReason);
    return this;
  }

  /**
   * Status comes from PendingItem. A fresh model reports 0 through the default values.
   */
  @Override
  public Integer getStatus() {
    return get(STATUS);
  }

  @Override
  public ContestReview setStatus(Integer status) {
    set(STATUS, status);
    return this;
  }

  @Override
  public ContestReview setId(long id) {
    super.setId(id);
    return this;
  }


  /**
   * Builds the multipart form fields used to upload this review.
   */
  @Override
  public List<MultipartBody.Part> serialize() {
    return ContestReviewSpec.serialize(this);
  }

  @Override
  public String getLabel() {
    return ContestReviewSpec.getLabel(this);
  }

  @Override
  public long getTimestamp() {
    return ContestReviewSpec.getTimestamp(this);
  }

  @Override
  public String getType() {
    return ContestReviewSpec.getType(this);
  }

  @Override
  public ContestReview toUploadedItem(Integer responseId) {
    return ContestReviewSpec.toUploadedItem(this, responseId);
  }

  /**
   * Creates an unsaved review stamped with the current time, the account's id and the given object
   * id.
   */
  public static ContestReview newInstance(Account account, int objectId) {
    return ContestReviewSpec.newInstance(account, objectId);
  }

  @Override
  protected Parcelable.Creator<? extends AbstractModel> getCreator() {
    return CREATOR;
  }
}
