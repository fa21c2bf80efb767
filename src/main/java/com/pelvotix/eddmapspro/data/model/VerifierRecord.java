/*
 * Maps rows of the deprecated verifier_records SQLite table to SquiDB model objects; each row
 * pairs a user id with an object id. The static block builds the two nullable integer columns next
 * to the auto-increment id, lists them in PROPERTIES and sets their model defaults to null.
 * Instances are built from cursors or ContentValues and can be passed as Parcelables.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

@Deprecated
public class VerifierRecord extends TableModel {
    /**
     * Three slots: id, userId and objectId, filled in the static block in that order.
     */
    public static final Property<?>[] PROPERTIES = new Property[3];
    public static final Table TABLE = new Table(VerifierRecord.class, VerifierRecord.PROPERTIES, "verifier_records",
            null);
    /**
     * Initialised before the static block runs, so setIdProperty can register it.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(VerifierRecord.TABLE, "_id",
            "PRIMARY KEY AUTOINCREMENT");
    public static final Property.IntegerProperty USER_ID;
    public static final Property.IntegerProperty OBJECT_ID;
    protected static final ContentValues defaultValues;
    public static final Parcelable.Creator<VerifierRecord> CREATOR;

    static {
        TABLE.setIdProperty(ID);
        USER_ID = new Property.IntegerProperty(TABLE, "userId", "DEFAULT NULL");
        OBJECT_ID = new Property.IntegerProperty(TABLE, "objectId", "DEFAULT NULL");
        PROPERTIES[0] = ID;
        PROPERTIES[1] = USER_ID;
        PROPERTIES[2] = OBJECT_ID;
        // Both data columns default to null, matching their DEFAULT NULL clauses.
        defaultValues = new ContentValues();
        defaultValues.putNull(USER_ID.getName());
        defaultValues.putNull(OBJECT_ID.getName());
        CREATOR = new AbstractModel.ModelCreator<>(VerifierRecord.class);
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    public VerifierRecord() {}

    /**
     * Reads the cursor's current row into the new record.
     */
    public VerifierRecord(SquidCursor<VerifierRecord> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    public VerifierRecord(ContentValues values) {
        this(values, PROPERTIES);
    }

    public VerifierRecord(ContentValues values, Property<?>... properties) {
        this();
        readPropertiesFromContentValues(values, properties);
    }

    @Override
    public VerifierRecord clone() {
        return (VerifierRecord) super.clone();
    }

    /**
     * Returns a boxed Integer, which is null while the column holds only its null default.
     */
    public Integer getUserId() {
        return get(USER_ID);
    }

    public VerifierRecord setUserId(Integer userId) {
        set(USER_ID, userId);
        return this;
    }

    public Integer getObjectId() {
        return get(OBJECT_ID);
    }

    public VerifierRecord setObjectId(Integer objectId) {
        set(OBJECT_ID, objectId);
        return this;
    }

    /**
     * Overridden to return VerifierRecord for chaining.
     */
    @Override
    public VerifierRecord setId(long id) {
        super.setId(id);
        return this;
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }
}
