/*
 * Part of the ActiveAndroid replacement's query builder (com.activeandroid.query).
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

public class From {

    private final Class<? extends Model> modelClass;
    private String where;
    private String[] arguments;
    private String orderBy;

    From(Class<? extends Model> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * A second call replaces the earlier clause and arguments, whereas ActiveAndroid's From joins
     * its clauses with AND.
     */
    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arguments[i] = args[i] == null ? null : args[i].toString();
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = modelClass.getAnnotation(Table.class).name();
        List<T> result = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().query(table, null, where, arguments, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                result.add((T) TableInfo.load(modelClass, cursor));
            }
        }
        return result;
    }
}
