/*
 * Maps one row of the images table to an object through SquiDB and lets that row be queued for
 * upload as a PendingItem. The static block attaches eleven columns plus _id to TABLE, fills
 * PROPERTIES and sets defaults so an unsaved image reads null, false or 0. The PendingItem calls
 * for the multipart body, label, timestamp, type and the uploaded copy are forwarded to static
 * helpers in ImageSpec, as is newInstance. The uploaded copy is a separate Image, so this instance
 * keeps its own values.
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

/**
 * Each PendingItem method passes this instance to a static ImageSpec helper instead of holding the
 * logic here.
 */
public class Image extends TableModel implements PendingItem {

    /**
     * Twelve slots, filled by the static block after TABLE has been built around this array.
     */
    public static final Property<?>[] PROPERTIES = new Property[12];
    public static final Table TABLE = new Table(Image.class, Image.PROPERTIES, "images", null);
    /**
     * Placed after TABLE because static initializers run in textual order, so TABLE already exists
     * when _id attaches to it.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(Image.TABLE, "_id",
            "PRIMARY KEY AUTOINCREMENT");
    public static final Property.StringProperty UUID;
    public static final Property.LongProperty CREATED_DATE;
    public static final Property.StringProperty ESTABLISHED_DATE;
    public static final Property.IntegerProperty USER_ID;
    public static final Property.StringProperty IMAGE_LABEL;
    public static final Property.StringProperty FILENAME;
    public static final Property.BooleanProperty IS_UPLOADED;
    public static final Property.StringProperty SITE_UUID;
    public static final Property.IntegerProperty STATUS;
    public static final Property.IntegerProperty SERVER_GENERATED_ID;
    public static final Property.StringProperty IMAGE_OVERLAY;
    /**
     * One map shared by all instances; a column never set reads its entry here.
     */
    protected static final ContentValues defaultValues;
    public static final Parcelable.Creator<Image> CREATOR;

    static {
        TABLE.setIdProperty(ID);
        UUID = new Property.StringProperty(TABLE, "uuid", "DEFAULT NULL");
        CREATED_DATE = new Property.LongProperty(TABLE, "createdDate", "DEFAULT NULL");
        ESTABLISHED_DATE = new Property.StringProperty(TABLE, "establishedDate", "DEFAULT NULL");
        USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");
        IMAGE_LABEL = new Property.StringProperty(TABLE, "imageLabel", "DEFAULT NULL");
        FILENAME = new Property.StringProperty(TABLE, "filename", "DEFAULT NULL");
        // Stored as 0 in SQL and as Boolean false in defaultValues, so saved and unsaved images
        // read the same value.
        IS_UPLOADED = new Property.BooleanProperty(TABLE, "isUploaded", "DEFAULT 0");
        SITE_UUID = new Property.StringProperty(TABLE, "siteUuid", "DEFAULT NULL");
        STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");
        // Defaults to 0 rather than null, so an image that has not been given a server id reads 0.
        SERVER_GENERATED_ID = new Property.IntegerProperty(TABLE, "serverGeneratedId", "DEFAULT 0");
        IMAGE_OVERLAY = new Property.StringProperty(TABLE, "imageOverlay", "DEFAULT NULL");
        // One boxed zero reused for both integer defaults.
        Integer zero = 0;
        PROPERTIES[0] = ID;
        PROPERTIES[1] = UUID;
        PROPERTIES[2] = CREATED_DATE;
        PROPERTIES[3] = ESTABLISHED_DATE;
        PROPERTIES[4] = USER_ID;
        PROPERTIES[5] = IMAGE_LABEL;
        PROPERTIES[6] = FILENAME;
        PROPERTIES[7] = IS_UPLOADED;
        PROPERTIES[8] = SITE_UUID;
        PROPERTIES[9] = STATUS;
        PROPERTIES[10] = SERVER_GENERATED_ID;
        PROPERTIES[11] = IMAGE_OVERLAY;
        defaultValues = new ContentValues();
        // Every column except IS_UPLOADED, STATUS and SERVER_GENERATED_ID defaults to null.
        defaultValues.putNull(UUID.getName());
        defaultValues.putNull(CREATED_DATE.getName());
        defaultValues.putNull(ESTABLISHED_DATE.getName());
        defaultValues.putNull(USER_ID.getName());
        defaultValues.putNull(IMAGE_LABEL.getName());
        defaultValues.putNull(FILENAME.getName());
        defaultValues.put(IS_UPLOADED.getName(), Boolean.valueOf(false));
        defaultValues.putNull(SITE_UUID.getName());
        defaultValues.put(STATUS.getName(), zero);
        defaultValues.put(SERVER_GENERATED_ID.getName(), zero);
        defaultValues.putNull(IMAGE_OVERLAY.getName());
        CREATOR = new AbstractModel.ModelCreator<>(Image.class);
    }

