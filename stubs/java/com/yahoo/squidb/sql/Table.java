// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.TableModel;

/**
 * A table of one model class. The properties array is kept by reference: the models create the
 * Table while the array is still empty and fill it afterwards in their static initialiser.
 */
public class Table {

    private final Class<? extends TableModel> modelClass;
    private final Property<?>[] properties;
    private final String name;
    private Property.LongProperty idProperty;

    /** databaseName (an attached database) is not supported; the models pass null. */
    public Table(Class<? extends TableModel> modelClass, Property<?>[] properties, String name,
            String databaseName) {
        this.modelClass = modelClass;
        this.properties = properties;
        this.name = name;
    }

    public void setIdProperty(Property.LongProperty idProperty) {
        this.idProperty = idProperty;
    }

    public Index index(String indexName, Property<?>... columns) {
        return new Index(indexName, this, columns);
    }

    public String getName() {
        return name;
    }

    public Class<? extends TableModel> getModelClass() {
        return modelClass;
    }

    public Property<?>[] getProperties() {
        return properties;
    }

    public Property.LongProperty getIdProperty() {
        return idProperty;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        for (int i = 0; i < properties.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(properties[i].columnDefinition());
        }
        return sql.append(')').toString();
    }
}
