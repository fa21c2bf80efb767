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
 * SquidB table model for the "pending_revisits" table. Column access lives here; labels, images,
 * upload and creation logic are delegated to PendingRevisitSpec.
 */
@SuppressWarnings("unused")
public class PendingRevisit extends TableModel implements PendingItem {

    /**
     * The size must equal the number of columns filled in the static block below. A new column
     * needs a bigger array and a new index, or it is left out or overflows the array.
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[25];

    /**
     * Static fields initialise in textual order. TABLE must come before the columns because each
     * column is built against it. PROPERTIES must come before TABLE because TABLE keeps the array
     * that the static block fills later.
     */
    public static final Table TABLE = new Table(PendingRevisit.class, PROPERTIES, "pending_revisits", null);

    /**
     * Autoincrement primary key. It is registered as the table id in the static block because it
     * can only be created after TABLE.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    public static final Property.IntegerProperty OBJECT_ID = new Property.IntegerProperty(TABLE, "objectId", "DEFAULT NULL");

    public static final Property.StringProperty VISIT_TYPE = new Property.StringProperty(TABLE, "visitType", "DEFAULT NULL");

    public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");

    public static final Property.StringProperty REPORTER = new Property.StringProperty(TABLE, "reporter", "DEFAULT NULL");

    public static final Property.StringProperty REVISIT_DATE = new Property.StringProperty(TABLE, "revisitDate", "DEFAULT NULL");

    public static final Property.StringProperty REVISIT_STATUS = new Property.StringProperty(TABLE, "revisitStatus", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_1 = new Property.StringProperty(TABLE, "image1", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_2 = new Property.StringProperty(TABLE, "image2", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_3 = new Property.StringProperty(TABLE, "image3", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_4 = new Property.StringProperty(TABLE, "image4", "DEFAULT NULL");

    public static final Property.StringProperty IMAGE_5 = new Property.StringProperty(TABLE, "image5", "DEFAULT NULL");

    public static final Property.StringProperty NOTES = new Property.StringProperty(TABLE, "notes", "DEFAULT NULL");

    public static final Property.LongProperty CREATED_DATE = new Property.LongProperty(TABLE, "createdDate", "DEFAULT NULL");

    /**
     * STATUS is the only column with a non-null default. The 0 here must stay equal to the value
     * put in defaultValues below.
     */
    public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");

    public static final Property.StringProperty TREATMENT_COMMENTS = new Property.StringProperty(TABLE, "treatmentComments", "DEFAULT NULL");

    public static final Property.StringProperty AMOUNT = new Property.StringProperty(TABLE, "amount", "DEFAULT NULL");

    public static final Property.StringProperty AMOUNT_UNITS = new Property.StringProperty(TABLE, "amountUnits", "DEFAULT NULL");

    public static final Property.StringProperty DENSITY = new Property.StringProperty(TABLE, "density", "DEFAULT NULL");

    public static final Property.StringProperty UUID = new Property.StringProperty(TABLE, "uuid", "DEFAULT NULL");

    public static final Property.DoubleProperty LATITUDE = new Property.DoubleProperty(TABLE, "latitude", "DEFAULT NULL");

    public static final Property.DoubleProperty LONGITUDE = new Property.DoubleProperty(TABLE, "longitude", "DEFAULT NULL");

    public static final Property.StringProperty WKT = new Property.StringProperty(TABLE, "wkt", "DEFAULT NULL");
    public static final Property.IntegerProperty SUB_ID = new Property.IntegerProperty(TABLE, "subId", "DEFAULT NULL");

    public static final Property.StringProperty STATIC_CREATED_DATE = new Property.StringProperty(TABLE, "staticCreatedDate", "DEFAULT NULL");

    static {
        // This runs after all the column fields exist, so ID is never null here.
        TABLE.setIdProperty(ID);
        // Every column must get exactly one slot. The constructor that takes only ContentValues
        // reads just the properties listed here.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = OBJECT_ID;
        PROPERTIES[2] = VISIT_TYPE;
        PROPERTIES[3] = USER_ID;
        PROPERTIES[4] = REPORTER;
        PROPERTIES[5] = REVISIT_DATE;
        PROPERTIES[6] = REVISIT_STATUS;
        PROPERTIES[7] = IMAGE_1;
        PROPERTIES[8] = IMAGE_2;
        PROPERTIES[9] = IMAGE_3;
        PROPERTIES[10] = IMAGE_4;
        PROPERTIES[11] = IMAGE_5;
        PROPERTIES[12] = NOTES;
        PROPERTIES[13] = CREATED_DATE;
        PROPERTIES[14] = STATUS;
        PROPERTIES[15] = TREATMENT_COMMENTS;
        PROPERTIES[16] = AMOUNT;
        PROPERTIES[17] = AMOUNT_UNITS;
        PROPERTIES[18] = DENSITY;
        PROPERTIES[19] = UUID;
        PROPERTIES[20] = LATITUDE;
        PROPERTIES[21] = LONGITUDE;
        PROPERTIES[22] = WKT;
        PROPERTIES[23] = SUB_ID;
        PROPERTIES[24] = STATIC_CREATED_DATE;
    }

