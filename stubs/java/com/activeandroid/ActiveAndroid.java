// A small replacement for ActiveAndroid, written from this app's callers.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the one database shared by all threads, and its transactions.
 */
public final class ActiveAndroid {

    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    /**
     * Opens the database of the configuration, creating its tables. Called by the content provider;
     * a second call closes the database opened before.
     */
    public static synchronized void initialize(Configuration configuration) {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = new DatabaseHelper(configuration);
        sHelper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Creates one table per model class; a new version drops the tables and creates them again. */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private final Configuration mConfiguration;

        DatabaseHelper(Configuration configuration) {
            super(configuration.getContext(), configuration.getDatabaseName(), null,
                    configuration.getDatabaseVersion());
            mConfiguration = configuration;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Class<? extends Model> type : mConfiguration.getModelClasses()) {
                db.execSQL(TableInfo.get(type).getCreateSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (Class<? extends Model> type : mConfiguration.getModelClasses()) {
                db.execSQL("DROP TABLE IF EXISTS \"" + TableInfo.get(type).getTableName() + "\"");
            }
            onCreate(db);
        }
    }
}
