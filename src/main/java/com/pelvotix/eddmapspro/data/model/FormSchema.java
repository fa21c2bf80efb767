/*
 * Maps one row of the forms table to an object through SquiDB, keeping a form id string and a form
 * string next to the _id key. The static block attaches both columns to TABLE, fills the shared
 * PROPERTIES array and sets both defaults to null. Setters return the same instance so they can be
 * chained, and the constructors build an instance from a cursor row or from ContentValues.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class FormSchema extends TableModel {

    /**
     * Three slots for _id, formId and form; TABLE is built around this array before the static
     * block fills it.
     */
    public static final Property<?>[] PROPERTIES = new Property[3];
    public static final Table TABLE = new Table(FormSchema.class, FormSchema.PROPERTIES, "forms", null);
    public static final Property.LongProperty ID = new Property.LongProperty(FormSchema.TABLE, "_id",
            "PRIMARY KEY AUTOINCREMENT");
    public static final Property.StringProperty FORM_ID;
    public static final Property.StringProperty FORM;
    protected static final ContentValues defaultValues;
    public static final Parcelable.Creator<FormSchema> CREATOR;

    static {
        TABLE.setIdProperty(ID);
        FORM_ID = new Property.StringProperty(TABLE, "formId", "DEFAULT NULL");
        FORM = new Property.StringProperty(TABLE, "form", "DEFAULT NULL");
        PROPERTIES[0] = ID;
        PROPERTIES[1] = FORM_ID;
        PROPERTIES[2] = FORM;
        // Both columns default to null, matching their DEFAULT NULL clauses, so an unset column
        // reads null.
        defaultValues = new ContentValues();
        defaultValues.putNull(FORM_ID.getName());
        defaultValues.putNull(FORM.getName());
        CREATOR = new AbstractModel.ModelCreator<>(FormSchema.class);
    }

    public FormSchema() {}

    /**
     * The cursor must already be positioned on a row.
     */
    public FormSchema(SquidCursor<FormSchema> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    public FormSchema(ContentValues values) {
        this(values, PROPERTIES);
    }

    /**
     * Reads only the given columns; the rest fall back to defaultValues.
     */
    public FormSchema(ContentValues values, Property<?>... properties) {
        this();
        readPropertiesFromContentValues(values, properties);
    }

    public String getFormId() {
        return get(FORM_ID);
    }

    public FormSchema setFormId(String formId) {
        set(FORM_ID, formId);
        return this;
    }

    public String getForm() {
        return get(FORM);
    }

    public FormSchema setForm(String form) {
        set(FORM, form);
        return this;
    }

    @Override
    public FormSchema setId(long id) {
        super.setId(id);
        return this;
    }

    /**
     * The superclass makes the copy; the cast restores the FormSchema type.
     */
    @Override
    public FormSchema clone() {
        return (FormSchema) super.clone();
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * Returns the shared static map itself, so changes reach every instance.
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
