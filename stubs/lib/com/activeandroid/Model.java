/*
 * Stand-in for ActiveAndroid's Model (the ORM library is not served): a row of the table its
 * subclass's @Table names, kept in the platform's SQLite. save() inserts or updates the row from the
 * @Column fields, delete() removes it, and queries read rows back into new instances.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.List;

public abstract class Model implements Serializable {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row the first time, updates it afterwards; returns the row's id. */
    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insertOrThrow(info.tableName, null, info.toContentValues(this));
        } else {
            db.update(info.tableName, info.toContentValues(this), TableInfo.ID_COLUMN + "=?",
                    new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase().delete(info.tableName, TableInfo.ID_COLUMN + "=?",
                new String[]{String.valueOf(mId)});
        mId = null;
    }

    /** The row with this id, read into a new instance, or null. */
    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = TableInfo.of(type);
        List<T> rows = info.query("SELECT * FROM " + info.tableName + " WHERE " + TableInfo.ID_COLUMN + "=?",
                new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }
}
