/*
 * Stand-in for ActiveAndroid's ActiveAndroid class (the ORM library is not served): opens the app's
 * SQLite database on the platform's android.database.sqlite and runs its transactions. Tables are
 * made lazily, the first time a model class is saved or queried.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    static final String DATABASE_NAME = "Application.db";

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    /** Opens (or reopens, for a new application instance) the database. */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        createdTables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Creates the table of a model class if this database doesn't have it yet. The SQL runs outside
     * the class lock, so a thread inside a transaction never waits for a thread that waits for it.
     */
    static void ensureTable(TableInfo info) {
        SQLiteDatabase db;
        synchronized (ActiveAndroid.class) {
            if (createdTables.contains(info.type)) {
                return;
            }
            db = getDatabase();
        }
        db.execSQL(info.createTableSql());
        for (String sql : info.createIndexSql()) {
            db.execSQL(sql);
        }
        synchronized (ActiveAndroid.class) {
            createdTables.add(info.type);
        }
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
