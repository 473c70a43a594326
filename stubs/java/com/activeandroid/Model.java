// A small replacement for ActiveAndroid, written from this app's callers.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

/**
 * A row of the table of its class. The row id lives in the column "Id".
 */
public abstract class Model {

    /** Row id, null until the row is first saved. Set by TableInfo when a row is read. */
    Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row and assigns its id when it has none, otherwise updates the row by id.
     * Referenced models without an id are saved first.
     */
    public final void save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        TableInfo info = TableInfo.get(getClass());
        ContentValues values = info.toValues(this);
        if (mId == null) {
            mId = db.insertOrThrow(info.getTableName(), null, values);
        } else {
            db.update(info.getTableName(), values, TableInfo.ID + " = ?", new String[]{mId.toString()});
        }
    }

    /** Deletes the row by id. The object keeps its id. */
    public final void delete() {
        if (mId == null) {
            return;
        }
        ActiveAndroid.getDatabase().delete(TableInfo.get(getClass()).getTableName(),
                TableInfo.ID + " = ?", new String[]{mId.toString()});
    }

    /** The row of the given id, or null when there is none. */
    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.ID + " = ?", id).executeSingle();
    }

    /** Two models are equal when they are rows of the same table with the same id. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Model) || mId == null) {
            return false;
        }
        Model other = (Model) obj;
        return mId.equals(other.mId)
                && TableInfo.get(getClass()).getTableName().equals(TableInfo.get(other.getClass()).getTableName());
    }

    @Override
    public int hashCode() {
        if (mId == null) {
            return super.hashCode();
        }
        return 31 * TableInfo.get(getClass()).getTableName().hashCode() + mId.hashCode();
    }
}
