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

/**
 * Model for the "review" table. It also implements PendingItem, and every upload-related method
 * delegates to ReviewSpec, which holds the form-field names and the conversion logic.
 */
@SuppressWarnings("unused")
public class Review extends TableModel implements PendingItem {

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * Sixteen slots: _id plus fifteen data columns. The length and the assignments in the static
     * block below must change together, because TABLE holds this same array.
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[16];

    /**
     * Must be declared before every property. Static fields initialize in textual order, and each
     * property is built with TABLE, which would still be null if it came later.
     */
    public static final Table TABLE = new Table(Review.class, PROPERTIES, "review", null);

    protected static final ContentValues defaultValues = new ContentValues();

    public static final Parcelable.Creator<Review> CREATOR = new ModelCreator<>(Review.class);

    public static final Property.IntegerProperty OBJECT_ID = new Property.IntegerProperty(TABLE, "objectId", "DEFAULT NULL");
    public static final Property.LongProperty CREATED_DATE = new Property.LongProperty(TABLE, "createdDate", "DEFAULT NULL");
    public static final Property.StringProperty ESTABLISHED_DATE = new Property.StringProperty(TABLE, "establishedDate", "DEFAULT NULL");
    public static final Property.StringProperty CREDIBILITY = new Property.StringProperty(TABLE, "credibility", "DEFAULT NULL");
    public static final Property.StringProperty OWNERSHIP_ID = new Property.StringProperty(TABLE, "ownershipId", "DEFAULT NULL");
    public static final Property.StringProperty REVIEWER_COMMENTS = new Property.StringProperty(TABLE, "reviewerComments", "DEFAULT NULL");
    public static final Property.StringProperty PUBLIC_COMMENTS = new Property.StringProperty(TABLE, "publicComments", "DEFAULT NULL");
    /**
     * The SQL default of 1 matches the true put into defaultValues. Change both together.
     */
    public static final Property.BooleanProperty RELEASE_RECORD = new Property.BooleanProperty(TABLE, "releaseRecord", "DEFAULT 1");
    /**
     * The SQL default of 0 matches the false put into defaultValues. Change both together.
     */
    public static final Property.BooleanProperty PRIVATE_RECORD = new Property.BooleanProperty(TABLE, "privateRecord", "DEFAULT 0");
    public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");
    public static final Property.StringProperty VERIFICATION_METHOD = new Property.StringProperty(TABLE, "verificationMethod", "DEFAULT NULL");
    /**
     * Defaults to 0 both here and in defaultValues. It is read and written through PendingItem via
     * getStatus and setStatus.
     */
    public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");
    public static final Property.IntegerProperty SUB_ID = new Property.IntegerProperty(TABLE, "subId", "DEFAULT NULL");
    public static final Property.StringProperty SUBJECT_COMMON_NAME = new Property.StringProperty(TABLE, "subjectCommonName", "DEFAULT NULL");
    public static final Property.StringProperty SUBJECT_SCIENTIFIC_NAME = new Property.StringProperty(TABLE, "subjectScientificName", "DEFAULT NULL");

