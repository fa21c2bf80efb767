// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE (or ON) condition: SQL text with "?" placeholders plus the values bound to them, in
 * the order the placeholders appear.
 */
public class Criterion {

    private final String sql;
    private final List<Object> args;

    Criterion(String sql, List<Object> args) {
        this.sql = sql;
        this.args = args;
    }

    public Criterion and(Criterion other) {
        return combine("AND", other);
    }

    public Criterion or(Criterion other) {
        return combine("OR", other);
    }

    /** Returns the SQL and appends its bound values to args. */
    public String toSql(List<Object> args) {
        args.addAll(this.args);
        return sql;
    }

    private Criterion combine(String operator, Criterion other) {
        List<Object> all = new ArrayList<>(args);
        all.addAll(other.args);
        return new Criterion("(" + sql + " " + operator + " " + other.sql + ")", all);
    }
}
