/*
 * Replacement for ActiveAndroid's Model (com.activeandroid), which no registry serves: a row of
 * its class's table, inserted on the first save() and updated on later ones.
 */
package com.activeandroid;

import android.content.ContentValues;

public abstract class Model {

    private Long id;

    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        try {
            ContentValues values = table.values(this);
            if (id == null) {
                id = ActiveAndroid.getDatabase().insert(table.name, null, values);
            } else {
                ActiveAndroid.getDatabase().update(table.name, values, table.idName + " = ?",
                        new String[]{String.valueOf(id)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }
}
