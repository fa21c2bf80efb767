// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.squidb.sql.Field;
import com.yahoo.squidb.sql.Property;

import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * A model's column values, keyed by column name (or alias), each held as the Java type of its
 * property: Integer, Long, Double, Boolean or String (or null).
 * Three layers are looked up in turn by get(): values set since the last save, values read from
 * or written to the database, then getDefaultValues().
 * Transitory values are app-side tags (e.g. "checked") that never reach the database or a Parcel.
 */
public abstract class AbstractModel implements Parcelable, Cloneable {

    // transient: Gson's reflective writer skips them (models are only read from JSON here).
    /** Values as read from or last written to the database. */
    transient HashMap<String, Object> values = new HashMap<>();
    /** Values set since then; persist writes only these for a saved row. */
    transient HashMap<String, Object> setValues = new HashMap<>();
    private transient HashMap<String, Object> transitory = new HashMap<>();

    public abstract ContentValues getDefaultValues();

    protected abstract Parcelable.Creator<? extends AbstractModel> getCreator();

    /** The value set, else the value read, else the default (null when there is none). */
    public <T> T get(Property<T> property) {
        String name = property.getName();
        Object value;
        if (setValues.containsKey(name)) {
            value = setValues.get(name);
        } else if (values.containsKey(name)) {
            value = values.get(name);
        } else {
            value = getDefaultValues().get(name);
        }
        return coerce(property, value);
    }

    public <T> void set(Property<T> property, T value) {
        setValues.put(property.getName(), coerce(property, value));
    }

    /** Replaces this model's values with the selected columns of the cursor's current row. */
    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        values.clear();
        setValues.clear();
        for (Field<?> field : cursor.getFields()) {
            if (field instanceof Property) {
                values.put(field.getName(), cursor.get((Property<?>) field));
            }
        }
    }

    /** Sets each listed property that the ContentValues holds (nulls included). */
    public void readPropertiesFromContentValues(ContentValues contentValues, Property<?>... properties) {
        for (Property<?> property : properties) {
            if (contentValues.containsKey(property.getName())) {
                setValues.put(property.getName(), coerce(property, contentValues.get(property.getName())));
            }
        }
    }

    public void putTransitory(String key, Object value) {
        transitory.put(key, value);
    }

    public Object getTransitory(String key) {
        return transitory.get(key);
    }

    public boolean hasTransitory(String key) {
        return transitory.containsKey(key);
    }

    /** Removes the key; returns whether it was there. */
    public boolean checkAndClearTransitory(String key) {
        boolean had = transitory.containsKey(key);
        transitory.remove(key);
        return had;
    }

    /** A copy with its own value maps (the values themselves are immutable). */
    @Override
    public AbstractModel clone() {
        try {
            AbstractModel copy = (AbstractModel) super.clone();
            copy.values = new HashMap<>(values);
            copy.setValues = new HashMap<>(setValues);
            copy.transitory = new HashMap<>(transitory);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** After a successful write: everything set now matches the database row. */
    void markSaved() {
        values.putAll(setValues);
        setValues.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the read and the set values (not the transitory ones). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(values);
        dest.writeMap(setValues);
    }

    /** The CREATOR of each model: rebuilds the model written by writeToParcel. */
    public static class ModelCreator<T extends AbstractModel> implements Parcelable.Creator<T> {

        private final Class<T> modelClass;

        public ModelCreator(Class<T> modelClass) {
            this.modelClass = modelClass;
        }

        @SuppressWarnings("deprecation") // the typed readMap needs API 33
        @Override
        public T createFromParcel(Parcel source) {
            T model = newInstance(modelClass);
            source.readMap(model.values, modelClass.getClassLoader());
            source.readMap(model.setValues, modelClass.getClassLoader());
            return model;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            return (T[]) Array.newInstance(modelClass, size);
        }
    }

    static <T> T newInstance(Class<T> modelClass) {
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + modelClass.getName(), e);
        }
    }

    /**
     * Converts a value to the property's Java type, e.g. a default given as Integer 0 for a
     * Boolean column or as Integer for a Long one. Booleans count as 1/0; strings are parsed.
     */
    @SuppressWarnings("unchecked")
    static <T> T coerce(Property<T> property, Object value) {
        if (value == null || property instanceof Property.StringProperty) {
            return (T) (value == null ? null : value.toString());
        }
        if (value instanceof Boolean) {
            value = (Boolean) value ? 1L : 0L;
        } else if (value instanceof String) {
            String text = ((String) value).trim();
            if (property instanceof Property.BooleanProperty && !text.matches("-?[0-9.]+")) {
                value = text.equalsIgnoreCase("true") ? 1L : 0L;
            } else {
                value = text.matches("-?[0-9]+") ? (Object) Long.valueOf(text) : Double.valueOf(text);
            }
        }
        Number number = (Number) value;
        if (property instanceof Property.BooleanProperty) {
            return (T) Boolean.valueOf(number.doubleValue() != 0);
        } else if (property instanceof Property.IntegerProperty) {
            return (T) Integer.valueOf(number.intValue());
        } else if (property instanceof Property.LongProperty) {
            return (T) Long.valueOf(number.longValue());
        }
        return (T) Double.valueOf(number.doubleValue());
    }
}
