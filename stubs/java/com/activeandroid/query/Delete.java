// A small replacement for ActiveAndroid, written from this app's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query that deletes rows: new Delete().from(Type.class)...execute()
 */
public class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
