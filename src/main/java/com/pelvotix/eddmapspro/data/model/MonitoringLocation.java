package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class MonitoringLocation extends TableModel {

    // Filled in the static block below, after all properties exist
    public static final Property<?>[] PROPERTIES = new Property<?>[13];

    /**
     * Each property below needs TABLE when built, so TABLE is created first, while the PROPERTIES
     * array still holds only nulls.
     */
    public static final Table TABLE = new Table(MonitoringLocation.class, PROPERTIES, "monitoring_locations", null);

    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");

    static {
        // Static blocks run in textual order, so this must stay after the ID declaration; placed
        // earlier it would pass null.
        TABLE.setIdProperty(ID);
    }

    public static final Property.IntegerProperty SITE_ID = new Property.IntegerProperty(TABLE, "siteId", "DEFAULT NULL");

    public static final Property.StringProperty SITE_NAME = new Property.StringProperty(TABLE, "siteName", "DEFAULT NULL");

    public static final Property.DoubleProperty LATITUDE = new Property.DoubleProperty(TABLE, "latitude", "DEFAULT NULL");

    public static final Property.DoubleProperty LONGITUDE = new Property.DoubleProperty(TABLE, "longitude", "DEFAULT NULL");

    public static final Property.BooleanProperty SITE_GROUP = new Property.BooleanProperty(TABLE, "siteGroup", "DEFAULT 0");

    public static final Property.IntegerProperty PARENT_ID = new Property.IntegerProperty(TABLE, "parentId", "DEFAULT 0");

    public static final Property.IntegerProperty USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");

    public static final Property.StringProperty FORMS = new Property.StringProperty(TABLE, "forms", "DEFAULT NULL");

    public static final Property.IntegerProperty PROJECT_ID = new Property.IntegerProperty(TABLE, "projectId", "DEFAULT NULL");

    public static final Property.StringProperty PROJECT_NAME = new Property.StringProperty(TABLE, "projectName", "DEFAULT NULL");

    public static final Property.IntegerProperty STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");

    public static final Property.BooleanProperty ENABLED = new Property.BooleanProperty(TABLE, "enabled", "DEFAULT 0");

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * These share values with MonitoringLocationSpec; 0 also matches the STATUS column default.
     */
    public static final int NO_ACTION = 0;

    public static final int DOWNLOADING = 1;

    public static final int DOWNLOADED = 2;

    static {
        // Slots must cover indices 0 to 12 exactly, matching the array size of 13. A new property
        // needs a larger array and a new slot here.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = SITE_ID;
        PROPERTIES[2] = SITE_NAME;
        PROPERTIES[3] = LATITUDE;
        PROPERTIES[4] = LONGITUDE;
        PROPERTIES[5] = SITE_GROUP;
        PROPERTIES[6] = PARENT_ID;
        PROPERTIES[7] = USER_ID;
        PROPERTIES[8] = FORMS;
        PROPERTIES[9] = PROJECT_ID;
        PROPERTIES[10] = PROJECT_NAME;
        PROPERTIES[11] = STATUS;
        PROPERTIES[12] = ENABLED;
    }

    /**
     * These mirror the DEFAULT clauses of the columns, with booleans stored as false for "DEFAULT
     * 0". Keep both in step when a column changes.
     */
    protected static final ContentValues defaultValues = new ContentValues();

    static {
        defaultValues.putNull(SITE_ID.getName());
        defaultValues.putNull(SITE_NAME.getName());
        defaultValues.putNull(LATITUDE.getName());
        defaultValues.putNull(LONGITUDE.getName());
        defaultValues.put(SITE_GROUP.getName(), false);
        defaultValues.put(PARENT_ID.getName(), 0);
        defaultValues.putNull(USER_ID.getName());
        defaultValues.putNull(FORMS.getName());
        defaultValues.putNull(PROJECT_ID.getName());
        defaultValues.putNull(PROJECT_NAME.getName());
        defaultValues.put(STATUS.getName(), 0);
        defaultValues.put(ENABLED.getName(), false);
    }

    @Override
    public ContentValues getDefaultValues() {
        // Returns the shared static instance itself, so a caller that edits it changes the
        // defaults for every MonitoringLocation.
        return defaultValues;
    }

    public MonitoringLocation() {
        super();
    }

    public MonitoringLocation(SquidCursor<MonitoringLocation> cursor) {
        this();
        // Fills in only the properties the cursor's query selected.
        readPropertiesFromCursor(cursor);
    }

    public MonitoringLocation(ContentValues values) {
        // Reads every column in PROPERTIES from the given values.
        this(values, PROPERTIES);
    }

    public MonitoringLocation(ContentValues values, Property<?>... natural) {
        this();
        // Reads only the listed properties from values; others stay unset.
        readPropertiesFromContentValues(values, natural);
    }

    @Override
    public MonitoringLocation clone() {
        return (MonitoringLocation) super.clone();
    }

    /**
     * @return the value of the {@link #SITE_ID} property
     */
    public Integer getSiteId() {
        // Columns declared "DEFAULT NULL" can yield null here, so unboxing into an int can throw.
        return get(SITE_ID);
    }

    /**
     * Set the value of the {@link #SITE_ID} property
     */
    public MonitoringLocation setSiteId(Integer siteId) {
        set(SITE_ID, siteId);
        return this;
    }

    /**
     * @return the value of the {@link #SITE_NAME} property
     */
    public String getSiteName() {
        return get(SITE_NAME);
    }

    /**
     * Set the value of the {@link #SITE_NAME} property
     */
    public MonitoringLocation setSiteName(String siteName) {
        set(SITE_NAME, siteName);
        return this;
    }

    /**
     * @return the value of the {@link #LATITUDE} property
     */
    public Double getLatitude() {
        return get(LATITUDE);
    }

    /**
     * Set the value of the {@link #LATITUDE} property
     */
    public MonitoringLocation setLatitude(Double latitude) {
        set(LATITUDE, latitude);
        return this;
    }

    /**
     * @return the value of the {@link #LONGITUDE} property
     */
    public Double getLongitude() {
        return get(LONGITUDE);
    }

    /**
     * Set the value of the {@link #LONGITUDE} property
     */
    public MonitoringLocation setLongitude(Double longitude) {
        set(LONGITUDE, longitude);
        return this;
    }

    /**
     * @return the value of the {@link #SITE_GROUP} property
     */
    public Boolean isSiteGroup() {
        // Boxed and possibly null if the value was never set or read.
        return get(SITE_GROUP);
    }

    /**
     * Set the value of the {@link #SITE_GROUP} property
     */
    public MonitoringLocation setIsSiteGroup(Boolean siteGroup) {
        set(SITE_GROUP, siteGroup);
        return this;
    }

    /**
     * @return the value of the {@link #PARENT_ID} property
     */
    public Integer getParentId() {
        return get(PARENT_ID);
    }

    /**
     * Set the value of the {@link #PARENT_ID} property
     */
    public MonitoringLocation setParentId(Integer parentId) {
        set(PARENT_ID, parentId);
        return this;
    }

    /**
     * @return the value of the {@link #USER_ID} property
     */
    public Integer getUserId() {
        return get(USER_ID);
    }

    /**
     * Set the value of the {@link #USER_ID} property
     */
    public MonitoringLocation setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    /**
     * @return the value of the {@link #FORMS} property
     */
    public String getForms() {
        return get(FORMS);
    }

    /**
     * Set the value of the {@link #FORMS} property
     */
    public MonitoringLocation setForms(String forms) {
        set(FORMS, forms);
        return this;
    }

    /**
     * @return the value of the {@link #PROJECT_ID} property
     */
    public Integer getProjectId() {
        return get(PROJECT_ID);
    }

    /**
     * Set the value of the {@link #PROJECT_ID} property
     */
    public MonitoringLocation setProjectId(Integer projectId) {
        set(PROJECT_ID, projectId);
        return this;
    }

    /**
     * @return the value of the {@link #PROJECT_NAME} property
     */
    public String getProjectName() {
        return get(PROJECT_NAME);
    }

    /**
     * Set the value of the {@link #PROJECT_NAME} property
     */
    public MonitoringLocation setProjectName(String projectName) {
        set(PROJECT_NAME, projectName);
        return this;
    }

    /**
     * @return the value of the {@link #STATUS} property
     */
    public Integer getStatus() {
        return get(STATUS);
    }

    /**
     * Set the value of the {@link #STATUS} property
     */
    public MonitoringLocation setStatus(Integer status) {
        set(STATUS, status);
        return this;
    }

    /**
     * @return the value of the {@link #ENABLED} property
     */
    public Boolean isEnabled() {
        return get(ENABLED);
    }

    /**
     * Set the value of the {@link #ENABLED} property
     */
    public MonitoringLocation setIsEnabled(Boolean enabled) {
        set(ENABLED, enabled);
        return this;
    }

    @Override
    public MonitoringLocation setId(long id) {
        // Overridden only to return this type, so setters can be chained.
        super.setId(id);
        return this;
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    /**
     * Android's Parcelable contract looks up a public static field with exactly this name.
     */
    public static final Parcelable.Creator<MonitoringLocation> CREATOR = new AbstractModel.ModelCreator<>(MonitoringLocation.class);
}
