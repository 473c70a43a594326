/*
 * Shows upload entries in a ListView row layout, with a title, date, message, progress bar and
 * retry button whose appearance depends on the upload's type: failed, succeeded or still sending.
 * Each bind first resets visibility and message color, because ArrayAdapter recycles row views
 * that may still show another upload's state. The retry button carries its UploadInvoice as a tag,
 * checks connectivity, builds a DocumentUploadRequest from the stored invoice data and starts
 * CampaignUploadService with it. notifyDataSetChanged also reports to an optional listener whether
 * the list is now empty.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Background.CampaignUploadService;
import com.ixvalio.antecipadosdk.Enums.EnumUploadType;
import com.ixvalio.antecipadosdk.Interfaces.ANAdapterChanged;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.DocumentUploadRequest;
import com.ixvalio.antecipadosdk.Model.UploadInvoice;
import com.ixvalio.antecipadosdk.Model.UploadModel;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANNetwork;
import com.ixvalio.antecipadosdk.Utils.ProgressBarAnimation;

import java.text.ParseException;
import java.util.List;

/**
 * Adapter para a lista de uploads
 */
public class UploadAdapter extends ArrayAdapter<UploadModel> {
    private static final String TAG = "UploadAdapter";
    private final ANAdapterChanged adapterChanged;

    /**
     * Construtor da classe
     *
     * @param context         Context de quem o chamou
     * @param arrayList       Lista contendo os value objects de upload
     * @param adapterListener Listener para avisar alterações do adapter
     */
    public UploadAdapter(Context context, List<UploadModel> arrayList, ANAdapterChanged adapterListener) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using an
        // ArrayAdapter resource.
        super(context, 0, arrayList);
        this.adapterChanged = adapterListener;
    }

    /**
     * Notifica alteraçoes do dataset Avisa se a lista está ou não vazia
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (adapterChanged != null) {
            // Reported after every notification, so the listener can switch to an empty state when
            // the last item goes; a count of 0 gives true.
            adapterChanged.onEmpty(getCount() <= 0);
        }
    }

    /**
     * Retorna a row da lista
     *
     * @param position    Posição do item solicitado
     * @param convertView View solicitada (caso nula será criada) pelo padrão Holder
     * @param parent      ViewGroup
     * @return View com os dados preenchidos
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        UploadModel upload = getItem(position);
        UploadHolder holder;
        // Inflates and creates a holder only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.antecipado_activity_upload_item, parent, false);
            holder = new UploadHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UploadHolder) convertView.getTag();
        }
        // The image is always reset to the placeholder; this adapter does not load invoice images.
        holder.imageViewUploadInvoice.setImageResource(R.drawable.antecipado_no_invoice);
        try {
            // If parsing fails, the error is logged and the date text is not updated.
            holder.textViewUploadDate.setText(DateHelper.convertStringFromDate(upload.getUpload().getAtCreated(), "dd/MM/yyyy HH:mm:ss"));
        } catch (ParseException e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "convert date error", e);
        }
        // Returns the row to a neutral state before the branches below. Otherwise a recycled
        // failed row could keep its retry button or error color.
        holder.imageButtonUploadRetry.setVisibility(View.GONE);
        holder.textViewUploadMessage.setVisibility(View.GONE);
        holder.progressBarUpload.setVisibility(View.GONE);
        holder.textViewUploadMessage.setTextColor(convertView.getResources().getColor(R.color.invoice_success));

        // Three cases: failure shows the message in the error color with retry and progress 0;
        // success shows the message with progress 100; anything else shows "Enviando..." with the
        // item's current progress.
        if (upload.getUpload().getTypeUpload() == EnumUploadType.UPLOAD_FAIL) {
            holder.textViewUploadTitle.setText("Falhou");
            holder.textViewUploadMessage.setText(upload.getUpload().getMessage());
            holder.textViewUploadMessage.setVisibility(View.VISIBLE);
            holder.textViewUploadMessage.setTextColor(convertView.getResources().getColor(R.color.invoice_error));
            holder.imageButtonUploadRetry.setVisibility(View.VISIBLE);
            holder.setProgress(0);
        } else if (upload.getUpload().getTypeUpload() == EnumUploadType.UPLOAD_SUCCESS) {
            holder.textViewUploadTitle.setText("Concluído");
            holder.textViewUploadMessage.setText(upload.getUpload().getMessage());
            holder.textViewUploadMessage.setVisibility(View.VISIBLE);
            holder.progressBarUpload.setVisibility(View.VISIBLE);
            holder.setProgress(100);
        } else {
            holder.textViewUploadTitle.setText("Enviando...");
            holder.progressBarUpload.setVisibility(View.VISIBLE);
            holder.setProgress(upload.getProgress());
        }
        // The upload is read back from the tag when the button is clicked, so a fresh listener
        // bound each time still acts on the row's current item.
        holder.imageButtonUploadRetry.setTag(upload.getUpload());
        holder.imageButtonUploadRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection, only an alert is shown and no service is started.
                if (!ANNetwork.isConnected(UploadAdapter.this.getContext())) {
                    AlertHelper.show(UploadAdapter.this.getContext(), "Atenção", UploadAdapter.this.getContext().getString(R.string.networkMessage));
                    return;
                }
                // A missing tag ends the click quietly, before any cast.
                if (view.getTag() == null) return;
                UploadInvoice uploadRetry = (UploadInvoice) view.getTag();
                ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Click retry = " + uploadRetry.getInvoiceData().getId());
                // The request takes the campaign id as a string and is then filled from the same
                // invoice data, so the retry resends that document.
                DocumentUploadRequest request = new DocumentUploadRequest(String.valueOf(uploadRetry.getCampaignID()));
                request.loadFromInvoiceData(uploadRetry.getInvoiceData());
                Intent intent = new Intent(UploadAdapter.this.getContext(), CampaignUploadService.class);
                intent.putExtra(CampaignUploadService.DOCUMENT_UPLOAD, request);
                UploadAdapter.this.getContext().startService(intent);
            }
        });
        return convertView;
    }

    /**
     * Classe auxiliar para caso de existir uma view já inicializada
     */
    class UploadHolder {
        final TextView textViewUploadTitle;
        final TextView textViewUploadDate;
        final TextView textViewUploadMessage;
        final ImageView imageViewUploadInvoice;
        final ImageButton imageButtonUploadRetry;
        final ProgressBar progressBarUpload;
        private final ProgressBarAnimation mProgressAnimation;

        UploadHolder(View view) {
            imageViewUploadInvoice = view.findViewById(R.id.imageview_upload_invoice);
            imageButtonUploadRetry = view.findViewById(R.id.imagebutton_upload_retry);
            textViewUploadTitle = view.findViewById(R.id.textview_upload_title);
            textViewUploadDate = view.findViewById(R.id.textview_upload_date);
            textViewUploadMessage = view.findViewById(R.id.textview_upload_message);
            progressBarUpload = view.findViewById(R.id.progressbar_upload);
            mProgressAnimation = new ProgressBarAnimation(progressBarUpload, 500);
        }

        /**
         * Progress is not set on the bar directly. It goes through the animation created for it,
         * so a change animates from the current value, for example 0 to 100 on success.
         */
        void setProgress(int progress) {
            mProgressAnimation.setProgress(progress);
        }
    }
}
