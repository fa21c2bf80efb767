package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

/**
 * Model for the "projects" table: an autoincrement _id, a nullable integer projectId and a
 * nullable string projectName.
 */
@SuppressWarnings("unused")
public class Project extends TableModel {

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
    public static final Table TABLE = new Table(Project.class, PROPERTIES, "projects", null);

    protected static final ContentValues defaultValues = new ContentValues();

    public static final Parcelable.Creator<Project> CREATOR = new ModelCreator<>(Project.class);

    public static final Property.IntegerProperty PROJECT_ID = new Property.IntegerProperty(TABLE, "projectId", "DEFAULT NULL");
    public static final Property.StringProperty PROJECT_NAME = new Property.StringProperty(TABLE, "projectName", "DEFAULT NULL");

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
        PROPERTIES[2] = PROJECT_NAME;
    }

    static {
        // Mirrors the "DEFAULT NULL" clause of both columns, so the in-memory defaults agree with
        // the schema.
        defaultValues.putNull(PROJECT_ID.getName());
        defaultValues.putNull(PROJECT_NAME.getName());
    }

    // empty constructor to avoid unnecessary allocations - does not initialize any values
    public Project() {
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
     * Construct a new Project, reading the initial values from a
     * {@link android.database.Cursor Cursor}
     *
     * @param cursor a cursor pointing to the query result
     */
    public Project(SquidCursor<Project> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    /**
     * Construct a new Project, with optional initial values
     *
     * @param values initial values for the Project, or null for none
     */
    public Project(ContentValues values) {
        this(values, PROPERTIES);
    }

    /**
     * Construct a new Project, with optional initial values
     *
     * @param values initial values for the Project, or null for none
     * @param valuesPropertiesToOverwrite the properties in the ContentValues to read from as the
     * model's values
     */
    public Project(ContentValues values, Property<?>... valuesPropertiesToOverwrite) {
        this();
        readPropertiesFromContentValues(values, valuesPropertiesToOverwrite);
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }

    @Override
    public Project clone() {
        // The cast relies on the inherited clone returning an instance of this runtime class.
        return (Project) super.clone();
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
    public Project setProjectId(Integer projectId) {
        set(PROJECT_ID, projectId);
        return this;
    }

    /**
     * @return the value of the {@link Property.StringProperty} field for this model.
     */
    public String getProjectName() {
        return get(PROJECT_NAME);
    }

    /**
     * @param projectName The value to set for the {@link Property.StringProperty} field on this model. Can be
     * null (to delete the column's value)
     */
    public Project setProjectName(String projectName) {
        set(PROJECT_NAME, projectName);
        return this;
    }

    /**
     * @return this object, for chaining methods
     * @see Project#setId(long)
     */
    @Override
    public Project setId(long id) {
        super.setId(id);
        return this;
    }

}