    /**
     * Declared last but stored at index 0 of PROPERTIES.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");
    static {
        TABLE.setIdProperty(ID);
    }

    static {
        // Each index from 0 to 15 is assigned exactly once. A skipped index would leave a null
        // entry in the array TABLE holds.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = OBJECT_ID;
        PROPERTIES[2] = CREATED_DATE;
        PROPERTIES[3] = ESTABLISHED_DATE;
        PROPERTIES[4] = CREDIBILITY;
        PROPERTIES[5] = OWNERSHIP_ID;
        PROPERTIES[6] = REVIEWER_COMMENTS;
        PROPERTIES[7] = PUBLIC_COMMENTS;
        PROPERTIES[8] = RELEASE_RECORD;
        PROPERTIES[9] = PRIVATE_RECORD;
        PROPERTIES[10] = USER_ID;
        PROPERTIES[11] = VERIFICATION_METHOD;
        PROPERTIES[12] = STATUS;
        PROPERTIES[13] = SUB_ID;
        PROPERTIES[14] = SUBJECT_COMMON_NAME;
        PROPERTIES[15] = SUBJECT_SCIENTIFIC_NAME;
    }

    static {
        // Each entry mirrors its column's DEFAULT clause: true for releaseRecord, false for
        // privateRecord, 0 for status, and null for the rest.
        defaultValues.putNull(OBJECT_ID.getName());
        defaultValues.putNull(CREATED_DATE.getName());
        defaultValues.putNull(ESTABLISHED_DATE.getName());
        defaultValues.putNull(CREDIBILITY.getName());
        defaultValues.putNull(OWNERSHIP_ID.getName());
        defaultValues.putNull(REVIEWER_COMMENTS.getName());
        defaultValues.putNull(PUBLIC_COMMENTS.getName());
        defaultValues.put(RELEASE_RECORD.getName(), true);
        defaultValues.put(PRIVATE_RECORD.getName(), false);
        defaultValues.putNull(USER_ID.getName());
        defaultValues.putNull(VERIFICATION_METHOD.getName());
        defaultValues.put(STATUS.getName(), 0);
        defaultValues.putNull(SUB_ID.getName());
        defaultValues.putNull(SUBJECT_COMMON_NAME.getName());
        defaultValues.putNull(SUBJECT_SCIENTIFIC_NAME.getName());
    }

    // empty constructor to avoid unnecessary allocations - does not initialize any values
    public Review() {
        super();
    }

    /**
     * returns this object's default values ContentValues object. WARNING: do not modify this object,
     * use a copy instead.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * Construct a new Review, reading the initial values from a
     * {@link android.database.Cursor Cursor}
     *
     * @param cursor a cursor pointing to the query result
     */
    public Review(SquidCursor<Review> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    /**
     * Construct a new Review, with optional initial values
     *
     * @param values initial values for the Review, or null for none
     */
    public Review(ContentValues values) {
        // Reads all sixteen PROPERTIES, _id included, from the given values.
        this(values, PROPERTIES);
    }

    /**
     * Construct a new Review, with optional initial values
     *
     * @param values initial values for the Review, or null for none
     * @param valuesPropertiesToOverwrite the properties in the ContentValues to read from as the
     * model's values
     */
    public Review(ContentValues values, Property<?>... valuesPropertiesToOverwrite) {
        this();
        readPropertiesFromContentValues(values, valuesPropertiesToOverwrite);
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    @Override
    public Review clone() {
        // The cast relies on the inherited clone returning an instance of this runtime class.
        return (Review) super.clone();
    }

    /**
     * @return the value of the {@link Property.IntegerProperty} field for this model.
     */
    public Integer getObjectId() {
        return get(OBJECT_ID);
    }

    /**
     * @param objectId The value to set for the {@link Property.IntegerProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setObjectId(Integer objectId) {
        set(OBJECT_ID, objectId);
        return this;
    }

    /**
     * @return the value of the {@link Property.LongProperty} field for this model.
     */
    public Long getCreatedDate() {
        return get(CREATED_DATE);
    }

    /**
     * @param createdDate The value to set for the {@link Property.LongProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setCreatedDate(Long createdDate) {
        set(CREATED_DATE, createdDate);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getEstablishedDate() {
        return get(ESTABLISHED_DATE);
    }

    /**
     * @param establishedDate The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setEstablishedDate(String establishedDate) {
        set(ESTABLISHED_DATE, establishedDate);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getCredibility() {
        return get(CREDIBILITY);
    }

    /**
     * @param credibility The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setCredibility(String credibility) {
        set(CREDIBILITY, credibility);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getOwnershipId() {
        return get(OWNERSHIP_ID);
    }

    /**
     * @param ownershipId The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setOwnershipId(String ownershipId) {
        set(OWNERSHIP_ID, ownershipId);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getReviewerComments() {
        return get(REVIEWER_COMMENTS);
    }

    /**
     * @param reviewerComments The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setReviewerComments(String reviewerComments) {
        set(REVIEWER_COMMENTS, reviewerComments);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getPublicComments() {
        return get(PUBLIC_COMMENTS);
    }

    /**
     * @param publicComments The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setPublicComments(String publicComments) {
        set(PUBLIC_COMMENTS, publicComments);
        return this;
    }

    /**
     * @return the value of the {@link Property.BooleanProperty} field for this model.
     */
    public Boolean isReleaseRecord() {
        // Can return null after setIsReleaseRecord(null). ReviewSpec.serialize unboxes this value,
        // so a null there throws NullPointerException.
        return get(RELEASE_RECORD);
    }

    /**
     * @param releaseRecord The value to set for the {@link Property.BooleanProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setIsReleaseRecord(Boolean releaseRecord) {
        set(RELEASE_RECORD, releaseRecord);
        return this;
    }

    /**
     * @return the value of the {@link Property.BooleanProperty} field for this model.
     */
    public Boolean isPrivateRecord() {
        // Can return null after setIsPrivateRecord(null). ReviewSpec.serialize unboxes this value,
        // so a null there throws NullPointerException.
        return get(PRIVATE_RECORD);
    }

    /**
     * @param privateRecord The value to set for the {@link Property.BooleanProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setIsPrivateRecord(Boolean privateRecord) {
        set(PRIVATE_RECORD, privateRecord);
        return this;
    }

    /**
     * @return the value of the {@link Property.IntegerProperty} field for this model.
     */
    public Integer getUserId() {
        return get(USER_ID);
    }

    /**
     * @param userId The value to set for the {@link Property.IntegerProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getVerificationMethod() {
        return get(VERIFICATION_METHOD);
    }

    /**
     * @param verificationMethod The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setVerificationMethod(String verificationMethod) {
        set(VERIFICATION_METHOD, verificationMethod);
        return this;
    }

    /**
     * @return the value of the {@link Property.IntegerProperty} field for this model.
     */
    @Override
    public Integer getStatus() {
        // This is part of the PendingItem contract, and the column defaults to 0.
        return get(STATUS);
    }

    /**
     * @param status The value to set for the {@link Property.IntegerProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    @Override
    public Review setStatus(Integer status) {
        set(STATUS, status);
        return this;
    }

    /**
     * @return the value of the {@link Property.IntegerProperty} field for this model.
     */
    public Integer getSubId() {
        return get(SUB_ID);
    }

    /**
     * @param subId The value to set for the {@link Property.IntegerProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setSubId(Integer subId) {
        set(SUB_ID, subId);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getSubjectCommonName() {
        return get(SUBJECT_COMMON_NAME);
    }

    /**
     * @param subjectCommonName The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setSubjectCommonName(String subjectCommonName) {
        set(SUBJECT_COMMON_NAME, subjectCommonName);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getSubjectScientificName() {
        return get(SUBJECT_SCIENTIFIC_NAME);
    }

    /**
     * @param subjectScientificName The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Review setSubjectScientificName(String subjectScientificName) {
        set(SUBJECT_SCIENTIFIC_NAME, subjectScientificName);
        return this;
    }

    /**
     * @return this object, for chaining methods
     * @see Review#setId(long)
     */
    @Override
    public Review setId(long id) {
        super.setId(id);
        return this;
    }

    /**
     * The multipart form built here uses server field names that differ from the column names. See
     * ReviewSpec.serialize.
     */
    @Override
    public List<MultipartBody.Part> serialize() {
        return ReviewSpec.serialize(this);
    }

    @Override
    public String getLabel() {
        return ReviewSpec.getLabel(this);
    }

    @Override
    public long getTimestamp() {
        // ReviewSpec.getTimestamp unboxes createdDate, so this throws NullPointerException if
        // createdDate was never set.
        return ReviewSpec.getTimestamp(this);
    }

    @Override
    public String getType() {
        return ReviewSpec.getType(this);
    }

    /**
     * id must be non-null because ReviewSpec unboxes it. The returned Review is a new object, and
     * this one is left unchanged.
     */
    @Override
    public Review toUploadedItem(Integer id) {
        return ReviewSpec.toUploadedItem(this, id);
    }

    /**
     * Both account and mapping are dereferenced in ReviewSpec.newInstance, so neither may be null.
     */
    public static Review newInstance(Account account, Mapping mapping) {
        return ReviewSpec.newInstance(account, mapping);
    }

}
