/*
 * Part of the ActiveAndroid stand-in (the ORM library is not served): the table of a model class,
 * made from its @Table and @Column annotated fields, and the reflection that writes a model's
 * fields to a row and reads a row back into a new instance.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> cache = new HashMap<Class<?>, TableInfo>();

    final Class<? extends Model> type;
    final String tableName;
    private final List<Field> fields = new ArrayList<Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    /** The table of a model class, made in the database if it isn't there yet. */
    public static TableInfo of(Class<? extends Model> type) {
        TableInfo info;
        synchronized (cache) {
            info = cache.get(type);
            if (info == null) {
                info = new TableInfo(type);
                cache.put(type, info);
            }
        }
        // Each table is made here, on its class's first use; ActiveAndroid creates the tables of
        // all its model classes when the database is first created.
        ActiveAndroid.ensureTable(info);
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (column.nocase()) {
                sql.append(" COLLATE NOCASE");
            }
        }
        return sql.append(')').toString();
    }

    List<String> createIndexSql() {
        List<String> sql = new ArrayList<String>();
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            if (column.index()) {
                sql.add(String.format("CREATE INDEX IF NOT EXISTS index_%s_%s ON %s (%s)",
                        tableName, column.name(), tableName, column.name()));
            }
        }
        return sql;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum()) {
            return "TEXT";
        }
        if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        }
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Short.class || type == short.class || type == Boolean.class
                || type == boolean.class || type == Date.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        // Any other field type, such as byte, char or byte[], throws here; ActiveAndroid stores
        // byte as INTEGER, char as TEXT and byte[] as BLOB.
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }

    ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String name = field.getAnnotation(Column.class).name();
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Model) {
                // A model that was never saved has no row to point at.
                values.put(name, ((Model) value).getId());
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Enum) {
                values.put(name, ((Enum<?>) value).name());
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    <T extends Model> T fromCursor(Cursor cursor) {
        T model;
        try {
            // Each row becomes a new instance, even when an earlier read already gave one for the
            // same id; ActiveAndroid keeps loaded models in a cache and returns the cached
            // instance for an id it has seen.
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            model = (T) constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
        for (Field field : fields) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            if (index < 0) {
                continue;
            }
            Class<?> fieldType = field.getType();
            Object value;
            if (cursor.isNull(index)) {
                if (fieldType.isPrimitive()) {
                    continue;
                }
                value = null;
            } else if (fieldType == String.class) {
                value = cursor.getString(index);
            } else if (fieldType == Boolean.class || fieldType == boolean.class) {
                value = cursor.getLong(index) != 0;
            } else if (fieldType == Integer.class || fieldType == int.class) {
                value = cursor.getInt(index);
            } else if (fieldType == Long.class || fieldType == long.class) {
                value = cursor.getLong(index);
            } else if (fieldType == Short.class || fieldType == short.class) {
                value = cursor.getShort(index);
            } else if (fieldType == Double.class || fieldType == double.class) {
                value = cursor.getDouble(index);
            } else if (fieldType == Float.class || fieldType == float.class) {
                value = cursor.getFloat(index);
            } else if (fieldType == Date.class) {
                value = new Date(cursor.getLong(index));
            } else if (fieldType.isEnum()) {
                value = Enum.valueOf((Class<Enum>) fieldType, cursor.getString(index));
            } else {
                value = Model.load((Class<? extends Model>) fieldType, cursor.getLong(index));
            }
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    /** A query argument as SQLite compares it with the stored column values. */
    static String toSqlArg(Object arg) {
        if (arg instanceof Model) {
            return String.valueOf(((Model) arg).getId());
        }
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        if (arg instanceof Date) {
            return String.valueOf(((Date) arg).getTime());
        }
        return String.valueOf(arg);
    }

    public static String[] toSqlArgs(Object[] args) {
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = toSqlArg(args[i]);
        }
        return result;
    }

    public <T extends Model> List<T> query(String sql, String[] args) {
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                result.add(this.<T>fromCursor(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }
}