    /**
     * One map shared by every instance and returned as-is by getDefaultValues. A change made
     * through it alters the defaults of all rows.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    static {
        defaultValues.putNull(OBJECT_ID.getName());
        defaultValues.putNull(VISIT_TYPE.getName());
        defaultValues.putNull(USER_ID.getName());
        defaultValues.putNull(REPORTER.getName());
        defaultValues.putNull(REVISIT_DATE.getName());
        defaultValues.putNull(REVISIT_STATUS.getName());
        defaultValues.putNull(IMAGE_1.getName());
        defaultValues.putNull(IMAGE_2.getName());
        defaultValues.putNull(IMAGE_3.getName());
        defaultValues.putNull(IMAGE_4.getName());
        defaultValues.putNull(IMAGE_5.getName());
        defaultValues.putNull(NOTES.getName());
        defaultValues.putNull(CREATED_DATE.getName());
        // Matches the column's DEFAULT 0. All other columns fall back to null.
        defaultValues.put(STATUS.getName(), 0);
        defaultValues.putNull(TREATMENT_COMMENTS.getName());
        defaultValues.putNull(AMOUNT.getName());
        defaultValues.putNull(AMOUNT_UNITS.getName());
        defaultValues.putNull(DENSITY.getName());
        defaultValues.putNull(UUID.getName());
        defaultValues.putNull(LATITUDE.getName());
        defaultValues.putNull(LONGITUDE.getName());
        defaultValues.putNull(WKT.getName());
        defaultValues.putNull(SUB_ID.getName());
        defaultValues.putNull(STATIC_CREATED_DATE.getName());
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * Unset columns read as the values in defaultValues.
     */
    public PendingRevisit() {
        super();
    }

    public PendingRevisit(SquidCursor<PendingRevisit> cursor) {
        this();
        // Loads the columns of the row the cursor currently points at.
        readPropertiesFromCursor(cursor);
    }

    public PendingRevisit(ContentValues values) {
        // Reads every column in PROPERTIES from the given values.
        this(values, PROPERTIES);
    }

    public PendingRevisit(ContentValues values, Property<?>... withProperties) {
        this();
        // Only the listed properties are read; the rest keep their defaults.
        readPropertiesFromContentValues(values, withProperties);
    }

    @Override
    public PendingRevisit clone() {
        // Narrows the return type so callers get a PendingRevisit without casting.
        return (PendingRevisit) super.clone();
    }

    /**
     * @return value of {@literal objectId}
     */
    public Integer getObjectId() {
        // Null unless set, since the column defaults to NULL.
        return get(OBJECT_ID);
    }

    /**
     * Sets value of {@link #OBJECT_ID}.
     *
     * @param objectId new value
     */
    public PendingRevisit setObjectId(Integer objectId) {
        set(OBJECT_ID, objectId);
        return this;
    }

    /**
     * @return value of {@literal visitType}
     */
    public String getVisitType() {
        return get(VISIT_TYPE);
    }

    /**
     * Sets value of {@link #VISIT_TYPE}.
     *
     * @param visitType new value
     */
    public PendingRevisit setVisitType(String visitType) {
        set(VISIT_TYPE, visitType);
        return this;
    }

    /**
     * @return value of {@literal userId}
     */
    public Integer getUserId() {
        return get(USER_ID);
    }

    /**
     * Sets value of {@link #USER_ID}.
     *
     * @param userId new value
     */
    public PendingRevisit setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    /**
     * @return value of {@literal reporter}
     */
    public String getReporter() {
        return get(REPORTER);
    }

    /**
     * Sets value of {@link #REPORTER}.
     *
     * @param reporter new value
     */
    public PendingRevisit setReporter(String reporter) {
        set(REPORTER, reporter);
        return this;
    }

    /**
     * @return value of {@literal revisitDate}
     */
    public String getRevisitDate() {
        return get(REVISIT_DATE);
    }

    /**
     * Sets value of {@link #REVISIT_DATE}.
     *
     * @param revisitDate new value
     */
    public PendingRevisit setRevisitDate(String revisitDate) {
        set(REVISIT_DATE, revisitDate);
        return this;
    }

