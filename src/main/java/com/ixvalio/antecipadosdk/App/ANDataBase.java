/*
 * Supplies the database configuration for the ActiveAndroid content provider: the three model
 * classes it stores, the file name and the schema version.
 */
package com.ixvalio.antecipadosdk.App;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.Model.UploadInvoice;
import com.ixvalio.antecipadosdk.Model.User;

public class ANDataBase extends ContentProvider {

    /**
     * Version handed to the database configuration; SQLite upgrade handling is driven by this
     * number, so it changes when the stored models change.
     */
    private static final int VERSION_DB = 9;
    private static final String ANTECIPADO_DB = "Antecipado.db";

    @Override
    protected Configuration getConfiguration() {
        Configuration.Builder builder = new Configuration.Builder(getContext());

        builder.addModelClass(User.class);
        builder.addModelClass(InvoiceData.class);
        builder.addModelClass(UploadInvoice.class);

        builder.setDatabaseVersion(VERSION_DB);
        builder.setDatabaseName(ANTECIPADO_DB);

        return builder.create();
    }
}
