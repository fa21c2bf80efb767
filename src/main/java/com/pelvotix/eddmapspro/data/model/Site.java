/*
 * Maps one row of the SQLite table "sites" to a SquidB TableModel with eighteen columns and also
 * acts as a PendingItem for the upload code. The Property fields are gathered into PROPERTIES in a
 * static block, and a shared defaults set supplies null, 0 or false for any column the instance
 * has not read or set. The PendingItem methods (serialize, getLabel, getTimestamp, getType,
 * toUploadedItem) and the factory newInstance hand their work to SiteSpec, passing this model. The
 * status getter and setter satisfy the PendingItem interface and are stored in the status column.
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
 * Both the table model and the pending upload item are one object, so status and server id changes
 * made during upload go into the same values that SquidB saves.
 */
public class Site extends TableModel implements PendingItem {
    /**
     * The length must equal the 18 columns assigned in the static block. A smaller array fails
     * class loading, and a larger one leaves null entries in the table's column list.
     */
    public static final Property<?>[] PROPERTIES = new Property[18];

    /**
     * The table takes the array before it is filled. This works because the array object is
     * shared, and the static block fills it later during the same class initialisation.
     */
    public static final Table TABLE = new Table(Site.class, PROPERTIES, "sites", null);

    /**
     * This is the row id that SQLite assigns on insert. It is registered below as the id property,
     * and setId writes to it.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    public static final Property.StringProperty UUID = new Property.StringProperty(TABLE, "uuid", "DEFAULT NULL");

    public static final Property.LongProperty CREATED_DATE = new Property.LongProperty(TABLE, "createdDate", "DEFAULT NULL");

    public static final Property.StringProperty ESTABLISHED_DATE = new Property.StringProperty(TABLE, "establishedDate", "DEFAULT NULL");

    public static final Property.DoubleProperty LATITUDE = new Property.DoubleProperty(TABLE, "latitude", "DEFAULT NULL");

    public static final Property.DoubleProperty LONGITUDE = new Property.DoubleProperty(TABLE, "longitude", "DEFAULT NULL");

    public static final Property.DoubleProperty ACCURACY = new Property.DoubleProperty(TABLE, "accuracy", "DEFAULT NULL");

    public static final Property.DoubleProperty AREA = new Property.DoubleProperty(TABLE, "area", "DEFAULT NULL");

    public static final Property.StringProperty POLYGON_DATA = new Property.StringProperty(TABLE, "polygonData", "DEFAULT NULL");

    public static final Property.StringProperty SITE_NAME = new Property.StringProperty(TABLE, "siteName", "DEFAULT NULL");

    public static final Property.StringProperty NOTES = new Property.StringProperty(TABLE, "notes", "DEFAULT NULL");

    /**
     * A boolean column with DEFAULT 0, which matches the false put into defaultValues, so a model
     * saved without this value and a row inserted without it both read false.
     */
    public static final Property.BooleanProperty IS_UPLOADED = new Property.BooleanProperty(TABLE, "isUploaded", "DEFAULT 0");

    public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");

    /**
     * Status, server id and parent id use DEFAULT 0 rather than NULL. Their defaults below are 0
     * as well, so these getters read 0 instead of null until a value is set.
     */
    public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");

    public static final Property.IntegerProperty SERVER_GENERATED_ID = new Property.IntegerProperty(TABLE, "serverGeneratedId", "DEFAULT 0");

    public static final Property.BooleanProperty SITE_GROUP = new Property.BooleanProperty(TABLE, "siteGroup", "DEFAULT 0");

    public static final Property.IntegerProperty PARENT_ID = new Property.IntegerProperty(TABLE, "parentId", "DEFAULT 0");

    public static final Property.StringProperty SYNC_DATE = new Property.StringProperty(TABLE, "syncDate", "DEFAULT NULL");

