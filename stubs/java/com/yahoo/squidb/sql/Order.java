// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.sql;

/** One ORDER BY term, made by {@link Field#asc()} or {@link Field#desc()}. */
public class Order {

    final String sql;

    Order(String sql) {
        this.sql = sql;
    }
}
