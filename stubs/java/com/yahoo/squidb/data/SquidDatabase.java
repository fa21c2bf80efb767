// A small stand-in for the squidb library, written for this project (only the members the app calls).
package com.yahoo.squidb.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.yahoo.squidb.data.adapter.SQLiteDatabaseWrapper;
import com.yahoo.squidb.sql.Criterion;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Insert;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.Update;

import java.util.ArrayList;
import java.util.List;

/**
 * A database of model tables over android.database.sqlite. It is opened on first use: a new
 * file gets every table of getTables() and every index of getIndexes(); a file of an older
 * version runs onUpgrade. Every value goes into the SQL as a bound parameter (booleans as 0/1).
 * Models are found by class among getTables().
 */
public abstract class SquidDatabase {

    private static final String TAG = "SquidDatabase";

    private final Context context;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SquidDatabase(Context context) {
        this.context = context;
    }

    /** The database file name. */
    public abstract String getName();

    protected abstract int getVersion();

    protected abstract Table[] getTables();

    protected abstract Index[] getIndexes();

    /** Brings a file from oldVersion to newVersion; returning false aborts the open. */
    protected abstract boolean onUpgrade(SQLiteDatabaseWrapper db, int oldVersion, int newVersion);

    /** Runs on every open, after any create or upgrade. */
    protected void onOpen(SQLiteDatabaseWrapper db) {
    }

    // ---- schema changes, for onUpgrade; each returns false (and logs) on an SQL error ----

    public boolean tryCreateTable(Table table) {
        return tryExecSql(table.createTableSql());
    }

    public boolean tryDropTable(Table table) {
        return tryExecSql("DROP TABLE IF EXISTS " + table.getName());
    }

    public boolean tryAddColumn(Property<?> property) {
        return tryExecSql(property.addColumnSql());
    }

    public boolean tryExecStatement(Insert insert) {
        List<Object> args = new ArrayList<>();
        String sql = insert.toSql(args);
        try (SQLiteStatement statement = compile(sql, args)) {
            statement.executeInsert();
            return true;
        } catch (SQLException e) {
            Log.w(TAG, "Failed: " + sql + ": " + e.getMessage());
            return false;
        }
    }

    // ---- models ----

    /** Inserts a model without a row id (and sets its id), else updates the columns set since. */
    public boolean persist(TableModel model) {
        return model.isSaved() ? updateRow(model) : createNew(model);
    }

