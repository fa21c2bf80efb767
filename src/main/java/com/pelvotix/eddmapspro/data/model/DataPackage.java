/*
 * Maps one row of the data_packages table to an object through SquiDB. Static Property objects
 * name each column, and the static block wires them into the shared PROPERTIES array and TABLE,
 * marks _id as the key and builds the default values. Instances read and write columns through the
 * inherited get and set, and each setter returns the same object so calls can be chained. The
 * status column holds an integer from the five codes declared at the top and starts at 0, which
 * equals NO_ACTION.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class DataPackage extends TableModel {

    /**
     * Codes kept in the STATUS column. They are not contiguous: AVAILABLE is 99, so a check such
     * as status > PARSING also matches it.
     */
    public static final int NO_ACTION = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int PARSING = 3;
    public static final int AVAILABLE = 99;

    /**
     * Allocated with twelve empty slots before TABLE is built, so TABLE holds this same array and
     * sees the columns once the static block fills it. The length must equal the number of slots
     * assigned there.
     */
    public static final Property<?>[] PROPERTIES = new Property[12];
    public static final Table TABLE = new Table(DataPackage.class, DataPackage.PROPERTIES, "data_packages", null);
    /**
     * Placed after TABLE because static initializers run in textual order; moved above it, the
     * qualified DataPackage.TABLE would still be null here.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(DataPackage.TABLE, "_id",
            "PRIMARY KEY AUTOINCREMENT");
    public static final Property.IntegerProperty PACKAGE_ID;
    public static final Property.StringProperty PACKAGE_NAME;
    public static final Property.BooleanProperty ENABLED;
    public static final Property.LongProperty DOWNLOAD_ID;
    public static final Property.StringProperty DOWNLOAD_URL;
    public static final Property.StringProperty DOWNLOAD_PATH;
    public static final Property.IntegerProperty STATUS;
    public static final Property.IntegerProperty MAPPING_COUNT;
    public static final Property.IntegerProperty REVISIT_COUNT;
    public static final Property.IntegerProperty MAPPING_COUNT_YEAR;
    public static final Property.IntegerProperty REVISIT_COUNT_YEAR;
    /**
     * Fallback values the model reads for columns never set on an instance; one map is shared by
     * all instances.
     */
    protected static final ContentValues defaultValues;
    /**
     * Rebuilds DataPackage objects from a Parcel so instances can be passed between Android
     * components.
     */
    public static final Parcelable.Creator<DataPackage> CREATOR;

    static {
        // Makes _id the column that the inherited getId and setId read and write.
        TABLE.setIdProperty(ID);
        // packageId and packageName are the only columns with no SQL default and no entry in
        // defaultValues.
        PACKAGE_ID = new Property.IntegerProperty(TABLE, "packageId");
        PACKAGE_NAME = new Property.StringProperty(TABLE, "packageName");
        // Each DEFAULT clause becomes part of the column's SQL, and the same values are repeated
        // in defaultValues below so an unsaved instance reads what a fresh row would hold.
        ENABLED = new Property.BooleanProperty(TABLE, "enabled", "DEFAULT 0");
        DOWNLOAD_ID = new Property.LongProperty(TABLE, "downloadId", "DEFAULT NULL");
        DOWNLOAD_URL = new Property.StringProperty(TABLE, "downloadUrl", "DEFAULT NULL");
        DOWNLOAD_PATH = new Property.StringProperty(TABLE, "downloadPath", "DEFAULT NULL");
        STATUS = new Property.IntegerProperty(TABLE, "status", "DEFAULT 0");
        MAPPING_COUNT = new Property.IntegerProperty(TABLE, "mappingCount", "DEFAULT 0");
        REVISIT_COUNT = new Property.IntegerProperty(TABLE, "revisitCount", "DEFAULT 0");
        MAPPING_COUNT_YEAR = new Property.IntegerProperty(TABLE, "mappingCountYear", "DEFAULT 0");
        REVISIT_COUNT_YEAR = new Property.IntegerProperty(TABLE, "revisitCountYear", "DEFAULT 0");
        // One boxed zero reused for every integer default.
        Integer zero = 0;
        // This order fixes the column order wherever PROPERTIES is walked, such as the
        // ContentValues constructor below.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = PACKAGE_ID;
        PROPERTIES[2] = PACKAGE_NAME;
        PROPERTIES[3] = ENABLED;
        PROPERTIES[4] = DOWNLOAD_ID;
        PROPERTIES[5] = DOWNLOAD_URL;
        PROPERTIES[6] = DOWNLOAD_PATH;
        PROPERTIES[7] = STATUS;
        PROPERTIES[8] = MAPPING_COUNT;
        PROPERTIES[9] = REVISIT_COUNT;
        PROPERTIES[10] = MAPPING_COUNT_YEAR;
        PROPERTIES[11] = REVISIT_COUNT_YEAR;
        defaultValues = new ContentValues();
        // Put as a Boolean to match the BooleanProperty; the three download columns get explicit
        // nulls to mirror their DEFAULT NULL clauses.
        defaultValues.put(ENABLED.getName(), Boolean.valueOf(false));
        defaultValues.putNull(DOWNLOAD_ID.getName());
        defaultValues.putNull(DOWNLOAD_URL.getName());
        defaultValues.putNull(DOWNLOAD_PATH.getName());
        defaultValues.put(STATUS.getName(), zero);
        defaultValues.put(MAPPING_COUNT.getName(), zero);
        defaultValues.put(REVISIT_COUNT.getName(), zero);
        defaultValues.put(MAPPING_COUNT_YEAR.getName(), zero);
        defaultValues.put(REVISIT_COUNT_YEAR.getName(), zero);
        CREATOR = new AbstractModel.ModelCreator<>(DataPackage.class);
    }

    public DataPackage() {}

    /**
     * Copies the cursor's current row into a new instance, so the cursor must already sit on a
     * row.
     */
    public DataPackage(SquidCursor<DataPackage> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    /**
     * Reads every column listed in PROPERTIES from the values.
     */
    public DataPackage(ContentValues values) {
        this(values, PROPERTIES);
    }

    /**
     * Reads only the listed columns; any other column falls back to defaultValues when read.
     */
    public DataPackage(ContentValues values, Property<?>... properties) {
        this();
        readPropertiesFromContentValues(values, properties);
    }

    public Integer getPackageId() {
        return get(PACKAGE_ID);
    }

    public DataPackage setPackageId(Integer packageId) {
        set(PACKAGE_ID, packageId);
        return this;
    }

    public String getPackageName() {
        return get(PACKAGE_NAME);
    }

    public DataPackage setPackageName(String packageName) {
        set(PACKAGE_NAME, packageName);
        return this;
    }

    /**
     * Returns a boxed Boolean, so unboxing it into a boolean fails if the stored value is null.
     */
    public Boolean isEnabled() {
        return get(ENABLED);
    }

    public DataPackage setIsEnabled(Boolean isEnabled) {
        set(ENABLED, isEnabled);
        return this;
    }

    public Long getDownloadId() {
        return get(DOWNLOAD_ID);
    }

    public DataPackage setDownloadId(Long downloadId) {
        set(DOWNLOAD_ID, downloadId);
        return this;
    }

    public String getDownloadUrl() {
        return get(DOWNLOAD_URL);
    }

    public DataPackage setDownloadUrl(String downloadUrl) {
        set(DOWNLOAD_URL, downloadUrl);
        return this;
    }

    public String getDownloadPath() {
        return get(DOWNLOAD_PATH);
    }

    public DataPackage setDownloadPath(String downloadPath) {
        set(DOWNLOAD_PATH, downloadPath);
        return this;
    }

    public Integer getStatus() {
        return get(STATUS);
    }

    /**
     * Accepts any integer; nothing here limits it to the five status codes.
     */
    public DataPackage setStatus(Integer status) {
        set(STATUS, status);
        return this;
    }

    public Integer getMappingCount() {
        return get(MAPPING_COUNT);
    }

    public DataPackage setMappingCount(Integer mappingCount) {
        set(MAPPING_COUNT, mappingCount);
        return this;
    }

    public Integer getRevisitCount() {
        return get(REVISIT_COUNT);
    }

    public DataPackage setRevisitCount(Integer revisitCount) {
        set(REVISIT_COUNT, revisitCount);
        return this;
    }

    public Integer getMappingCountYear() {
        return get(MAPPING_COUNT_YEAR);
    }

    public DataPackage setMappingCountYear(Integer mappingCountYear) {
        set(MAPPING_COUNT_YEAR, mappingCountYear);
        return this;
    }

    public Integer getRevisitCountYear() {
        return get(REVISIT_COUNT_YEAR);
    }

    public DataPackage setRevisitCountYear(Integer revisitCountYear) {
        set(REVISIT_COUNT_YEAR, revisitCountYear);
        return this;
    }

    /**
     * Narrows the return type so setting the id chains with the other setters.
     */
    @Override
    public DataPackage setId(long id) {
        super.setId(id);
        return this;
    }

    /**
     * The superclass makes the copy; the cast restores the DataPackage type.
     */
    @Override
    public DataPackage clone() {
        return (DataPackage) super.clone();
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * Returns the shared static map itself, so a change made through it reaches every instance.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

}