    public Image() {}

    /**
     * The cursor must already be positioned on a row.
     */
    public Image(SquidCursor<Image> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    public Image(ContentValues values) {
        this(values, PROPERTIES);
    }

    /**
     * Reads only the given columns; the rest fall back to defaultValues.
     */
    public Image(ContentValues values, Property<?>... properties) {
        this();
        readPropertiesFromContentValues(values, properties);
    }

    public String getUuid() {
        return get(UUID);
    }

    public Image setUuid(String uuid) {
        set(UUID, uuid);
        return this;
    }

    /**
     * Boxed and null by default; getTimestamp and serialize unbox it, so it must be set before
     * they run.
     */
    public Long getCreatedDate() {
        return get(CREATED_DATE);
    }

    public Image setCreatedDate(Long createdDate) {
        set(CREATED_DATE, createdDate);
        return this;
    }

    public String getEstablishedDate() {
        return get(ESTABLISHED_DATE);
    }

    public Image setEstablishedDate(String establishedDate) {
        set(ESTABLISHED_DATE, establishedDate);
        return this;
    }

    public Integer getUserId() {
        return get(USER_ID);
    }

    public Image setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    public String getImageLabel() {
        return get(IMAGE_LABEL);
    }

    public Image setImageLabel(String imageLabel) {
        set(IMAGE_LABEL, imageLabel);
        return this;
    }

    public String getFilename() {
        return get(FILENAME);
    }

    public Image setFilename(String filename) {
        set(FILENAME, filename);
        return this;
    }

    public Boolean isUploaded() {
        return get(IS_UPLOADED);
    }

    public Image setIsUploaded(Boolean isUploaded) {
        set(IS_UPLOADED, isUploaded);
        return this;
    }

    public String getSiteUuid() {
        return get(SITE_UUID);
    }

    public Image setSiteUuid(String siteUuid) {
        set(SITE_UUID, siteUuid);
        return this;
    }

    /**
     * Declared by PendingItem, so code that handles pending items reads and updates the status
     * through this getter and setStatus.
     */
    @Override
    public Integer getStatus() {
        return get(STATUS);
    }

    @Override
    public Image setStatus(Integer status) {
        set(STATUS, status);
        return this;
    }

    public Integer getServerGeneratedId() {
        return get(SERVER_GENERATED_ID);
    }

    public Image setServerGeneratedId(Integer serverGeneratedId) {
        set(SERVER_GENERATED_ID, serverGeneratedId);
        return this;
    }

    public String getImageOverlay() {
        return get(IMAGE_OVERLAY);
    }

    public Image setImageOverlay(String imageOverlay) {
        set(IMAGE_OVERLAY, imageOverlay);
        return this;
    }

    @Override
    public Image setId(long id) {
        super.setId(id);
        return this;
    }

    @Override
    public Image clone() {
        return (Image) super.clone();
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    /**
     * The parts are built fresh on each call from the current column values.
     */
    @Override
    public List<MultipartBody.Part> serialize() {
        return ImageSpec.serialize(this);
    }

    @Override
    public String getLabel() {
        return ImageSpec.getLabel(this);
    }

    @Override
    public long getTimestamp() {
        return ImageSpec.getTimestamp(this);
    }

    @Override
    public String getType() {
        return ImageSpec.getType(this);
    }

    /**
     * Returns a new Image carrying the server id and no row id; this instance is not changed.
     */
    @Override
    public Image toUploadedItem(Integer id) {
        return ImageSpec.toUploadedItem(this, id);
    }

    /**
     * Fills the dates, user id, a random uuid and the site uuid; the other columns keep their
     * defaults.
     */
    public static Image newInstance(Account account, String siteUuid) {
        return ImageSpec.newInstance(account, siteUuid);
    }

    /**
     * Supplies the Parcelable creator so Image objects can be rebuilt from a Parcel.
     */
    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

}
