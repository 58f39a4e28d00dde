/*
 * Part of the ActiveAndroid replacement (com.activeandroid): a Model class's table, id column
 * and @Column fields, read from its annotations.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class TableInfo {

    final String name;
    final String idName;
    final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<?> modelClass) {
        Table table = modelClass.getAnnotation(Table.class);
        name = table.name();
        idName = table.id();
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }

    static TableInfo of(Class<?> modelClass) {
        return new TableInfo(modelClass);
    }

    private static String columnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (" + idName
                + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Class<?> type = field.getType();
            // Only int, long and boolean fields become INTEGER columns and every other type
            // becomes TEXT, whereas ActiveAndroid gives floats and doubles REAL columns.
            boolean integer = type == int.class || type == long.class || type == Integer.class || type == Long.class
                    || type == boolean.class || type == Boolean.class;
            sql.append(", ").append(columnName(field)).append(integer ? " INTEGER" : " TEXT");
        }
        return sql.append(")").toString();
    }

    ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value = field.get(model);
            if (value == null) {
                values.putNull(columnName(field));
            } else if (value instanceof Boolean) {
                values.put(columnName(field), (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(columnName(field), ((Number) value).longValue());
            } else {
                values.put(columnName(field), value.toString());
            }
        }
        return values;
    }

    /**
     * A new model of the class, filled from the cursor's current row.
     */
    public static <T extends Model> T load(Class<T> modelClass, Cursor cursor) {
        TableInfo table = of(modelClass);
        try {
            T model = modelClass.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(table.idName)));
            table.read(cursor, model);
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void read(Cursor cursor, Object model) throws IllegalAccessException {
        for (Field field : fields) {
            int index = cursor.getColumnIndex(columnName(field));
            Class<?> type = field.getType();
            if (index < 0 || (cursor.isNull(index) && !type.isPrimitive())) {
                continue;
            }
            if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else {
                // Every other field type is set from the string, so a float or double field throws
                // here, unlike ActiveAndroid, which converts the column to the field's type.
                field.set(model, cursor.getString(index));
            }
        }
    }
}