    static {
        // This must run after every Property above has been created. Static blocks run in textual
        // order, so moving the block higher would store nulls in PROPERTIES.
        TABLE.setIdProperty(ID);
        PROPERTIES[0] = ID;
        PROPERTIES[1] = UUID;
        PROPERTIES[2] = CREATED_DATE;
        PROPERTIES[3] = ESTABLISHED_DATE;
        PROPERTIES[4] = LATITUDE;
        PROPERTIES[5] = LONGITUDE;
        PROPERTIES[6] = ACCURACY;
        PROPERTIES[7] = AREA;
        PROPERTIES[8] = POLYGON_DATA;
        PROPERTIES[9] = SITE_NAME;
        PROPERTIES[10] = NOTES;
        PROPERTIES[11] = IS_UPLOADED;
        PROPERTIES[12] = USER_ID;
        PROPERTIES[13] = STATUS;
        PROPERTIES[14] = SERVER_GENERATED_ID;
        PROPERTIES[15] = SITE_GROUP;
        PROPERTIES[16] = PARENT_ID;
        PROPERTIES[17] = SYNC_DATE;
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * One instance is shared by all Sites and returned as is by getDefaultValues. Writing to it
     * would change the defaults of every site.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    static {
        // _id is left out so SQLite assigns it on insert. The non-null defaults below mirror the
        // DEFAULT clauses of their columns.
        defaultValues.putNull(UUID.getName());
        defaultValues.putNull(CREATED_DATE.getName());
        defaultValues.putNull(ESTABLISHED_DATE.getName());
        defaultValues.putNull(LATITUDE.getName());
        defaultValues.putNull(LONGITUDE.getName());
        defaultValues.putNull(ACCURACY.getName());
        defaultValues.putNull(AREA.getName());
        defaultValues.putNull(POLYGON_DATA.getName());
        defaultValues.putNull(SITE_NAME.getName());
        defaultValues.putNull(NOTES.getName());
        // Booleans are stored here as Java false. The column declarations use 0, which is how
        // SQLite stores false.
        defaultValues.put(IS_UPLOADED.getName(), false);
        defaultValues.putNull(USER_ID.getName());
        defaultValues.put(STATUS.getName(), 0);
        defaultValues.put(SERVER_GENERATED_ID.getName(), 0);
        defaultValues.put(SITE_GROUP.getName(), false);
        defaultValues.put(PARENT_ID.getName(), 0);
        defaultValues.putNull(SYNC_DATE.getName());
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    public Site() {
        super();
    }

    /**
     * Construct a new Site by reading in values from a cursor. The cursor must contain
     * all table columns and be on the row that should be read. The cursor must be opened before
     * calling this and its position will not be changed.
     */
    public Site(SquidCursor<Site> cursor) {
        this();
        // The cursor's current row is read into this model and the cursor position is not moved.
        // The cursor must select all columns for every property to be filled.
        readPropertiesFromCursor(cursor);
    }

    /**
     * Construct a new Site from the supplied values, reading all table properties.
     */
    public Site(ContentValues contentValues) {
        // Reads every column in PROPERTIES, including _id. A key missing from contentValues is
        // skipped and that column keeps its default.
        this(contentValues, PROPERTIES);
    }

    /**
     * Construct a new Site by reading in the given properties from a ContentValues.
     */
    public Site(ContentValues contentValues, Property<?>... valuesProperties) {
        this();
        readPropertiesFromContentValues(contentValues, valuesProperties);
    }

    @SuppressWarnings("GenericCloneMethodTarget")
    @Override
    public Site clone() {
        // The cast is safe because super.clone keeps the runtime class. The copy gets its own
        // value maps, so changing it does not change this Site.
        return (Site) super.clone();
    }

    /** Getter and setter for uuid. **/
    public String getUuid() {
        return get(UUID);
    }

    public Site setUuid(String uuid) {
        set(UUID, uuid);
        return this;
    }

    /** Getter and setter for createdDate. **/
    public Long getCreatedDate() {
        return get(CREATED_DATE);
    }

    public Site setCreatedDate(Long createdDate) {
        set(CREATED_DATE, createdDate);
        return this;
    }

    /** Getter and setter for establishedDate. **/
    public String getEstablishedDate() {
        return get(ESTABLISHED_DATE);
    }

    public Site setEstablishedDate(String establishedDate) {
        set(ESTABLISHED_DATE, establishedDate);
        return this;
    }

    /** Getter and setter for latitude. **/
    public Double getLatitude() {
        return get(LATITUDE);
    }

    public Site setLatitude(Double latitude) {
        set(LATITUDE, latitude);
        return this;
    }

    /** Getter and setter for longitude. **/
    public Double getLongitude() {
        return get(LONGITUDE);
    }

    public Site setLongitude(Double longitude) {
        set(LONGITUDE, longitude);
        return this;
    }

    /** Getter and setter for accuracy. **/
    public Double getAccuracy() {
        return get(ACCURACY);
    }

    public Site setAccuracy(Double accuracy) {
        set(ACCURACY, accuracy);
        return this;
    }

    /** Getter and setter for area. **/
    public Double getArea() {
        return get(AREA);
    }

    public Site setArea(Double area) {
        set(AREA, area);
        return this;
    }

    /** Getter and setter for polygonData. **/
    public String getPolygonData() {
        return get(POLYGON_DATA);
    }

    public Site setPolygonData(String polygonData) {
        set(POLYGON_DATA, polygonData);
        return this;
    }

    /** Getter and setter for siteName. **/
    public String getSiteName() {
        return get(SITE_NAME);
    }

    public Site setSiteName(String siteName) {
        set(SITE_NAME, siteName);
        return this;
    }

    /** Getter and setter for notes. **/
    public String getNotes() {
        return get(NOTES);
    }

    public Site setNotes(String notes) {
        set(NOTES, notes);
        return this;
    }

    /** Getter and setter for isUploaded. **/
    public Boolean isUploaded() {
        // The column defaults to false, but setIsUploaded(null) stores a real null, so unboxing
        // the result into a boolean can throw NullPointerException.
        return get(IS_UPLOADED);
    }

    public Site setIsUploaded(Boolean isUploaded) {
        set(IS_UPLOADED, isUploaded);
        return this;
    }

    /** Getter and setter for userId. **/
    public Integer getUserId() {
        return get(USER_ID);
    }

    public Site setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    /** Getter and setter for status. **/
    @Override
    public Integer getStatus() {
        return get(STATUS);
    }

    /**
     * Returns this so that calls made through PendingItem can be chained while the status is
     * stored in the status column.
     */
    @Override
    public Site setStatus(Integer status) {
        set(STATUS, status);
        return this;
    }

    /** Getter and setter for serverGeneratedId. **/
    public Integer getServerGeneratedId() {
        return get(SERVER_GENERATED_ID);
    }

    public Site setServerGeneratedId(Integer serverGeneratedId) {
        set(SERVER_GENERATED_ID, serverGeneratedId);
        return this;
    }

    /** Getter and setter for siteGroup. **/
    public Boolean isSiteGroup() {
        return get(SITE_GROUP);
    }

    public Site setIsSiteGroup(Boolean siteGroup) {
        set(SITE_GROUP, siteGroup);
        return this;
    }

    /** Getter and setter for parentId. **/
    public Integer getParentId() {
        return get(PARENT_ID);
    }

    public Site setParentId(Integer parentId) {
        set(PARENT_ID, parentId);
        return this;
    }

    /** Getter and setter for syncDate. **/
    public String getSyncDate() {
        return get(SYNC_DATE);
    }

    public Site setSyncDate(String syncDate) {
        set(SYNC_DATE, syncDate);
        return this;
    }

    /**
     * The return type is narrowed to Site so that a chain of calls keeps its type after setting
     * the id.
     */
    @Override
    public Site setId(long id) {
        super.setId(id);
        return this;
    }

    /**
     * Builds the multipart form parts for uploading this site. The work is done in SiteSpec, which
     * reads this model's values.
     */
    @Override
    public List<MultipartBody.Part> serialize() {
        return SiteSpec.serialize(this);
    }

    @Override
    public String getLabel() {
        return SiteSpec.getLabel(this);
    }

    /**
     * Returns a primitive long computed by SiteSpec, unlike the boxed getters above. This model
     * has no timestamp column of its own, only createdDate.
     */
    @Override
    public long getTimestamp() {
        return SiteSpec.getTimestamp(this);
    }

    @Override
    public String getType() {
        return SiteSpec.getType(this);
    }

    /**
     * Passes this site and the id returned by the server to SiteSpec and returns the Site it
     * produces. The method does not save anything itself.
     */
    @Override
    public Site toUploadedItem(Integer serverGeneratedId) {
        return SiteSpec.toUploadedItem(this, serverGeneratedId);
    }

    /**
     * Creates a new Site for the given account and user through SiteSpec. The result may still
     * need to be saved by the caller.
     */
    public static Site newInstance(Account account, int userId) {
        return SiteSpec.newInstance(account, userId);
    }

    /**
     * Rebuilds a Site from a Parcel by creating Site.class reflectively, so the public no-argument
     * constructor must stay.
     */
    public static final Parcelable.Creator<Site> CREATOR = new AbstractModel.ModelCreator<>(Site.class);

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }


}
