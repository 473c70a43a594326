/*
 * Shows the uploads stored by UploadInvoice and keeps the list in step with upload events from
 * UploadServiceBroadcastReceiver. onCreate deletes old uploads, builds one UploadModel per stored
 * invoice and binds them to UploadAdapter. The receiver then inserts, updates or removes entries
 * by upload id. It is registered in onResume and unregistered in onPause, so events change the
 * list only while the screen is in the foreground. The adapter reports emptiness through onEmpty,
 * which swaps the list for the empty-state text.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.Adapters.UploadAdapter;
import com.ixvalio.antecipadosdk.Background.UploadServiceBroadcastReceiver;
import com.ixvalio.antecipadosdk.Interfaces.ANAdapterChanged;
import com.ixvalio.antecipadosdk.Model.UploadInvoice;
import com.ixvalio.antecipadosdk.Model.UploadModel;
import com.ixvalio.antecipadosdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity com a lista de upload
 */
public class ANUploadActivity extends ANMasterActivity implements ANAdapterChanged {

    /**
     * Views
     */
    private ListView listviewUpload;
    private TextView textviewUploadEmpty;

    /**
     * Lista de upload
     */
    private List<UploadModel> list;

    /**
     * Adapter
     */
    private UploadAdapter adapter;

    /**
     * BroadcastReceiver do Upload
     */
    private final UploadServiceBroadcastReceiver uploadReceiver = new UploadServiceBroadcastReceiver() {

        // Linear search by upload id; returns -1 for a negative id or when no entry matches.
        private int getIndexFromUpload(long id) {

            if (id < 0)
                return -1;

            for (int index = 0; index < list.size(); index++) {

                if (list.get(index).getUpload().getId().equals(id)) {
                    return index;
                }

            }

            return -1;
        }

        @Override
        public void onInserted(long id) {

            super.onInserted(id);

            // Ids of zero or below are ignored, but the adapter is still notified.
            if (id > 0) {

                // An existing entry is removed and a fresh one appended from storage, so a
                // re-inserted upload moves to the end: with ids [5, 7], inserting 5 gives [7, 5].
                final int index = getIndexFromUpload(id);
                if (index >= 0) {
                    list.remove(index);
                }

                UploadInvoice uploadInvoice = UploadInvoice.getFromID(id);
                // If storage has no record for the id, the old entry stays removed and nothing is
                // added.
                if (uploadInvoice != null)
                    list.add(new UploadModel(uploadInvoice));

            }

            adapter.notifyDataSetChanged();

        }

        @Override
        public void onProgress(long id, int progress) {

            super.onProgress(id, progress);

            if (id > 0) {

                final int index = getIndexFromUpload(id);
                if (index >= 0) {
                    // Progress only changes the in-memory model; storage is not read.
                    list.get(index).setProgress(progress);
                }

            }

            adapter.notifyDataSetChanged();

        }

        @Override
        public void onError(long id, String strError) {

            super.onError(id, strError);

            if (id > 0) {

                final int index = getIndexFromUpload(id);
                if (index >= 0) {
                    // The entry's upload is replaced with a fresh copy read from storage.
                    list.get(index).setUpload(UploadInvoice.getFromID(id));
                }

            }

            adapter.notifyDataSetChanged();

        }

        @Override
        public void onCompleted(long id, int sendFileStatusCode, String fileName) {

            super.onCompleted(id, sendFileStatusCode, fileName);

            if (id > 0) {

                final int index = getIndexFromUpload(id);
                if (index >= 0) {
                    // A completed upload leaves the list.
                    list.remove(index);
                }

            }

            adapter.notifyDataSetChanged();

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each registration here is paired with the unregister in onPause.
        uploadReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploadReceiver.unregister(this);
    }

    @Override
    public void setupView() {

        setContentView(R.layout.antecipado_activity_upload);

        listviewUpload = (ListView) findViewById(R.id.listview_upload);
        textviewUploadEmpty = (TextView) findViewById(R.id.textview_upload_empty);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        /**
         * Apaga todos os uploads antigos
         */
        UploadInvoice.deleteAllOldUpload();

        // The list exists before onResume registers the receiver, whose callbacks read it.
        list = new ArrayList<>();

        // This activity is passed as the ANAdapterChanged listener so the adapter can call
        // onEmpty.
        adapter = new UploadAdapter(ANUploadActivity.this, list, this);
        listviewUpload.setAdapter(adapter);

        createUploadList();

    }

    /**
     * Monta os itens do listView
     */
    private void createUploadList() {

        /**
         * Recupera todos os uploads do banco e joga na lista de exibição
         */
        List<UploadInvoice> listInvoice = UploadInvoice.getAll();

        for (UploadInvoice uploadInvoice : listInvoice) {
            list.add(new UploadModel(uploadInvoice));
        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onEmpty(boolean empty) {
        listviewUpload.setVisibility(empty ? View.GONE : View.VISIBLE);
        textviewUploadEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

}
