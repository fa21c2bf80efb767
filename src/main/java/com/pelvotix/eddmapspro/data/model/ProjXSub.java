package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

/**
 * Model for the "projxsub" table: an autoincrement _id plus two nullable integer columns,
 * projectId and subId.
 */
@SuppressWarnings("unused")
public class ProjXSub extends TableModel {

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * Three slots: _id plus two data columns. TABLE keeps this same array, which is filled in a
     * static block below, so a new column needs a larger length and a new assignment there.
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[3];

    /**
     * Must be declared before the properties. Static fields initialize in textual order, and each
     * property is built with TABLE, which would still be null if it came later.
     */
    public static final Table TABLE = new Table(ProjXSub.class, PROPERTIES, "projxsub", null);

    protected static final ContentValues defaultValues = new ContentValues();

    public static final Parcelable.Creator<ProjXSub> CREATOR = new ModelCreator<>(ProjXSub.class);

    public static final Property.IntegerProperty PROJECT_ID = new Property.IntegerProperty(TABLE, "projectId", "DEFAULT NULL");
    public static final Property.IntegerProperty SUB_ID = new Property.IntegerProperty(TABLE, "subId", "DEFAULT NULL");

    /**
     * Declared after the data columns but stored at index 0 of PROPERTIES.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(TABLE, "_id", "PRIMARY KEY AUTOINCREMENT");
    static {
        TABLE.setIdProperty(ID);
    }

    static {
        // Runs after all three properties exist, so no slot of the shared array is left null.
        PROPERTIES[0] = ID;
        PROPERTIES[1] = PROJECT_ID;
        PROPERTIES[2] = SUB_ID;
    }

    static {
        // Mirrors the "DEFAULT NULL" clause of both columns, so the in-memory defaults agree with
        // the schema.
        defaultValues.putNull(PROJECT_ID.getName());
        defaultValues.putNull(SUB_ID.getName());
    }

    // empty constructor to avoid unnecessary allocations - does not initialize any values
    public ProjXSub() {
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
     * Construct a new ProjXSub, reading the initial values from a
     * {@link android.database.Cursor Cursor}
     *
     * @param cursor a cursor pointing to the query result
     */
    public ProjXSub(SquidCursor<ProjXSub> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    /**
     * Construct a new ProjXSub, with optional initial values
     *
     * @param values initial values for the ProjXSub, or null for none
     */
    public ProjXSub(ContentValues values) {
        this(values, PROPERTIES);
    }

    /**
     * Construct a new ProjXSub, with optional initial values
     *
     * @param values initial values for the ProjXSub, or null for none
     * @param valuesPropertiesToOverwrite the properties in the ContentValues to read from as the
     * model's values
     */
    public ProjXSub(ContentValues values, Property<?>... valuesPropertiesToOverwrite) {
        this();
        readPropertiesFromContentValues(values, valuesPropertiesToOverwrite);
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    @Override
    public ProjXSub clone() {
        // The cast relies on the inherited clone returning an instance of this runtime class.
        return (ProjXSub) super.clone();
    }

    /**
     * @return the value of the {@link Property.IntegerProperty} field for this model.
     */
    public Integer getProjectId() {
        return get(PROJECT_ID);
    }

    /**
     * @param projectId The value to set for the {@link Property.IntegerProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public ProjXSub setProjectId(Integer projectId) {
        set(PROJECT_ID, projectId);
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
    public ProjXSub setSubId(Integer subId) {
        set(SUB_ID, subId);
        return this;
    }

    /**
     * @return this object, for chaining methods
     * @see ProjXSub#setId(long)
     */
    @Override
    public ProjXSub setId(long id) {
        super.setId(id);
        return this;
    }

}
