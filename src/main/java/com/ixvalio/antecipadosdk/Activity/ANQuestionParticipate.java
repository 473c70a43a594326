/*
 * Asks the user a campaign's question before letting them take part in it. newIntent stores a
 * Campaign and a CampaignParam as Parcelable extras, keyed by the Params constant names. onCreate
 * builds a confirmation dialog, fills the toolbar and question texts from the campaign, and wires
 * both buttons; the views are already bound through setupView in the base onCreate. On confirm, no
 * selection brings a warning and the negative answer asks for confirmation, closing the screen on
 * "Confirmar". The positive answer shows a loader and passes a FilterUserToCampaignRequest to
 * ANCampaignDetailActivity.setUserToCampaign.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.FilterUserToCampaignRequest;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;

public class ANQuestionParticipate extends ANMasterActivity implements View.OnClickListener {

    private TextView textviewQuestionTitle;
    private RadioGroup radiogroupQuestion;
    private RadioButton radiobuttonQuestionPositive;
    private RadioButton radiobuttonQuestionNegative;
    private Button buttonQuestionConfirm;
    private Button buttonQuestionCancel;
    private AlertDialog confirmDialog;
    /**
     * Set to true on the first positive confirmation; nothing in this class sets it back.
     */
    private Boolean participationRequested = false;

    public static Intent newIntent(Context context , Campaign campaign , CampaignParam param) {
        Intent intent = new Intent(context,ANQuestionParticipate.class);
        // The casts pick the Parcelable overload of putExtra, matching the getParcelableExtra
        // calls that read these extras.
        intent.putExtra(Params.campaign.name(),(Parcelable) campaign);
        intent.putExtra(Params.campaignParams.name(),(Parcelable) param);
        return intent;
    }

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_question);
        this.textviewQuestionTitle = (TextView) findViewById(R.id.textview_question_title);
        this.radiogroupQuestion = (RadioGroup) findViewById(R.id.radiogroup_question);
        this.radiobuttonQuestionPositive = (RadioButton) findViewById(R.id.radiobutton_question_positive);
        this.radiobuttonQuestionNegative = (RadioButton) findViewById(R.id.radiobutton_question_negative);
        this.buttonQuestionConfirm = (Button) findViewById(R.id.button_question_confirm);
        this.buttonQuestionCancel = (Button) findViewById(R.id.button_question_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception during setup, such as a missing campaign extra, is logged and shown as the
        // unknown-error dialog. The screen stays open afterwards.
        try {

            // Built once and shown on each negative answer. "Confirmar" closes the screen;
            // "Voltar" has no listener, so it only dismisses the dialog.
            confirmDialog = createQuestionDialog("Tem certeza?", getString(R.string.message_wronganswer), "Confirmar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, "Voltar", null);

            if (getToolbar() != null){
                Campaign campaign = getIntent().getParcelableExtra(Params.campaign.name());
                getToolbar().setTitle(campaign.getTitle());
                // Without a partner the subtitle is set to an empty string.
                getToolbar().setSubtitle(campaign.getPartner() != null ? campaign.getPartner().getName() : "" );
            }

            loadQuestion();

            buttonQuestionConfirm.setOnClickListener(this);
            buttonQuestionCancel.setOnClickListener(this);

        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "onCreate()", e);
            showErrorUnknown();
        }
    }

    private void loadQuestion() {
        // carrega campaign pelo extra.
        Campaign campaign = getIntent().getParcelableExtra(Params.campaign.name());
        CampaignParam campaignParam = getIntent().getParcelableExtra(Params.campaignParams.name());

        textviewQuestionTitle.setText(campaign.getQuestion());
        radiobuttonQuestionPositive.setText(campaign.getQuestionPositiveAnswer());
        radiobuttonQuestionNegative.setText(campaign.getQuestionNegativeAnswer());
    }

    @Override
    public void onClick(View v) {
        // View does not override equals, so this compares the clicked view by identity with each
        // button.
        if (v.equals(buttonQuestionConfirm))
            validateQuestion();
        else if (v.equals(buttonQuestionCancel))
            finish();
    }

    private void validateQuestion() {
        // RadioGroup returns -1 when no button is checked.
        if (radiogroupQuestion.getCheckedRadioButtonId() == -1) {
            showWarningDialog("Selecione uma das opções listadas");
        } else if (radiogroupQuestion.getCheckedRadioButtonId() == R.id.radiobutton_question_negative) {
            confirmDialog.show();
        } else {
            // Stops repeated taps from sending more than one participation request while the first
            // is in progress.
            if (participationRequested) {
                return;
            }

            participationRequested = true;
            showLoader("Preparando campanha...");
            // carrega campaign pelo extra.
            Campaign campaign = getIntent().getParcelableExtra(Params.campaign.name());
            CampaignParam campaignParam = getIntent().getParcelableExtra(Params.campaignParams.name());

            int idCampaign = campaign.getId();

            FilterUserToCampaignRequest request = new FilterUserToCampaignRequest();
            request.setIdCampaign(idCampaign);
            // The owner key is the digits-only document of the account returned by
            // User.getAccount().
            request.setOwnerKey(User.getAccount().getDocumentOnlyNumbers());
            // This class does not hide the loader or clear participationRequested after this call.
            ANCampaignDetailActivity.setUserToCampaign(this, request, campaign, campaignParam);
        }
    }

    /**
     * Constant names are the intent extra keys, so writer and reader cannot drift apart.
     */
    private enum Params{
        campaign,
        campaignParams
    }

}
