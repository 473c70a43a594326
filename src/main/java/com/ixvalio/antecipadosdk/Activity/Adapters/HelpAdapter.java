/*
 * Lists help entries with an icon, a title and an optional description. getView reuses or inflates
 * antecipado_activity_help_item, tints the entry's icon with the configured icon colour through
 * ANColor, and fills the texts.
 */
package com.ixvalio.antecipadosdk.Activity.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Model.HelpModel;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANColor;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import java.util.List;

public class HelpAdapter extends ArrayAdapter<HelpModel> {

    /**
     * Taken from the singleton once, when the adapter is built; getConfig returns this field.
     */
    private final AntecipadoConfig config = AntecipadoConfig.getInstance();

    public HelpAdapter(@NonNull Context context, @NonNull List<HelpModel> helpModelList) {
        super(context, 0, helpModelList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View currentItemView = convertView;
        if (currentItemView == null) {
            currentItemView = LayoutInflater.from(getContext()).inflate(R.layout.antecipado_activity_help_item, parent, false);
        }

        HelpModel entry = getItem(position);

        ImageView imageviewHelpIcon = currentItemView.findViewById(R.id.imageview_help_icon);
        TextView textviewHelpTitle = currentItemView.findViewById(R.id.textview_help_title);
        TextView textviewHelpDescription = currentItemView.findViewById(R.id.textview_help_description);

        // Any failure while tinting falls back to the untinted icon resource and is logged, so the
        // row still gets an icon.
        try {
            imageviewHelpIcon.setImageDrawable(ANColor.changeColorIcon(getContext(), entry.getIcon(), getConfig().getIconsColor()));
        } catch (Exception e) {
            imageviewHelpIcon.setImageResource(entry.getIcon());
            ANLog.createLog(ANLog.LogType.ERROR, getClass().getSimpleName(), "getView()", e);
        }

        textviewHelpTitle.setText(entry.getTitle());

        // Hidden when the description is null or empty; a string of only spaces still counts as
        // text here and is shown.
        if(entry.getDescription() != null && !entry.getDescription().isEmpty()) {
            textviewHelpDescription.setVisibility(View.VISIBLE);
            textviewHelpDescription.setText(entry.getDescription());
        }else{
            textviewHelpDescription.setVisibility(View.GONE);
        }
        return currentItemView;
    }

    private AntecipadoConfig getConfig() {
        return config;
    }
}
