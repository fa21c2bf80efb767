/*
 * Maps rows of the subjects SQLite table to objects using SquiDB. The static block creates the
 * nine data columns plus the auto-increment id, places them in PROPERTIES and registers the id.
 * Each instance then holds one row, read and written through typed getters and chainable setters.
 * Rows come from a cursor or from ContentValues, and CREATOR lets a Subject be passed as a
 * Parcelable.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class Subject extends TableModel {
    /**
     * Ten slots: the id followed by the nine data columns, filled in the static block in that
     * order.
     */
    public static final Property<?>[] PROPERTIES = new Property[10];
    public static final Table TABLE = new Table(Subject.class, Subject.PROPERTIES, "subjects", null);
    /**
     * Initialised ahead of the static block, so it is ready when setIdProperty runs.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(Subject.TABLE, "_id",
            "PRIMARY KEY AUTOINCREMENT");
    public static final Property.IntegerProperty SUB_ID;
    public static final Property.StringProperty COMMON_NAME;
    public static final Property.StringProperty SCIENTIFIC_NAME;
    public static final Property.StringProperty THUMBNAIL;
    public static final Property.StringProperty SEARCH_TAGS;
    public static final Property.StringProperty SUBJECT_TYPE;
    public static final Property.LongProperty TIMESTAMP;
    public static final Property.StringProperty PRIORITY;
    public static final Property.StringProperty HOSTS;
    protected static final ContentValues defaultValues;
    public static final Parcelable.Creator<Subject> CREATOR;

    static {
        TABLE.setIdProperty(ID);
        // Unlike the StateList and VerifierRecord columns, these carry no DEFAULT NULL clause, and
        // subId here is an Integer column rather than a Long.
        SUB_ID = new Property.IntegerProperty(TABLE, "subId");
        COMMON_NAME = new Property.StringProperty(TABLE, "commonName");
        SCIENTIFIC_NAME = new Property.StringProperty(TABLE, "scientificName");
        THUMBNAIL = new Property.StringProperty(TABLE, "thumbnail");
        SEARCH_TAGS = new Property.StringProperty(TABLE, "searchTags");
        SUBJECT_TYPE = new Property.StringProperty(TABLE, "subjectType");
        // A long column, read back as a boxed Long by getTimestamp.
        TIMESTAMP = new Property.LongProperty(TABLE, "timestamp");
        PRIORITY = new Property.StringProperty(TABLE, "priority");
        HOSTS = new Property.StringProperty(TABLE, "hosts");
        PROPERTIES[0] = ID;
        PROPERTIES[1] = SUB_ID;
        PROPERTIES[2] = COMMON_NAME;
        PROPERTIES[3] = SCIENTIFIC_NAME;
        PROPERTIES[4] = THUMBNAIL;
        PROPERTIES[5] = SEARCH_TAGS;
        PROPERTIES[6] = SUBJECT_TYPE;
        PROPERTIES[7] = TIMESTAMP;
        PROPERTIES[8] = PRIORITY;
        PROPERTIES[9] = HOSTS;
        // Left empty, so no column has a model-side default, unlike StateList where every data
        // column defaults to null.
        defaultValues = new ContentValues();
        CREATOR = new AbstractModel.ModelCreator<>(Subject.class);
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * Returns the shared, empty static ContentValues.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    public Subject() {}

    /**
     * Reads the cursor's current row into the new model.
     */
    public Subject(SquidCursor<Subject> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    /**
     * Reads all ten properties from values; the varargs constructor reads only the properties
     * listed.
     */
    public Subject(ContentValues values) {
        this(values, PROPERTIES);
    }

    public Subject(ContentValues values, Property<?>... properties) {
        this();
        readPropertiesFromContentValues(values, properties);
    }

    @Override
    public Subject clone() {
        return (Subject) super.clone();
    }

    /**
     * Returns a boxed Integer, so a missing value can come back as null.
     */
    public Integer getSubId() {
        return get(SUB_ID);
    }

    public Subject setSubId(Integer subId) {
        set(SUB_ID, subId);
        return this;
    }

    public String getCommonName() {
        return get(COMMON_NAME);
    }

    public Subject setCommonName(String commonName) {
        set(COMMON_NAME, commonName);
        return this;
    }

    public String getScientificName() {
        return get(SCIENTIFIC_NAME);
    }

    public Subject setScientificName(String scientificName) {
        set(SCIENTIFIC_NAME, scientificName);
        return this;
    }

    public String getThumbnail() {
        return get(THUMBNAIL);
    }

    public Subject setThumbnail(String thumbnail) {
        set(THUMBNAIL, thumbnail);
        return this;
    }

    public String getSearchTags() {
        return get(SEARCH_TAGS);
    }

    public Subject setSearchTags(String searchTags) {
        set(SEARCH_TAGS, searchTags);
        return this;
    }

    public String getSubjectType() {
        return get(SUBJECT_TYPE);
    }

    public Subject setSubjectType(String subjectType) {
        set(SUBJECT_TYPE, subjectType);
        return this;
    }

    public Long getTimestamp() {
        return get(TIMESTAMP);
    }

    public Subject setTimestamp(Long timestamp) {
        set(TIMESTAMP, timestamp);
        return this;
    }

    public String getPriority() {
        return get(PRIORITY);
    }

    public Subject setPriority(String priority) {
        set(PRIORITY, priority);
        return this;
    }

    public String getHosts() {
        return get(HOSTS);
    }

    public Subject setHosts(String hosts) {
        set(HOSTS, hosts);
        return this;
    }

    /**
     * Overridden only to return Subject, so setting the id chains with the setters.
     */
    @Override
    public Subject setId(long id) {
        super.setId(id);
        return this;
    }

    /**
     * Supplies the creator that SquiDB's Parcelable support uses to rebuild Subject instances.
     */
    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }
}
