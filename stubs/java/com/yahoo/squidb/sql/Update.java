// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

/** UPDATE table SET column = value, ... [WHERE ...], the values bound as parameters. */
public class Update {

    private final Table table;
    private final List<Property<?>> columns = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private Criterion where;

    private Update(Table table) {
        this.table = table;
    }

    public static Update table(Table table) {
        return new Update(table);
    }

    public <T> Update set(Property<T> column, T value) {
        columns.add(column);
        values.add(value);
        return this;
    }

    /** Replaces the condition; null updates every row. */
    public Update where(Criterion criterion) {
        where = criterion;
        return this;
    }

    /** Returns the SQL and appends its bound values to args: the SET values, then the WHERE ones. */
    public String toSql(List<Object> args) {
        if (columns.isEmpty()) {
            throw new IllegalStateException("Update sets no column");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(table.getName()).append(" SET ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(columns.get(i).getName()).append(" = ?");
        }
        args.addAll(values);
        if (where != null) {
            sql.append(" WHERE ").append(where.toSql(args));
        }
        return sql.toString();
    }
}
