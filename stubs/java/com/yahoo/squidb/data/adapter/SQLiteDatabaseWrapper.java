// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.data.adapter;

import android.database.sqlite.SQLiteDatabase;

/** The database handed to SquidDatabase.onUpgrade and onOpen. */
public class SQLiteDatabaseWrapper {

    private final SQLiteDatabase database;

    public SQLiteDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }
}
