// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Something that can be selected, compared and ordered: a column ({@link Property}) or a
 * {@link Function}. Every comparison value becomes a bound parameter, never SQL text.
 */
public abstract class Field<T> {

    /** The result column name: the column name, an alias, or the expression itself. */
    final String name;
    /** The SQL for this field inside an expression, e.g. "mappings.subId" or "COUNT(*)". */
    final String expression;

    Field(String name, String expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    /** The SQL for this field in a select list; aliased when the name differs from the SQL. */
    String selectSql() {
        return expression.equals(name) ? expression : expression + " AS " + name;
    }

    /** Equal to a value, or to another field (column = column) when given a Field. Null means IS NULL. */
    public Criterion eq(Object value) {
        return value == null ? new Criterion(expression + " IS NULL", new ArrayList<>()) : compare("=", value);
    }

    /** Not equal. Null means IS NOT NULL. */
    public Criterion neq(Object value) {
        return value == null ? new Criterion(expression + " IS NOT NULL", new ArrayList<>()) : compare("<>", value);
    }

    public Criterion lt(Object value) {
        return compare("<", value);
    }

    /** Inclusive at both ends. */
    public Criterion between(Object low, Object high) {
        List<Object> args = new ArrayList<>();
        args.add(low);
        args.add(high);
        return new Criterion(expression + " BETWEEN ? AND ?", args);
    }

    /** Matches no row when the collection is empty. */
    public Criterion in(Collection<?> values) {
        return values.isEmpty() ? new Criterion("0", new ArrayList<>()) : list("IN", values);
    }

    /** Matches every row when the collection is empty. */
    public Criterion notIn(Collection<?> values) {
        return values.isEmpty() ? new Criterion("1", new ArrayList<>()) : list("NOT IN", values);
    }

    /** The subquery must name its table with from(). */
    public Criterion in(Query subquery) {
        return subquery("IN", subquery);
    }

    public Criterion notIn(Query subquery) {
        return subquery("NOT IN", subquery);
    }

    public Order asc() {
        return new Order(expression + " ASC");
    }

    public Order desc() {
        return new Order(expression + " DESC");
    }

    private Criterion compare(String operator, Object value) {
        List<Object> args = new ArrayList<>();
        if (value instanceof Field) {
            return new Criterion(expression + " " + operator + " " + ((Field<?>) value).expression, args);
        }
        args.add(value);
        return new Criterion(expression + " " + operator + " ?", args);
    }

    private Criterion list(String operator, Collection<?> values) {
        StringBuilder sql = new StringBuilder(expression).append(' ').append(operator).append(" (");
        List<Object> args = new ArrayList<>();
        for (Object value : values) {
            sql.append(args.isEmpty() ? "?" : ", ?");
            args.add(value);
        }
        return new Criterion(sql.append(')').toString(), args);
    }

    private Criterion subquery(String operator, Query subquery) {
        List<Object> args = new ArrayList<>();
        String sql = expression + " " + operator + " (" + subquery.toSql(null, args) + ")";
        return new Criterion(sql, args);
    }
}
