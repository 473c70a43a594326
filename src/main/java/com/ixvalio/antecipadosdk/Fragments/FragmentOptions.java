/*
 * Shows an options screen with four buttons. Three of them open the upload manager, help and about
 * screens through FragmentBase's nextIntent. The fourth opens the configured FAQ address in
 * ANWebviewActivity. setupView must bind the buttons before the listeners are attached and before
 * configButton tints the icons.
 */
package com.ixvalio.antecipadosdk.Fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvalio.antecipadosdk.Activity.ANAboutActivity;
import com.ixvalio.antecipadosdk.Activity.ANHelpActivity;
import com.ixvalio.antecipadosdk.Activity.ANUploadActivity;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANColor;
import com.ixvalio.antecipadosdk.Utils.ANWebviewActivity;

public class FragmentOptions extends FragmentBase
        implements Button.OnClickListener {

    private static final String TAG = "FragmentOptions";
    private Button button_options_manager;
    private Button button_options_help;
    private Button button_options_faq;
    private Button button_options_about;

    /**
     * Binds the four buttons; they stay null until this runs, so onCreateView calls it first.
     */
    private void setupView(View view) {
        button_options_manager = (Button) view.findViewById(R.id.button_options_manager);
        button_options_help = (Button) view.findViewById(R.id.button_options_help);
        button_options_faq = (Button) view.findViewById(R.id.button_options_faq);
        button_options_about = (Button) view.findViewById(R.id.button_options_about);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.antecipado_fragment_options, container, false);

        setupView(view);
        button_options_manager.setOnClickListener(this);
        button_options_help.setOnClickListener(this);
        button_options_faq.setOnClickListener(this);
        button_options_about.setOnClickListener(this);

        configButton();

        return view;
    }

    /**
     * Tints each button's icon with the configured icon color and places it on the button's left
     * side.
     */
    private void configButton() {
        Drawable icon;

        icon = ANColor.changeColorIcon(getActivity(),R.drawable.icon_options_upload,getConfig().getIconsColor());
        button_options_manager.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
        icon = ANColor.changeColorIcon(getActivity(),R.drawable.icon_options_help,getConfig().getIconsColor());
        button_options_help.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
        icon = ANColor.changeColorIcon(getActivity(),R.drawable.icon_options_faq,getConfig().getIconsColor());
        button_options_faq.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
        icon = ANColor.changeColorIcon(getActivity(),R.drawable.icon_options_about,getConfig().getIconsColor());
        button_options_about.setCompoundDrawablesWithIntrinsicBounds(icon,null,null,null);
    }

    @Override
    public void onClick(View v) {
        // View does not override equals, so each check matches one bound button by identity.
        if (v.equals(button_options_manager)) {
            showUploadManager();
        } else if (v.equals(button_options_help)) {
            showHelps();
        } else if (v.equals(button_options_faq)) {
            showFAQ();
        } else if (v.equals(button_options_about)) {
            showAbout();
        }
    }

    private void showUploadManager() {
        nextIntent(ANUploadActivity.class);
    }

    private void showHelps() {
        nextIntent(ANHelpActivity.class);
    }

    private void showFAQ() {
        // A null or empty FAQ address shows a warning and opens nothing.
        if (getConfig().getFAQUri() == null || getConfig().getFAQUri().isEmpty()) {
            showWarningDialog("URL não definida.");
            return;
        }
        Intent intent = new Intent(getActivity(), ANWebviewActivity.class);
        // This extra key must match the one ANWebviewActivity reads for its URL.
        intent.putExtra("com.ixvalio.antecipadosdk.utils.ANWebviewActivity.URL", getConfig().getFAQUri());
        startActivity(intent);
    }

    private void showAbout() {
        nextIntent(ANAboutActivity.class);
    }
}
