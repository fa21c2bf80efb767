/*
 * Maps rows of the state_lists SQLite table to objects using SquiDB. The static fields describe
 * the table and its six columns. Each instance holds one row's values, read through typed getters
 * and changed through chainable setters. Rows can be built from a cursor or from ContentValues,
 * copied with clone and passed between Android components as Parcelables through CREATOR.
 */
package com.pelvotix.eddmapspro.data.model;

import android.content.ContentValues;
import android.os.Parcelable;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;

public class StateList extends TableModel {
    /**
     * Created empty and filled in the static block after TABLE is built from it; its size must
     * match the six column properties placed in it.
     */
    public static final Property<?>[] PROPERTIES = new Property[6];
    public static final Table TABLE = new Table(StateList.class, StateList.PROPERTIES, "state_lists", null);
    /**
     * Declared with an initializer ahead of the static block, so ID already exists when the block
     * registers it as the table's id property.
     */
    public static final Property.LongProperty ID = new Property.LongProperty(StateList.TABLE, "_id",
            "PRIMARY KEY AUTOINCREMENT");
    public static final Property.LongProperty SUB_ID;
    public static final Property.StringProperty RANK;
    public static final Property.StringProperty STATE;
    public static final Property.StringProperty SCIENTIFIC_NAME;
    public static final Property.StringProperty COMMON_NAME;
    protected static final ContentValues defaultValues;
    public static final Parcelable.Creator<StateList> CREATOR;

    static {
        TABLE.setIdProperty(ID);
        SUB_ID = new Property.LongProperty(TABLE, "subId", "DEFAULT NULL");
        RANK = new Property.StringProperty(TABLE, "rank", "DEFAULT NULL");
        STATE = new Property.StringProperty(TABLE, "state", "DEFAULT NULL");
        SCIENTIFIC_NAME = new Property.StringProperty(TABLE, "scientificName", "DEFAULT NULL");
        COMMON_NAME = new Property.StringProperty(TABLE, "CommonName", "DEFAULT NULL");
        PROPERTIES[0] = ID;
        PROPERTIES[1] = SUB_ID;
        PROPERTIES[2] = RANK;
        PROPERTIES[3] = STATE;
        PROPERTIES[4] = SCIENTIFIC_NAME;
        PROPERTIES[5] = COMMON_NAME;
        // Each non-id column gets a null default, matching the DEFAULT NULL clauses in the column
        // definitions.
        defaultValues = new ContentValues();
        defaultValues.putNull(SUB_ID.getName());
        defaultValues.putNull(RANK.getName());
        defaultValues.putNull(STATE.getName());
        defaultValues.putNull(SCIENTIFIC_NAME.getName());
        defaultValues.putNull(COMMON_NAME.getName());
        CREATOR = new AbstractModel.ModelCreator<>(StateList.class);
    }

    @Override
    public Property.LongProperty getIdProperty() {
        return ID;
    }

    /**
     * Returns the one static ContentValues shared by every instance, so changing it affects them
     * all.
     */
    @Override
    public ContentValues getDefaultValues() {
        return defaultValues;
    }

    public StateList() {}

    /**
     * Reads the row the cursor currently points at into the new model.
     */
    public StateList(SquidCursor<StateList> cursor) {
        this();
        readPropertiesFromCursor(cursor);
    }

    /**
     * Reads all six columns from values; the varargs form reads only the properties listed.
     */
    public StateList(ContentValues values) {
        this(values, PROPERTIES);
    }

    public StateList(ContentValues values, Property<?>... properties) {
        this();
        readPropertiesFromContentValues(values, properties);
    }

    /**
     * Narrows the return type of the inherited clone for callers.
     */
    @Override
    public StateList clone() {
        return (StateList) super.clone();
    }

    public Long getSubId() {
        return get(SUB_ID);
    }

    public StateList setSubId(Long subId) {
        set(SUB_ID, subId);
        return this;
    }

    public String getRank() {
        return get(RANK);
    }

    public StateList setRank(String rank) {
        set(RANK, rank);
        return this;
    }

    public String getState() {
        return get(STATE);
    }

    public StateList setState(String state) {
        set(STATE, state);
        return this;
    }

    public String getScientificName() {
        return get(SCIENTIFIC_NAME);
    }

    public StateList setScientificName(String scientificName) {
        set(SCIENTIFIC_NAME, scientificName);
        return this;
    }

    public String getCommonName() {
        return get(COMMON_NAME);
    }

    public StateList setCommonName(String commonName) {
        set(COMMON_NAME, commonName);
        return this;
    }

    /**
     * Overridden only to return StateList, so the call can be chained with the setters.
     */
    @Override
    public StateList setId(long id) {
        super.setId(id);
        return this;
    }

    @Override
    protected Parcelable.Creator<? extends AbstractModel> getCreator() {
        return CREATOR;
    }
}
