// A small replacement for ActiveAndroid, written from this app's callers.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Database file name, schema version and model classes (one table each).
 */
public class Configuration {

    private final Context mContext;
    private final String mDatabaseName;
    private final int mDatabaseVersion;
    private final List<Class<? extends Model>> mModelClasses;

    private Configuration(Builder builder) {
        mContext = builder.mContext;
        mDatabaseName = builder.mDatabaseName;
        mDatabaseVersion = builder.mDatabaseVersion;
        mModelClasses = new ArrayList<>(builder.mModelClasses);
    }

    public Context getContext() {
        return mContext;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    public List<Class<? extends Model>> getModelClasses() {
        return mModelClasses;
    }

    public static class Builder {

        private final Context mContext;
        /**
         * Fixed defaults only; ActiveAndroid would first read the name and version from the
         * manifest's AA_DB_NAME and AA_DB_VERSION meta-data.
         */
        private String mDatabaseName = "Application.db";
        private int mDatabaseVersion = 1;
        /**
         * Only classes added here get tables, whereas ActiveAndroid scans the app for model
         * classes when none are added.
         */
        private final List<Class<? extends Model>> mModelClasses = new ArrayList<>();

        public Builder(Context context) {
            Context application = context.getApplicationContext();
            mContext = application != null ? application : context;
        }

        public Builder addModelClass(Class<? extends Model> modelClass) {
            mModelClasses.add(modelClass);
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            mDatabaseVersion = databaseVersion;
            return this;
        }

        public Builder setDatabaseName(String databaseName) {
            mDatabaseName = databaseName;
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
