// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

/**
 * An SQL function call usable as a field. To read its value from a cursor, wrap it with
 * {@link Property.IntegerProperty#fromFunction(Function, String)}, which gives it an alias.
 */
public class Function<T> extends Field<T> {

    private Function(String expression) {
        super(expression, expression);
    }

    /** COUNT(*) */
    public static Function<Integer> count() {
        return new Function<>("COUNT(*)");
    }

    /** COUNT(field): counts rows where the field is not null. */
    public static Function<Integer> count(Field<?> field) {
        return new Function<>("COUNT(" + field.expression + ")");
    }

    public static Function<String> lower(Field<String> field) {
        return new Function<>("LOWER(" + field.expression + ")");
    }
}
