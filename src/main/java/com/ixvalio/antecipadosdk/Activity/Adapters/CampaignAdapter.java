/*
 * Displays campaign cards in a RecyclerView and forwards taps to a CampaignActionsListener.
 * onBindViewHolder stores the current campaign in mCampaign, loads the partner and banner images
 * with Picasso, and fills the texts. It then calls configButtonSend and configRibbon, which read
 * mCampaign and so must run after it is set. Clicks on the send button go to onClickSendAction,
 * while the details button and the rest of the card go to onClickDetailAction. animateTo
 * reconciles the adapter's own copy of the list with a new one through removals, insertions and
 * moves, notifying each change.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Interfaces.CampaignActionsListener;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.CampaignViewHolder> {

    @NonNull private final List<Campaign> listCampaign;
    @NonNull private final Context mContext;
    @NonNull private final LayoutInflater mLayoutInflater;
    /**
     * Optional; until it is set, clicks are ignored.
     */
    private CampaignActionsListener mCampaignActionsListener;
    /**
     * The campaign being bound, shared with configButtonSend and configRibbon; it only has meaning
     * during onBindViewHolder.
     */
    private Campaign mCampaign;

    @SuppressWarnings("ConstantConditions")
    public CampaignAdapter(@NonNull Context context, @NonNull List<Campaign> list) {
        super();
        mContext = context;
        // Copied so that animateTo's edits don't change the caller's list, and the caller's later
        // edits don't reach the adapter except through animateTo.
        listCampaign = new ArrayList<>(list);
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override public CampaignViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.antecipado_fragment_campaign_item, viewGroup, false);
        CampaignViewHolder campaignViewHolder = new CampaignViewHolder(view);
        // Stores the most recently created holder as the parent's tag; each creation replaces it.
        viewGroup.setTag(campaignViewHolder);
        return campaignViewHolder;
    }

    /**
     * Loads the banner, showing the placeholder while it loads and on error. With no positive
     * width or height the image is fitted to the view; otherwise it is resized within the given
     * size and centred inside it.
     */
    private void loadPictureCampaign(ImageView imageView, Uri uri, int width, int height) {
        RequestCreator requestCreator = Picasso.get()
            .load(uri)
                .placeholder(R.drawable.antecipado_placeholder)
                .error(R.drawable.antecipado_placeholder);

        if(width <= 0 && height <= 0) {
            requestCreator.fit();
        }else {
            requestCreator.resize(width, height).centerInside();
        }

        requestCreator.into(imageView);
    }

    /**
     * Same as the banner loader but with the no-photo placeholder; with no positive size it
     * applies no resize or fit, so the image loads at its own size.
     */
    private void loadPicturePartner(ImageView imageView, Uri uri, int width, int height) {
        RequestCreator requestCreator = Picasso.get()
                .load(uri)
                .placeholder(R.drawable.antecipado_no_photo)
                .error(R.drawable.antecipado_no_photo);

        if(width > 0 || height > 0) {
            requestCreator.resize(width, height).centerInside();
        }
        requestCreator.into(imageView);
    }

    @Override public void onBindViewHolder(CampaignViewHolder holder, int position) {
        mCampaign = listCampaign.get(position);

        Uri uriCampaignUrlBanner = mCampaign.getUrlBanner(mContext);
        // Without a partner the URI is null.
        Uri uriPartnerUrlImage = mCampaign.getPartner() != null
                ? Uri.parse(AntecipadoConfig.getUrlForPartnerFile(mContext, mCampaign.getPartner().getImage()))
                : null;

        // Both loaders get 0 by 0, so the banner is fitted to its view and the partner image is
        // not resized.
        loadPicturePartner(holder.imageViewCampaignPicturePartner, uriPartnerUrlImage, 0, 0);
        loadPictureCampaign(holder.imageViewCampaignPictureCampaign, uriCampaignUrlBanner, 0, 0);

        if(mCampaign.getPartner() != null) {
            String partnerCityName = mCampaign.getPartner().getCity() + " - " + mCampaign.getPartner().getState();
            // The distance is appended only when positive, giving "city - state - distance Km".
            if(mCampaign.getDistance() > 0){
                partnerCityName += " - " + mCampaign.getDistance() + " Km";
            }

            holder.textViewCampaignPartnerName.setText(mCampaign.getPartner().getName());
            holder.textViewCampaignPartnerCity.setText(partnerCityName);
        }else {
            // Cleared so a recycled card doesn't show another campaign's partner.
            holder.textViewCampaignPartnerName.setText(null);
            holder.textViewCampaignPartnerCity.setText(null);
        }

        holder.textViewCampaignTitle.setText(mCampaign.getTitle());
        holder.textViewCampaignDateEnd.setText(mCampaign.getEndDateDescription());

        configButtonSend(holder);
        configRibbon(holder);
    }

    /**
     * An ended campaign shows the closed ribbon even when the user took part; the participating
     * ribbon appears only for running campaigns.
     */
    private void configRibbon(CampaignViewHolder holder) {
        if (mCampaign.isEnded()) {
            holder.textViewCampaignRibbon.setText("Encerrada");
            holder.textViewCampaignRibbon.setBackgroundResource(R.color.ribbon_closed);
            holder.textViewCampaignRibbon.setVisibility(View.VISIBLE);

        } else if (mCampaign.isParticipating()) {
            holder.textViewCampaignRibbon.setText("Participando");
            holder.textViewCampaignRibbon.setBackgroundResource(R.color.ribbon_participating);
            holder.textViewCampaignRibbon.setVisibility(View.VISIBLE);

        }else {
            holder.textViewCampaignRibbon.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the button to visible, enabled, opaque and accent-coloured first, because the holder
     * may carry the previous card's state, then applies one of five cases.
     */
    private void configButtonSend(CampaignViewHolder holder) {
        holder.buttonCampaignSend.setBackgroundResource(R.drawable.antecipado_btn_accent);
        holder.buttonCampaignSend.setVisibility(View.VISIBLE);
        holder.buttonCampaignSend.setEnabled(true);
        holder.buttonCampaignSend.setAlpha(1.0f);

        // Ended campaigns are always disabled and half transparent; only those the user did not
        // join also turn gray.
        if (mCampaign.isEnded()) {
            if(mCampaign.isParticipating()) {
                holder.buttonCampaignSend.setText("Participou");
            }else{
                holder.buttonCampaignSend.setText("Encerrada");
                holder.buttonCampaignSend.setBackgroundResource(R.drawable.antecipado_btn_gray);
            }
            holder.buttonCampaignSend.setAlpha(0.5f);
            holder.buttonCampaignSend.setEnabled(false);
        } else {
            if(mCampaign.isParticipating()) {
                // A joined running campaign stays clickable only when it accepts receipts or
                // electronic entries; otherwise the button is disabled.
                if(mCampaign.hasInputTypeReceipt() || mCampaign.hasInputTypeEletronic()) {
                    holder.buttonCampaignSend.setText("Enviar Notas");
                }else {
                    holder.buttonCampaignSend.setText("Participando");
                    holder.buttonCampaignSend.setAlpha(0.5f);
                    holder.buttonCampaignSend.setEnabled(false);
                }
            } else {
                holder.buttonCampaignSend.setText("Participar");
            }
        }
    }

    @Override public int getItemCount() {
        return listCampaign.size();
    }

    public class CampaignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageViewCampaignPicturePartner;
        private final TextView textViewCampaignPartnerName;
        private final TextView textViewCampaignPartnerCity;
        private final TextView textViewCampaignTitle;
        private final ImageView imageViewCampaignPictureCampaign;
        private final TextView textViewCampaignDateEnd;
        private final Button buttonCampaignSend;
        private final Button buttonCampaignDetails;
        private final TextView textViewCampaignRibbon;

        CampaignViewHolder(View view) {
            super(view);
            imageViewCampaignPicturePartner = view.findViewById(R.id.imageview_campaign_picture_partner);
            textViewCampaignPartnerName = view.findViewById(R.id.textview_campaign_partner_name);
            textViewCampaignPartnerCity = view.findViewById(R.id.textview_campaign_partner_city);
            textViewCampaignTitle = view.findViewById(R.id.textview_campaign_title);
            imageViewCampaignPictureCampaign = view.findViewById(R.id.imageview_campaign_picture_campaign);
            textViewCampaignDateEnd = view.findViewById(R.id.textview_campaign_date_end);
            buttonCampaignSend = view.findViewById(R.id.button_campaign_send);
            buttonCampaignDetails = view.findViewById(R.id.button_campaign_details);
            textViewCampaignRibbon = view.findViewById(R.id.textview_campaign_ribbon);

            // The null checks allow a layout without these buttons; a missing button simply gets
            // no listener, and taps on the card still count as detail clicks.
            if(buttonCampaignSend != null) {
                buttonCampaignSend.setOnClickListener(this);
            }

            if(buttonCampaignDetails != null) {
                buttonCampaignDetails.setOnClickListener(this);
            }

            view.setOnClickListener(this);
        }

        @Override public void onClick(View view) {
            if(!listCampaign.isEmpty()){
                int position;
                // The adapter position already follows changes not yet laid out, so it indexes the
                // current list. Positions are -1 when the holder has none, e.g. during removal;
                // such clicks are dropped.
                if(getAdapterPosition() >= 0) {
                    position = getAdapterPosition();
                }else if(getLayoutPosition() >= 0){
                    position = getLayoutPosition();
                }else{
                    return;
                }

                Campaign campaign = listCampaign.get(position);

                if(mCampaignActionsListener == null || campaign == null){
                    return;
                }

                // Only the send button triggers a send action; the details button and the card
                // background both count as detail clicks.
                if(view.equals(buttonCampaignSend)) {
                    mCampaignActionsListener.onClickSendAction(view, campaign);
                }else {
                    mCampaignActionsListener.onClickDetailAction(view, campaign);
                }
            }
        }
    }

    public void setCampaignActionsListener(CampaignActionsListener campaignActionsListener){
        mCampaignActionsListener = campaignActionsListener;
    }

    // Brings the list in line with the given models, notifying removals, insertions and moves
    public void animateTo(List<Campaign> models) {
        // The order matters. After removals every remaining item is in models, so inserting each
        // missing model at its target index never passes the list's end, and the moves then only
        // reorder. Example: going from [A, B, C] to [C, A] removes B to give [A, C], adds nothing,
        // then moves A from 0 to 1 to give [C, A].
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Campaign> newModels) {
        // Runs backwards so removing an item doesn't shift the indexes still to be checked.
        for (int i = listCampaign.size() - 1; i >= 0; i--) {
            final Campaign model = listCampaign.get(i);
            // Membership is decided by Campaign.equals through contains.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Campaign> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Campaign model = newModels.get(i);
            if (!listCampaign.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Campaign> newModels) {
        // Works from the last target index down, moving each model that is found elsewhere;
        // indexOf finds the first equal item.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Campaign model = newModels.get(toPosition);
            final int fromPosition = listCampaign.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    private Campaign removeItem(int position) {
        final Campaign model = listCampaign.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, Campaign model) {
        listCampaign.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        final Campaign model = listCampaign.remove(fromPosition);
        listCampaign.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
