// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT statement. Without from(), SquidDatabase.query uses the table of the model class it
 * is given; with no fields, all columns of that table are selected.
 */
public class Query {

    private final boolean distinct;
    private final List<Field<?>> fields;
    private Table from;
    private final List<Table> joinTables = new ArrayList<>();
    private final List<Criterion> joinConditions = new ArrayList<>();
    private Criterion where;
    private final List<Field<?>> groupBy = new ArrayList<>();
    private final List<Order> orderBy = new ArrayList<>();

    private Query(boolean distinct, List<? extends Field<?>> fields) {
        this.distinct = distinct;
        this.fields = new ArrayList<>(fields);
    }

    public static Query select(Field<?>... fields) {
        return new Query(false, Arrays.asList(fields));
    }

    public static Query select(List<? extends Field<?>> fields) {
        return new Query(false, fields);
    }

    public static Query selectDistinct(Field<?>... fields) {
        return new Query(true, Arrays.asList(fields));
    }

    public Query from(Table table) {
        from = table;
        return this;
    }

    public Query innerJoin(Table table, Criterion on) {
        joinTables.add(table);
        joinConditions.add(on);
        return this;
    }

    /** Replaces the condition; null means no WHERE clause. */
    public Query where(Criterion criterion) {
        where = criterion;
        return this;
    }

    /** Appends to the GROUP BY terms. */
    public Query groupBy(Field<?>... fields) {
        groupBy.addAll(Arrays.asList(fields));
        return this;
    }

    /** Appends to the ORDER BY terms. */
    public Query orderBy(Order... orders) {
        orderBy.addAll(Arrays.asList(orders));
        return this;
    }

    /** The selected fields: the given ones, or every column of the table read from. */
    public List<Field<?>> selectedFields(Table defaultTable) {
        return fields.isEmpty() ? Arrays.<Field<?>>asList(table(defaultTable).getProperties()) : fields;
    }

    /** Returns the SQL and appends its bound values to args, in placeholder order. */
    public String toSql(Table defaultTable, List<Object> args) {
        Table table = table(defaultTable);
        StringBuilder sql = new StringBuilder(distinct ? "SELECT DISTINCT " : "SELECT ");
        List<Field<?>> selected = selectedFields(defaultTable);
        for (int i = 0; i < selected.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(selected.get(i).selectSql());
        }
        sql.append(" FROM ").append(table.getName());
        for (int i = 0; i < joinTables.size(); i++) {
            sql.append(" INNER JOIN ").append(joinTables.get(i).getName())
                    .append(" ON ").append(joinConditions.get(i).toSql(args));
        }
        if (where != null) {
            sql.append(" WHERE ").append(where.toSql(args));
        }
        for (int i = 0; i < groupBy.size(); i++) {
            sql.append(i == 0 ? " GROUP BY " : ", ").append(groupBy.get(i).expression);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i).sql);
        }
        return sql.toString();
    }

    private Table table(Table defaultTable) {
        Table table = from != null ? from : defaultTable;
        if (table == null) {
            throw new IllegalStateException("Query has no table: call from() on a subquery");
        }
        return table;
    }
}
