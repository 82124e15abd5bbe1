/*
 * Stand-in for ActiveAndroid's query.Select (the ORM library is not served): starts a SELECT of whole
 * rows, `new Select().from(X.class).where(...)...execute()`.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
