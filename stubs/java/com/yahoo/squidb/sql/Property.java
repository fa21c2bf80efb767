// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

/**
 * A column of a {@link Table}. In SQL it is always qualified with its table name
 * ("mappings.subId"), so the same code works in joins and subqueries; in a select list it is
 * aliased to its plain name, which is the name a cursor reports.
 * Column types: Integer, Long and Boolean are INTEGER (booleans stored as 0/1), Double is REAL,
 * String is TEXT.
 */
public abstract class Property<T> extends Field<T> {

    private final Table table;
    private final String sqlType;
    private final String columnDef;

    Property(Table table, String name, String columnDef, String sqlType) {
        super(name, table.getName() + "." + name);
        this.table = table;
        this.sqlType = sqlType;
        this.columnDef = columnDef;
    }

    /** A property that stands for a function result under an alias (no table). */
    Property(Function<T> function, String alias) {
        super(alias, function.expression);
        this.table = null;
        this.sqlType = null;
        this.columnDef = null;
    }

    /** "name TYPE [columnDef]", as used in CREATE TABLE and ALTER TABLE. */
    String columnDefinition() {
        return name + " " + sqlType + (columnDef == null ? "" : " " + columnDef);
    }

    public String addColumnSql() {
        return "ALTER TABLE " + table.getName() + " ADD COLUMN " + columnDefinition();
    }

    public static class IntegerProperty extends Property<Integer> {
        public IntegerProperty(Table table, String name) {
            this(table, name, null);
        }

        public IntegerProperty(Table table, String name, String columnDef) {
            super(table, name, columnDef, "INTEGER");
        }

        private IntegerProperty(Function<Integer> function, String alias) {
            super(function, alias);
        }

        /** Selects the function as "expression AS alias"; read it back with SquidCursor.get. */
        public static IntegerProperty fromFunction(Function<Integer> function, String alias) {
            return new IntegerProperty(function, alias);
        }
    }

    public static class LongProperty extends Property<Long> {
        public LongProperty(Table table, String name) {
            this(table, name, null);
        }

        public LongProperty(Table table, String name, String columnDef) {
            super(table, name, columnDef, "INTEGER");
        }
    }

    public static class DoubleProperty extends Property<Double> {
        public DoubleProperty(Table table, String name, String columnDef) {
            super(table, name, columnDef, "REAL");
        }
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(Table table, String name) {
            this(table, name, null);
        }

        public StringProperty(Table table, String name, String columnDef) {
            super(table, name, columnDef, "TEXT");
        }
    }

    public static class BooleanProperty extends Property<Boolean> {
        public BooleanProperty(Table table, String name, String columnDef) {
            super(table, name, columnDef, "INTEGER");
        }

        /** Stored value is non-zero (NULL does not match). */
        public Criterion isTrue() {
            return neq(0);
        }

        /** Stored value is 0 (NULL does not match). */
        public Criterion isFalse() {
            return eq(0);
        }
    }
}