    /** Inserts the model as a new row, ignoring any id it has, and sets its new id. */
    public boolean createNew(TableModel model) {
        Table table = tableFor(model.getClass());
        Property.LongProperty idProperty = table.getIdProperty();
        List<Property<?>> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Property<?> property : table.getProperties()) {
            String name = property.getName();
            boolean known = model.setValues.containsKey(name) || model.values.containsKey(name)
                    || model.getDefaultValues().containsKey(name);
            if (property != idProperty && known) {
                columns.add(property);
                values.add(model.get(property));
            }
        }
        Insert insert = Insert.into(table)
                .columns(columns.toArray(new Property<?>[0]))
                .values(values.toArray());
        List<Object> args = new ArrayList<>();
        long id;
        try (SQLiteStatement statement = compile(insert.toSql(args), args)) {
            id = statement.executeInsert();
        }
        if (id == -1) {
            return false;
        }
        model.setId(id);
        model.markSaved();
        return true;
    }

    /** Writes the values set since the last read or save to the model's row. */
    private boolean updateRow(TableModel model) {
        if (model.setValues.isEmpty()) {
            return true;
        }
        Table table = tableFor(model.getClass());
        Update update = Update.table(table).where(table.getIdProperty().eq(model.getId()));
        for (Property<?> property : table.getProperties()) {
            if (model.setValues.containsKey(property.getName())) {
                setColumn(update, property, model.setValues.get(property.getName()));
            }
        }
        if (update(update) == 0) {
            return false;
        }
        model.markSaved();
        return true;
    }

    @SuppressWarnings("unchecked")
    private static void setColumn(Update update, Property<?> property, Object value) {
        update.set((Property<Object>) property, value);
    }

    public <T extends AbstractModel> SquidCursor<T> query(Class<T> modelClass, Query query) {
        Table table = tableFor(modelClass);
        List<Object> args = new ArrayList<>();
        String sql = query.toSql(table, args);
        return new SquidCursor<>(rawQuery(sql, args), query.selectedFields(table));
    }

    /** The row with this id, or null. */
    public <T extends TableModel> T fetch(Class<T> modelClass, long id) {
        return fetchByCriterion(modelClass, tableFor(modelClass).getIdProperty().eq(id));
    }

    /** The first row matching the criterion (all columns), or null. */
    public <T extends TableModel> T fetchByCriterion(Class<T> modelClass, Criterion criterion) {
        Table table = tableFor(modelClass);
        Query query = Query.select().where(criterion);
        List<Object> args = new ArrayList<>();
        String sql = query.toSql(table, args) + " LIMIT 1";
        try (SquidCursor<T> cursor = new SquidCursor<>(rawQuery(sql, args), query.selectedFields(table))) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = AbstractModel.newInstance(modelClass);
            model.readPropertiesFromCursor(cursor);
            return model;
        }
    }

    /** Deletes the row with this id; Class<?> so a PendingItem's getClass() can be passed. */
    public boolean delete(Class<?> modelClass, long id) {
        return deleteWhere(modelClass, tableFor(modelClass).getIdProperty().eq(id)) > 0;
    }

    /** Returns the number of rows deleted. */
    public int deleteWhere(Class<?> modelClass, Criterion where) {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + tableFor(modelClass).getName() + " WHERE " + where.toSql(args);
        return executeUpdateDelete(sql, args);
    }

    public int deleteAll(Class<?> modelClass) {
        return executeUpdateDelete("DELETE FROM " + tableFor(modelClass).getName(), new ArrayList<>());
    }

    /** Returns the number of rows changed. */
    public int update(Update update) {
        List<Object> args = new ArrayList<>();
        String sql = update.toSql(args);
        return executeUpdateDelete(sql, args);
    }

    // ---- transactions (per thread, nestable, as in SQLiteDatabase) ----

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    // ---- internals ----

    private Table tableFor(Class<?> modelClass) {
        for (Table table : getTables()) {
            if (table.getModelClass() == modelClass) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass.getName());
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            if (helper == null) {
                helper = new Helper();
            }
            try {
                database = helper.getWritableDatabase();
            } catch (RuntimeException e) {
                database = null;
                throw e;
            }
        }
        return database;
    }

    private boolean tryExecSql(String sql) {
        try {
            getDatabase().execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.w(TAG, "Failed: " + sql + ": " + e.getMessage());
            return false;
        }
    }

    private int executeUpdateDelete(String sql, List<Object> args) {
        try (SQLiteStatement statement = compile(sql, args)) {
            return statement.executeUpdateDelete();
        }
    }

    private SQLiteStatement compile(String sql, List<Object> args) {
        SQLiteStatement statement = getDatabase().compileStatement(sql);
        bind(statement, args);
        return statement;
    }

    /** A query whose parameters are bound with their own types (rawQuery would bind strings). */
    private Cursor rawQuery(String sql, List<Object> args) {
        return getDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Boolean) {
                program.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(i + 1, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(i + 1, ((Number) value).longValue());
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    /** Opens the file: onConfigure hands the database over first, so onUpgrade can use it. */
    private class Helper extends SQLiteOpenHelper {

        Helper() {
            super(context, getName(), null, getVersion());
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            database = db;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Table table : getTables()) {
                db.execSQL(table.createTableSql());
            }
            for (Index index : getIndexes()) {
                db.execSQL(index.createIndexSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (!SquidDatabase.this.onUpgrade(new SQLiteDatabaseWrapper(db), oldVersion, newVersion)) {
                throw new IllegalStateException("Upgrade from " + oldVersion + " to " + newVersion + " failed");
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            SquidDatabase.this.onOpen(new SQLiteDatabaseWrapper(db));
        }
    }
}
