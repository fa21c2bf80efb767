// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** INSERT INTO table (columns) VALUES (values), the values bound as parameters. */
public class Insert {

    private final Table table;
    private List<Property<?>> columns = Collections.emptyList();
    private List<Object> values = Collections.emptyList();

    private Insert(Table table) {
        this.table = table;
    }

    public static Insert into(Table table) {
        return new Insert(table);
    }

    public Insert columns(Property<?>... columns) {
        this.columns = Arrays.asList(columns);
        return this;
    }

    public Insert values(Object... values) {
        this.values = Arrays.asList(values);
        return this;
    }

    /** Returns the SQL and appends its bound values to args. No columns inserts a row of defaults. */
    public String toSql(List<Object> args) {
        if (columns.size() != values.size()) {
            throw new IllegalStateException("Insert has " + columns.size() + " columns but "
                    + values.size() + " values");
        }
        if (columns.isEmpty()) {
            return "INSERT INTO " + table.getName() + " DEFAULT VALUES";
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            names.append(i == 0 ? "" : ", ").append(columns.get(i).getName());
            marks.append(i == 0 ? "?" : ", ?");
        }
        args.addAll(values);
        return "INSERT INTO " + table.getName() + " (" + names + ") VALUES (" + marks + ")";
    }
}
