// A small replacement for ActiveAndroid, written from this app's callers.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table, conditions and order of a Select or Delete. Conditions are joined with AND and their
 * arguments are bound as SQL parameters.
 */
public class From {

    private final TableInfo mTable;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> table, boolean delete) {
        mTable = TableInfo.get(table);
        mDelete = delete;
    }

    public From where(String clause) {
        return where(clause, new Object[0]);
    }

    public From where(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        // Older SQLite has no TRUE/FALSE keywords: "Column = true" becomes "Column = 1".
        clause = clause.replaceAll("(?i)=\\s*true\\b", "= 1").replaceAll("(?i)=\\s*false\\b", "= 0");
        mWhere.append('(').append(clause).append(')');
        for (Object arg : args) {
            mArgs.add(TableInfo.toArg(arg));
        }
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows (never null); for a Delete, deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mDelete) {
            db.delete(quotedTable(), mWhere.length() > 0 ? mWhere.toString() : null, args());
            return Collections.emptyList();
        }
        return query(db, null);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        if (mDelete) {
            execute();
            return null;
        }
        List<T> rows = query(ActiveAndroid.getDatabase(), "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean exists() {
        String sql = "SELECT EXISTS(SELECT 1 FROM " + quotedTable() + whereSql() + ")";
        return DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(), sql, args()) != 0;
    }

    private <T extends Model> List<T> query(SQLiteDatabase db, String limit) {
        String sql = "SELECT * FROM " + quotedTable() + whereSql()
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "")
                + (limit != null ? " LIMIT " + limit : "");
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args());
        try {
            while (cursor.moveToNext()) {
                rows.add(mTable.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private String quotedTable() {
        return "\"" + mTable.getTableName() + "\"";
    }

    private String whereSql() {
        return mWhere.length() > 0 ? " WHERE " + mWhere : "";
    }

    private String[] args() {
        return mArgs.toArray(new String[0]);
    }
}
