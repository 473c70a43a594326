/*
 * Shows a list of invoices in a RecyclerView and keeps that list in step with new data by animated
 * removals, insertions, moves and in-place updates. onBindViewHolder stores the bound item in the
 * shared invoiceData field, then calls the image, status-badge and type-badge helpers, which all
 * read that field. Because of this, those helpers only show the right item when they run inside
 * the same bind call, after the field is set. A SparseBooleanArray of adapter positions records
 * the multi-selection. Selected rows get the accent background and a check badge in place of the
 * document-type icon.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Enums.EnumDocumentStatus;
import com.ixvalio.antecipadosdk.Enums.EnumInputTypes;
import com.ixvalio.antecipadosdk.Interfaces.InvoiceActionsListener;
import com.ixvalio.antecipadosdk.Model.InvoiceData;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Services.CampaignSession;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter para lista de notas
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {
    private static final String TAG = "InvoiceAdapter";
    /**
     * The adapter's own copy of the invoices; it is changed only through addItem, removeItem,
     * moveItem and updateItem, and each of those sends the matching RecyclerView notification.
     */
    private final List<InvoiceData> listInvoice;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Holds selected adapter positions. Only true values are stored, because toggleSelection
     * deletes a key when it is deselected, so size() equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems;
    private InvoiceActionsListener onClickListener;
    /**
     * Holds the item of the bind in progress; it is overwritten on every onBindViewHolder call.
     */
    private InvoiceData invoiceData;
    private Picasso picasso;

    /**
     * Construtor da classe
     *
     * @param context         Context de quem o chamou
     * @param listInvoice     Lista de notas
     */
    public InvoiceAdapter(Context context, List<InvoiceData> listInvoice) {
        super();
        this.mContext = context;

        // Copies the list, so later changes to the caller's list do not alter what the adapter
        // shows until animateTo or applyAndAnimateUpdate is called.
        this.listInvoice = new ArrayList<>(listInvoice);
        this.mLayoutInflater = LayoutInflater.from(context);
        this.selectedItems = new SparseBooleanArray();
        new CampaignSession(mContext);
        setupPicasso();
    }

    private void setupPicasso() {
        picasso = CampaignService.getPicassoAuthenticated(mContext);
    }

    /**
     * Cria um nova view (invocado pelo layout manager)
     *
     * @param parent
     * @param viewType
     * @return O ViewHolder criado
     */
    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cria uma nova view

        View v = mLayoutInflater.inflate(R.layout.antecipado_activity_listinvoices_item, parent, false);
        InvoiceViewHolder vh = new InvoiceViewHolder(v);
        parent.setTag(vh);
        return vh;
    }

    /**
     * Substitui o conteúdo de uma view (invocado pelo layout manager)
     *
     * @param holder   ViewHolder
     * @param position posição no dataset
     */

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final InvoiceViewHolder holder, final int position) {

        // This must be set before the helpers below run, because setBadgeStatus, setBadgeType and
        // setInvoiceDataFor read invoiceData rather than taking the item as a parameter.
        invoiceData = listInvoice.get(position);
        try {
            setImageInvoice(holder, invoiceData.getFilename());
            holder.relativelayoutIteminvoiceInvoices.setVisibility(View.VISIBLE);
            // Activation mirrors the selection set, and both the background choice below and the
            // check badge in setBadgeType read it.
            holder.itemView.setActivated(selectedItems.get(position, false));

            if (holder.itemView.isActivated()) {
                holder.itemView.setBackgroundResource(R.color.accent);
            } else {
                holder.itemView.setBackgroundResource(R.drawable.container_dropshadow);
            }
            // Status must be set before the type badge, because setBadgeStatus decides whether the
            // row shows the store, date and value or only a status message.
            setBadgeStatus(holder);
            setBadgeType(holder);
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "bindViewHolder", e);
            // Any failure while binding drops the row to a placeholder image and hides the content
            // layout and both badges, so a half-filled row is not shown.
            setInvoiceError(holder);
        }
    }

    /**
     * Atualiza a view em caso de erro de carregamento/processamento da nota
     *
     * @param holder  ViewHolder da imagem
     */
    private void setInvoiceError(InvoiceViewHolder holder) {
        holder.imageviewIteminvoiceInvoice.setImageResource(R.drawable.antecipado_no_invoice);
        holder.relativelayoutIteminvoiceInvoices.setVisibility(View.GONE);
        holder.imageviewItemInvoiceBadgeStatus.setVisibility(View.GONE);
        holder.imageviewItemInvoiceBadgeType.setVisibility(View.GONE);
    }

    /**
     * Atualiza as informações da view para o formato de texto apenas (sem dados)
     *
     * @param holder  ViewHolder do texto
     * @param message
     */
    private void setEmptyInvoice(InvoiceViewHolder holder, String message) {
        holder.textviewIteminvoiceStore.setSingleLine(false);
        holder.textviewIteminvoiceStore.setText(message);
        holder.textviewItemInvoiceValue.setText("");
        holder.textviewIteminvoiceDate.setText("");
    }

    /**
     * Atualiza os dados referentes as notas
     *
     * @param holder ViewHolder das informações
     */
    private void setInvoiceDataFor(InvoiceViewHolder holder) {

        try {
            // If the date cannot be formatted as dd/MM/yyyy, the date is cleared and the error is
            // logged. The store and value are still filled in.
            holder.textviewIteminvoiceDate.setText(DateHelper.convertStringFromDate(invoiceData.getDocumentDate(), "dd/MM/yyyy"));
        } catch (Exception e) {
            holder.textviewIteminvoiceDate.setText("");
            ANLog.createLog(ANLog.LogType.ERROR, "invoiceDetails", e.getMessage(), e);
        }
        holder.textviewIteminvoiceStore.setSingleLine(true);
        holder.textviewIteminvoiceStore.setText(invoiceData.getStoreName());
        // String.format uses the device's default locale, so the decimal separator follows it; for
        // example, 12.5 gives "R$ 12.50" or "R$ 12,50".
        holder.textviewItemInvoiceValue.setText(String.format("R$ %.2f", invoiceData.getDocumentValue()));
    }

    /**
     * Atualiza a imagem do status icon,as informações da view e o status
     *
     * @param holder ViewHolder do status icon
     */
    @SuppressLint("SetTextI18n")
    private void setBadgeStatus(InvoiceViewHolder holder) {
        holder.imageviewItemInvoiceBadgeStatus.setVisibility(View.VISIBLE);
        // Gray is kept for OTHER, unknown and null statuses. A null status also skips both text
        // helpers, so the text views keep whatever they held before.
        int documentStatusImage = R.drawable.doc_status_gray;

        if (invoiceData.getDocumentStatus() != null) {
            switch (invoiceData.getDocumentStatus()) {
                case PROCESSING:
                    documentStatusImage = R.drawable.doc_status_yellow;
                    setEmptyInvoice(holder, "EM ANÁLISE");
                    break;
                case QUARANTINE:
                    documentStatusImage = R.drawable.doc_status_orange;
                    setEmptyInvoice(holder, "BLOQUEADA");
                    break;
                case WAITINGPARTNER:
                // WAITINGPARTNER falls through to VERIFIED, so both get the blue badge and full
                // invoice details.
                case VERIFIED:
                    documentStatusImage = R.drawable.doc_status_blue;
                    setInvoiceDataFor(holder);
                    break;
                case PROCESSED:
                    documentStatusImage = R.drawable.doc_status_green;
                    setInvoiceDataFor(holder);
                    break;
                case INVALID:
                    documentStatusImage = R.drawable.doc_status_red;
                    setEmptyInvoice(holder, "DOC. INVÁLIDO");
                    break;
                case OTHER:
                default:
                    // Only an item that is being sent and is not yet online shows "ENVIANDO...";
                    // every other OTHER or unmatched status reads "NÃO ENVIADO".
                    if (invoiceData.isSending() && !invoiceData.isOnline()) {
                        setEmptyInvoice(holder, "ENVIANDO...");
                    } else {
                        setEmptyInvoice(holder, "NÃO ENVIADO");
                    }
                    break;
            }
        }
        holder.imageviewItemInvoiceBadgeStatus.setImageResource(documentStatusImage);
    }

    /**
     * Atualiza a imagem do badge type se apresenta uma nota papel ou nota eletrônica
     *
     * @param holder ViewHolder do doc type
     */
    @SuppressWarnings("deprecation")
    private void setBadgeType(InvoiceViewHolder holder) {
        boolean docTypeIsVisible = true;
        // A selected row always shows the check icon, whatever its document type.
        if (holder.itemView.isActivated()) {
            holder.imageviewItemInvoiceBadgeType.setImageResource(R.drawable.antecipado_tutorial_check);
        } else if (invoiceData.getDocumentType() != null) {
            if (invoiceData.getDocumentType() == EnumInputTypes.RECEIPT) {
                holder.imageviewItemInvoiceBadgeType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_receipt));
            } else if (invoiceData.getDocumentType() == EnumInputTypes.NFE || invoiceData.getDocumentType() == EnumInputTypes.NFCE) {
                holder.imageviewItemInvoiceBadgeType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_electronic));
            } else {
                docTypeIsVisible = false;
            }
        } else {
            docTypeIsVisible = false;
        }
        if (docTypeIsVisible) {
            holder.imageviewItemInvoiceBadgeType.setVisibility(View.VISIBLE);
        } else {
            holder.imageviewItemInvoiceBadgeType.setVisibility(View.GONE);
        }
    }

    /**
     * Carrega a imagem da nota através da biblioteca picasso
     *
     * @param holder   ViewHolder da View
     * @param fileName Nome do arquivo
     */
    private void setImageInvoice(InvoiceViewHolder holder, String fileName) {
        // Uses the authenticated Picasso instance created in the constructor. If loading fails,
        // the no-invoice drawable is shown instead.
        picasso
                .load(CampaignService.getDocumentImageUri(mContext, fileName, true))
                .error(R.drawable.antecipado_no_invoice)
                .into(holder.imageviewIteminvoiceInvoice);
    }

    /**
     * Retorna tamanho do dataset
     *
     * @return dataset size
     */
    @Override
    public int getItemCount() {
        return listInvoice.size();
    }

    /**
     * Atualiza os itens com o mesmo documento do item informado
     *
     * @param item o item atualizado
     */
    public void applyAndAnimateUpdate(InvoiceData item) {

        // Every row whose document id matches is replaced in place and rebound, not only the first
        // match; walking backwards keeps the indices stable.
        for (int i = listInvoice.size() - 1; i >= 0; i--) {
            if (listInvoice.get(i).getDocumentId() == item.getDocumentId()) {
                updateItem(i, item);
            }
        }
    }

    /**
     * The three passes must run in this order: removals first, so additions insert at indices
     * matching the new list, then moves reorder what remains. Example: current [A,B,C], new
     * [C,A,D]; B is removed giving [A,C], D is added at 2 giving [A,C,D], then A moves 0→1 giving
     * [C,A,D].
     */
    public void animateTo(List<InvoiceData> invoices) {
        applyAndAnimateRemovals(invoices);
        applyAndAnimateAdditions(invoices);
        applyAndAnimateMovedItems(invoices);
    }

    private void applyAndAnimateRemovals(List<InvoiceData> newInvoices) {
        // Goes backwards so that removing index i does not shift the indices still to be checked.
        for (int i = listInvoice.size() - 1; i >= 0; i--) {
            final InvoiceData model = listInvoice.get(i);
            // contains relies on InvoiceData.equals to decide which items are the same.
            if (!newInvoices.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<InvoiceData> newInvoices) {
        for (int i = 0, count = newInvoices.size(); i < count; i++) {
            final InvoiceData model = newInvoices.get(i);
            if (!listInvoice.contains(model)) {
                // Inserts at the item's index in the new list. By then every earlier new-list item
                // is already present, so index i never exceeds the list size.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<InvoiceData> newInvoices) {
        for (int toPosition = newInvoices.size() - 1; toPosition >= 0; toPosition--) {
            final InvoiceData model = newInvoices.get(toPosition);
            final int fromPosition = listInvoice.indexOf(model);
            // An index of -1 means the item is absent and is skipped; equal indices need no move.
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private InvoiceData removeItem(int position) {
        final InvoiceData model = listInvoice.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, InvoiceData model) {
        listInvoice.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final InvoiceData model = listInvoice.remove(fromPosition);
        listInvoice.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Replaces the object at the same index and rebinds that row, without a remove or insert
     * animation.
     */
    private void updateItem(int position, InvoiceData model) {
        listInvoice.remove(position);
        listInvoice.add(position, model);
        notifyItemChanged(position);
    }

    public boolean canSelection(int pos) {
        boolean selectItem = false;
        // Rejects RecyclerView.NO_POSITION (-1) and out-of-range positions, for example a click on
        // a row being removed.
        if (pos != RecyclerView.NO_POSITION && pos < listInvoice.size()) {
            // Only items with status OTHER can be selected.
            if (listInvoice.get(pos).getDocumentStatus() == EnumDocumentStatus.OTHER) {
                selectItem = true;
            }
        }
        return selectItem;
    }

    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        // Rebinds only that row, so its activated background and check badge update.
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Rebinds every row, because any of them may have been selected.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps its keys in ascending order, so the positions come back sorted;
        // an empty selection gives an empty list.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Classe usada para herdar de {@link RecyclerView.ViewHolder}
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView textviewIteminvoiceDate;
        private final TextView textviewIteminvoiceStore;
        private final TextView textviewItemInvoiceValue;
        /**
         * View a ser utilizada na lista
         */
        private final ImageView imageviewIteminvoiceInvoice;
        private final ImageView imageviewItemInvoiceBadgeType;
        private final ImageView imageviewItemInvoiceBadgeStatus;
        private final RelativeLayout relativelayoutIteminvoiceInvoices;

        /**
         * Construtor da classe
         *
         * @param view View usada na lista
         */
        private InvoiceViewHolder(View view) {
            super(view);

            imageviewIteminvoiceInvoice = view.findViewById(R.id.imageview_iteminvoice_invoice);
            relativelayoutIteminvoiceInvoices = view.findViewById(R.id.relativelayout_iteminvoice_invoices);
            textviewItemInvoiceValue = view.findViewById(R.id.textview_iteminvoice_value);
            textviewIteminvoiceStore = view.findViewById(R.id.textview_iteminvoice_store);
            textviewIteminvoiceDate = view.findViewById(R.id.textview_iteminvoice_date);
            imageviewItemInvoiceBadgeType = view.findViewById(R.id.imageview_iteminvoice_badgetype);
            imageviewItemInvoiceBadgeStatus = view.findViewById(R.id.imageview_iteminvoice_badgestatus);
        }

        @Override
        public void onClick(final View view) {
            // The listener is optional. getAdapterPosition can be NO_POSITION while a change is
            // pending, which callers can filter with canSelection.
            if (InvoiceAdapter.this.onClickListener != null) {
                InvoiceAdapter.this.onClickListener.onClickInvoiceAction(view, getAdapterPosition());
            }
        }
    }

    /**
     * Associa o listener do clique na lista ao adapter
     *
     * @param listener Instância do listener
     */
    public void setInvoiceActionsListener(InvoiceActionsListener listener) {
        this.onClickListener = listener;
    }
}
