// A small replacement for ActiveAndroid, written from this app's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query that reads rows: new Select().from(Type.class)...
 */
public class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