    /**
     * @return value of {@literal revisitStatus}
     */
    public String getRevisitStatus() {
        return get(REVISIT_STATUS);
    }

    /**
     * Sets value of {@link #REVISIT_STATUS}.
     *
     * @param revisitStatus new value
     */
    public PendingRevisit setRevisitStatus(String revisitStatus) {
        set(REVISIT_STATUS, revisitStatus);
        return this;
    }

    /**
     * @return value of {@literal image1}
     */
    public String getImage1() {
        return get(IMAGE_1);
    }

    /**
     * Sets value of {@link #IMAGE_1}.
     *
     * @param image1 new value
     */
    public PendingRevisit setImage1(String image1) {
        set(IMAGE_1, image1);
        return this;
    }

    /**
     * @return value of {@literal image2}
     */
    public String getImage2() {
        return get(IMAGE_2);
    }

    /**
     * Sets value of {@link #IMAGE_2}.
     *
     * @param image2 new value
     */
    public PendingRevisit setImage2(String image2) {
        set(IMAGE_2, image2);
        return this;
    }

    /**
     * @return value of {@literal image3}
     */
    public String getImage3() {
        return get(IMAGE_3);
    }

    /**
     * Sets value of {@link #IMAGE_3}.
     *
     * @param image3 new value
     */
    public PendingRevisit setImage3(String image3) {
        set(IMAGE_3, image3);
        return this;
    }

    /**
     * @return value of {@literal image4}
     */
    public String getImage4() {
        return get(IMAGE_4);
    }

    /**
     * Sets value of {@link #IMAGE_4}.
     *
     * @param image4 new value
     */
    public PendingRevisit setImage4(String image4) {
        set(IMAGE_4, image4);
        return this;
    }

    /**
     * @return value of {@literal image5}
     */
    public String getImage5() {
        return get(IMAGE_5);
    }

    /**
     * Sets value of {@link #IMAGE_5}.
     *
     * @param image5 new value
     */
    public PendingRevisit setImage5(String image5) {
        set(IMAGE_5, image5);
        return this;
    }

    /**
     * @return value of {@literal notes}
     */
    public String getNotes() {
        return get(NOTES);
    }

    /**
     * Sets value of {@link #NOTES}.
     *
     * @param notes new value
     */
    public PendingRevisit setNotes(String notes) {
        set(NOTES, notes);
        return this;
    }

    /**
     * @return value of {@literal createdDate}
     */
    public Long getCreatedDate() {
        return get(CREATED_DATE);
    }

    /**
     * Sets value of {@link #CREATED_DATE}.
     *
     * @param createdDate new value
     */
    public PendingRevisit setCreatedDate(Long createdDate) {
        set(CREATED_DATE, createdDate);
        return this;
    }

    /**
     * @return value of {@literal status}
     */
    @Override
    public Integer getStatus() {
        // Part of PendingItem. It defaults to 0 and is separate from revisitStatus, which is what
        // gets uploaded as "status".
        return get(STATUS);
    }

    /**
     * Sets value of {@link #STATUS}.
     *
     * @param status new value
     */
    @Override
    public PendingRevisit setStatus(Integer status) {
        set(STATUS, status);
        return this;
    }

    /**
     * @return value of {@literal treatmentComments}
     */
    public String getTreatmentComments() {
        return get(TREATMENT_COMMENTS);
    }

    /**
     * Sets value of {@link #TREATMENT_COMMENTS}.
     *
     * @param treatmentComments new value
     */
    public PendingRevisit setTreatmentComments(String treatmentComments) {
        set(TREATMENT_COMMENTS, treatmentComments);
        return this;
    }

    /**
     * @return value of {@literal amount}
     */
    public String getAmount() {
        return get(AMOUNT);
    }

    /**
     * Sets value of {@link #AMOUNT}.
     *
     * @param amount new value
     */
    public PendingRevisit setAmount(String amount) {
        set(AMOUNT, amount);
        return this;
    }

    /**
     * @return value of {@literal amountUnits}
     */
    public String getAmountUnits() {
        return get(AMOUNT_UNITS);
    }

    /**
     * Sets value of {@link #AMOUNT_UNITS}.
     *
     * @param amountUnits new value
     */
    public PendingRevisit setAmountUnits(String amountUnits) {
        set(AMOUNT_UNITS, amountUnits);
        return this;
    }

    /**
     * @return value of {@literal density}
     */
    public String getDensity() {
        return get(DENSITY);
    }

    /**
     * Sets value of {@link #DENSITY}.
     *
     * @param density new value
     */
    public PendingRevisit setDensity(String density) {
        set(DENSITY, density);
        return this;
    }

