// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Property;

import java.util.List;

/** A Cursor over the rows of a query that also knows the fields the query selected. */
public class SquidCursor<T extends AbstractModel> extends CursorWrapper {

    private final List<Field<?>> fields;

    SquidCursor(Cursor cursor, List<Field<?>> fields) {
        super(cursor);
        this.fields = fields;
    }

    List<Field<?>> getFields() {
        return fields;
    }

    /**
     * The current row's value of a selected property (found by its column name or alias), as
     * Integer, Long, Double, Boolean (0 is false) or String; null for SQL NULL.
     */
    @SuppressWarnings("unchecked")
    public <P> P get(Property<P> property) {
        int index = getColumnIndexOrThrow(property.getName());
        if (isNull(index)) {
            return null;
        } else if (property instanceof Property.IntegerProperty) {
            return (P) Integer.valueOf(getInt(index));
        } else if (property instanceof Property.LongProperty) {
            return (P) Long.valueOf(getLong(index));
        } else if (property instanceof Property.DoubleProperty) {
            return (P) Double.valueOf(getDouble(index));
        } else if (property instanceof Property.BooleanProperty) {
            return (P) Boolean.valueOf(getLong(index) != 0);
        }
        return (P) getString(index);
    }
}
