/*
 * Asks the user to accept a campaign's terms before continuing. newIntent packs the campaign and
 * its parameters as parcelable extras. The screen shows the campaign's own acceptance text as
 * HTML, or a fixed instruction when it has none. Accept returns RESULT_OK only when the checkbox
 * is ticked, and Cancel returns RESULT_CANCELED.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.R;

public class ANAcceptanceQuestionActivity extends ANMasterActivity implements View.OnClickListener {

    public final static int ACCEPTANCE_QUESTION = 9009;
    /**
     * The constant names double as the intent extra keys, shared by newIntent,
     * setupAcceptanceMessage and the caller that reads the result.
     */
    public enum Params {campaign, campaignParams}

    /* Campaing */
    private TextView acceptanceMessage;
    private CheckBox checkBoxConfirm;
    private Button buttonAccept;
    private Button buttonCancel;

    public static Intent newIntent(Activity activity, Campaign campaign, CampaignParam params) {

        Intent intent = new Intent(activity, ANAcceptanceQuestionActivity.class);
        // These casts require Campaign and CampaignParam to implement Parcelable, otherwise they
        // throw ClassCastException here.
        intent.putExtra(Params.campaign.name(), (Parcelable) campaign);
        intent.putExtra(Params.campaignParams.name(), (Parcelable) params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAcceptanceMessage();
    }

    private void setupAcceptanceMessage() {

        // The campaign extra must be present: without it getParcelableExtra returns null and the
        // next line throws.
        Campaign campaign = getIntent().getParcelableExtra(Params.campaign.name());
        String questionAcceptance = campaign.getQuestionAcceptance();

        // A null acceptance text falls back to the fixed instruction. Any other value, even an
        // empty one, is rendered as HTML.
        if (questionAcceptance == null) {

            acceptanceMessage.setText("Marque em \"Li e Aceito os termos da campanha\" e toque em Aceito");

        } else {

            acceptanceMessage.setText(Html.fromHtml(questionAcceptance));
        }
    }

    @Override
    public void setupView() {

        setContentView(R.layout.antecipado_activity_acceptance_question);

        acceptanceMessage = (TextView) findViewById(R.id.textview_acceptance_message);
        checkBoxConfirm = (CheckBox) findViewById(R.id.checkbox_acceptance_terms);
        buttonAccept = (Button) findViewById(R.id.button_acceptance_participate);
        buttonCancel = (Button) findViewById(R.id.button_acceptance_cancel);

        setupListeners();
    }

    private void setupListeners() {

        buttonAccept.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view.equals(buttonAccept)) {

            confirmAcceptance();

        } else if (view.equals(buttonCancel)) {

            dismissAcceptance();
        }
    }

    private void dismissAcceptance() {

        setResult(RESULT_CANCELED);
        finish();
    }

    private void confirmAcceptance() {

        if (validateCheckBox()) {

            // Returning the launching intent hands both extras, the campaign and its parameters,
            // back to the caller inside the result data.
            setResult(RESULT_OK, getIntent());
            finish();
        } else {

            // An unticked box keeps the screen open with an alert and sets no result.
            AlertHelper.show(this, "Termos da campanha", "Você precisa ler e aceitar os termos da campanha para continuar.", "Entendi", null);
        }
    }

    private boolean validateCheckBox() {

        return checkBoxConfirm.isChecked();
    }
}