    /**
     * @return value of {@literal uuid}
     */
    public String getUuid() {
        return get(UUID);
    }

    /**
     * Sets value of {@link #UUID}.
     *
     * @param uuid new value
     */
    public PendingRevisit setUuid(String uuid) {
        set(UUID, uuid);
        return this;
    }

    /**
     * @return value of {@literal latitude}
     */
    public Double getLatitude() {
        return get(LATITUDE);
    }

    /**
     * Sets value of {@link #LATITUDE}.
     *
     * @param latitude new value
     */
    public PendingRevisit setLatitude(Double latitude) {
        set(LATITUDE, latitude);
        return this;
    }

    /**
     * @return value of {@literal longitude}
     */
    public Double getLongitude() {
        return get(LONGITUDE);
    }

    /**
     * Sets value of {@link #LONGITUDE}.
     *
     * @param longitude new value
     */
    public PendingRevisit setLongitude(Double longitude) {
        set(LONGITUDE, longitude);
        return this;
    }

    /**
     * @return value of {@literal wkt}
     */
    public String getWkt() {
        return get(WKT);
    }

    /**
     * Sets value of {@link #WKT}.
     *
     * @param wkt new value
     */
    public PendingRevisit setWkt(String wkt) {
        set(WKT, wkt);
        return this;
    }

    /**
     * @return value of {@literal subId}
     */
    public Integer getSubId() {
        return get(SUB_ID);
    }

    /**
     * Sets value of {@link #SUB_ID}.
     *
     * @param subId new value
     */
    public PendingRevisit setSubId(Integer subId) {
        set(SUB_ID, subId);
        return this;
    }

    /**
     * @return value of {@literal staticCreatedDate}
     */
    public String getStaticCreatedDate() {
        return get(STATIC_CREATED_DATE);
    }

    /**
     * Sets value of {@link #STATIC_CREATED_DATE}.
     *
     * @param staticCreatedDate new value
     */
    public PendingRevisit setStaticCreatedDate(String staticCreatedDate) {
        set(STATIC_CREATED_DATE, staticCreatedDate);
        return this;
    }


    /**
     * A creator that's a straightforward pass-through call to the model constructor. Subclasses should
     * override this if they have their own constructor that should be called instead.
     */
    public static final Parcelable.Creator<PendingRevisit> CREATOR = new AbstractModel.ModelCreator<>(PendingRevisit.class);

    /**
     * Must return CREATOR so that writing and reading a parcel use the same model class.
     */
    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    /**
     * Overridden only to return PendingRevisit for chaining.
     */
    @Override
    public PendingRevisit setId(long id) {
        super.setId(id);
        return this;
    }

    // MODEL SPEC FUNCTIONALITY

    @Override
    public String getLabel() {
        // The visit type is the label, and it may be null.
        return PendingRevisitSpec.getLabel(this);
    }

    @Override
    public long getTimestamp() {
        // createdDate in epoch milliseconds, as set by newInstance.
        return PendingRevisitSpec.getTimestamp(this);
    }

    @Override
    public String getType() {
        return PendingRevisitSpec.getType(this);
    }

    /**
     * Fills image slots 1..5 in array order. Missing positions become null and entries past the
     * fifth are ignored.
     */
    public PendingRevisit setImages(String[] images) {
        return PendingRevisitSpec.setImages(this, images);
    }

    /**
     * Only non-empty slots, in slot order, so the result can be shorter than five. Indexes do not
     * match slot numbers once there is a gap.
     */
    public String[] getImages() {
        return PendingRevisitSpec.getImages(this);
    }

    /**
     * Appends after the existing non-empty images and rewrites all slots, closing any gaps.
     */
    public PendingRevisit addImage(String image) {
        return PendingRevisitSpec.addImage(this, image);
    }

    /**
     * Removes the first matching path and rewrites the slots, so later images move down one slot.
     */
    public PendingRevisit removeImage(String image) {
        return PendingRevisitSpec.removeImage(this, image);
    }

    @Override
    public List<MultipartBody.Part> serialize() {
        // Multipart parts for upload: image files first, then the form fields.
        return PendingRevisitSpec.serialize(this);
    }

    @Override
    public Revisit toUploadedItem(Integer id) {
        // The id passed in becomes the revisit id of the returned item.
        return PendingRevisitSpec.toUploadedItem(this, id);
    }

    public static PendingRevisit newInstance(Account account, Mapping mapping) {
        // Builds a new unsaved revisit from the account and the mapping being revisited.
        return PendingRevisitSpec.newInstance(account, mapping);
    }
}
