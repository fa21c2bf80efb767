// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.data;

import com.yahoo.squidb.sql.Property;

/** A model stored as a row of a table; the row id is its id property (0 when not yet stored). */
public abstract class TableModel extends AbstractModel {

    public abstract Property.LongProperty getIdProperty();

    public long getId() {
        Long id = get(getIdProperty());
        return id == null ? 0 : id;
    }

    public TableModel setId(long id) {
        set(getIdProperty(), id);
        return this;
    }

    /** True once the model has a row id, i.e. after an insert or when read with its id column. */
    public boolean isSaved() {
        return getId() != 0;
    }
}
