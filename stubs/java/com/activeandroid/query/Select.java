/*
 * Replacement for ActiveAndroid's query builder (com.activeandroid.query), which no registry
 * serves: SELECT * FROM a Model's table, with a WHERE whose values are bound, and an ORDER BY.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> modelClass) {
        return new From(modelClass);
    }
}
