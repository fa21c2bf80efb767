// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

/** An index on columns of one table, made by {@link Table#index(String, Property[])}. */
public class Index {

    private final String name;
    private final Table table;
    private final Property<?>[] columns;

    Index(String name, Table table, Property<?>[] columns) {
        this.name = name;
        this.table = table;
        this.columns = columns;
    }

    public String createIndexSql() {
        StringBuilder sql = new StringBuilder("CREATE INDEX IF NOT EXISTS ").append(name)
                .append(" ON ").append(table.getName()).append(" (");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(columns[i].getName());
        }
        return sql.append(')').toString();
    }
}
