/*
 * Shows one campaign received through the launching intent and drives the flow for joining it.
 * onCreate fills the banner, texts and cards, and the campaign's participating, ended and type
 * values decide which buttons and ribbon appear. The static chain verifyParticipate →
 * canParticipateCampaign (server check) → acceptance screen or showQuestionParticipate →
 * setUserToCampaign (server join) → nextIntent is public, so other screens can run it with their
 * own activity. Every such activity is cast to ANMasterActivity for loaders and dialogs. Results
 * of launched screens come back through onActivityResult, and onResume redraws the participation
 * button afterwards.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Activity.Benefits.ANBenefitsActivity;
import com.ixvalio.antecipadosdk.Activity.Benefits.ANCouponsActivity;
import com.ixvalio.antecipadosdk.Activity.Benefits.ANLotteryNumbersActivity;
import com.ixvalio.antecipadosdk.Activity.Camera.ANMultCameraActivity;
import com.ixvalio.antecipadosdk.AntecipadoAccount;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Enums.DocumentTypeEnum;
import com.ixvalio.antecipadosdk.Enums.QuestionAcceptanceWhenEnum;
import com.ixvalio.antecipadosdk.Interfaces.CallbackCanParticipate;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.CanParticipateResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.FilterUserToCampaignRequest;
import com.ixvalio.antecipadosdk.Model.API.CampaignAPI.JoinCampaignResponse;
import com.ixvalio.antecipadosdk.Model.API.CampaignParam;
import com.ixvalio.antecipadosdk.Model.Entity.Campaign;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.Notification.ANNotificationManager;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.CampaignService;
import com.ixvalio.antecipadosdk.Utils.ANColor;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANWebviewActivity;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ANCampaignDetailActivity extends ANMasterActivity implements View.OnClickListener {
  /**
   * Intent extra key for the Parcelable Campaign read in onCreate; the join notification built in
   * setUserToCampaign also uses it to reopen this screen.
   */
  public static final String CAMPAIGN
      = "com.ixvalio.antecipadosdk.Activity.ANCampaignDetailActivity.CAMPAIGN";
  /**
   * Intent extra key for the Parcelable CampaignParam that supplies benefit messages and is passed
   * on to the invoice, camera and question screens.
   */
  public static final String CAMPAIGN_PARAMS
      = "com.ixvalio.antecipadosdk.Activity.ANCampaignDetailActivity.CAMPAIGN_PARAMS";
  private static final int NOTIFICATION_ID = 4321;
  /**
   * Request code for the profile editor opened when the profile is incomplete; an OK result
   * restarts verifyParticipate.
   */
  private static final int REQUEST_EDIT_PROFILE = 1001;
  /**
   * Request code for the question screen started by showQuestionParticipate; an OK result marks
   * the campaign as participating.
   */
  private static final int REQUEST_WILL_PARTICIPATE = 200;
  private static final String TAG = "ANCampaignDetailActivity";
  private static final String TAG_CAN_PARTICIPATE_CAMPAIGN = "canParticipateCampaign()";
  /**
   * Matched as a substring of the campaign type, so a type holding both words shows both benefit
   * buttons.
   */
  private static final String LOTTERY_FLAG = "lottery";
  private static final String COUPONS_FLAG = "coupon";

  private Button buttonCampaignDetailCoupons;
  private Button buttonCampaignDetailRules;
  private Button buttonCampaignDetailInvoices;
  private Button buttonCampaignDetailLotteryNumbers;
  private Button buttonCampaignDetailBenefits;
  private TextView textviewCampaignDetailRibbon;
  private TextView textviewCampaignDetailEndDate;
  private TextView textviewCampaignDetailAuthorization;
  private TextView textviewCampaignDetailWinners;
  private TextView textviewCampaignDetailRules;
  private ImageView imageviewCampaignDetailBanner;
  private CollapsingToolbarLayout collapsingtoolbarlayout;
  private Campaign mCampaign;
  private CampaignParam mCampaignParam;
  private GoogleApiClient client;
  private CardView cardviewCampaignDetailWinners;
  private CardView cardviewCampaignDetailRules;

  /**
   * onCreate reads these views right after super.onCreate returns, so they must be assigned before
   * that point. configIcons runs last because it styles views that are only found here.
   */
  @Override public void setupView() {
    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Inflating Layout");

    this.setContentView(R.layout.antecipado_activity_campaign_detail);

    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Layout inflated. Assigning vars");

    collapsingtoolbarlayout =
        (CollapsingToolbarLayout) this.findViewById(R.id.collapsingtoolbarlayout);
    Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_campaigndetail);
    imageviewCampaignDetailBanner =
        (ImageView) this.findViewById(R.id.imageview_campaigndetail_banner);
    textviewCampaignDetailRibbon = (TextView) this.findViewById(R.id.textview_campaigndetail_ribbon);
    buttonCampaignDetailRules = (Button) this.findViewById(R.id.button_campaigndetail_rules);
    buttonCampaignDetailInvoices = (Button) this.findViewById(R.id.button_campaigndetail_invoices);
    buttonCampaignDetailBenefits = (Button) this.findViewById(R.id.button_campaigndetail_benefits);
    buttonCampaignDetailLotteryNumbers =
        (Button) this.findViewById(R.id.button_campaigndetail_lotterynumbers);
    buttonCampaignDetailCoupons = (Button) this.findViewById(R.id.button_campaigndetail_coupons);
    textviewCampaignDetailEndDate = (TextView) this.findViewById(R.id.textview_campaigndetail_enddate);
    textviewCampaignDetailAuthorization = (TextView)
        this.findViewById(R.id.textview_campaigndetail_authorization);
    cardviewCampaignDetailWinners =
        (CardView) this.findViewById(R.id.cardview_campaigndetail_winners);
    textviewCampaignDetailWinners =
        (TextView) this.findViewById(R.id.textview_campaigndetail_winners);
    cardviewCampaignDetailRules = (CardView) this.findViewById(R.id.cardview_campaigndetail_rules);
    textviewCampaignDetailRules = (TextView) this.findViewById(R.id.textview_campaigndetail_rules);

    this.setSupportActionBar(toolbar);

    configIcons();
  }

  /**
   * onActivityResult runs before onResume, so a participation flag set there is redrawn here: the
   * button switches from "Participar" to the invoice list on return.
   */
  @Override protected void onResume() {
    super.onResume();

    configureParticipation();
  }

  /**
   * Both extras are read inside the try. A missing or malformed campaign raises an exception on
   * its first use (for example getTitle), which is logged and reported through showErrorUnknown
   * instead of crashing.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Creating activity");

    try {
      mCampaign = getIntent().getParcelableExtra(CAMPAIGN);
      mCampaignParam = getIntent().getParcelableExtra(CAMPAIGN_PARAMS);

      // Runs before the toolbar setup. loadImage returns quietly on a null campaign, so the
      // following lines are what fail in that case.
      loadImage(mCampaign);

      if (this.getToolbar() != null) {
        this.getToolbar().setTitle(mCampaign.getTitle());
        this.getToolbar().setSubtitle(mCampaign.getPartner().getName());
      }

      ANLog.createLog(ANLog.LogType.DEBUG, TAG,
          "Setting CollapsingToolbarLayout properties");

      collapsingtoolbarlayout.setTitle(mCampaign.getTitle());
      // A transparent expanded title hides the title while the banner is open; it shows only once
      // the toolbar collapses onto the primary-colour scrim.
      collapsingtoolbarlayout.setExpandedTitleColor(
          getResources().getColor(android.R.color.transparent));
      collapsingtoolbarlayout.setContentDescription(mCampaign.getPartner().getName());
      collapsingtoolbarlayout.setContentScrimResource(R.color.primary);

      // All five buttons share this activity as listener; onClick tells them apart by view
      // identity.
      buttonCampaignDetailRules.setOnClickListener(this);
      buttonCampaignDetailInvoices.setOnClickListener(this);
      buttonCampaignDetailBenefits.setOnClickListener(this);
      buttonCampaignDetailLotteryNumbers.setOnClickListener(this);
      buttonCampaignDetailCoupons.setOnClickListener(this);

      textviewCampaignDetailEndDate.setText(mCampaign.getEndDateDescription());

      setupAuthorization();

      setupWinners();

      setupRules();

      // Must run after mCampaign is set: lottery and coupon buttons appear only for a
      // participating campaign whose type contains the flag.
      setupButtonVisibility(buttonCampaignDetailLotteryNumbers, LOTTERY_FLAG);
      setupButtonVisibility(buttonCampaignDetailCoupons, COUPONS_FLAG);

      // Shows the ribbon according to ended and participating. configureParticipation may hide it
      // again right after, for an open campaign the user has not joined.
      setRibbonStatus(true);

      configureParticipation();

      // The benefits button is hidden after every other setup step. No other line in this screen
      // changes its visibility, though configIcons still styles it.
      buttonCampaignDetailBenefits.setVisibility(View.GONE);
    } catch (Exception ex) {
      ANLog.createLog(ANLog.LogType.ERROR, TAG, "onCreate()", ex);
      this.showErrorUnknown();
    }

    // The client is built outside the try, so onStart and onStop have a client even when the
    // campaign setup failed.
    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Calling G.A.");
    client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
  }

  /**
   * The authorization line is hidden first and shown only for a real number. The literal text
   * "null" counts as absent, like null and empty.
   */
  private void setupAuthorization() {
    textviewCampaignDetailAuthorization.setVisibility(View.GONE);

    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Getting authorization");

    if (mCampaign.getAuthorizationNumber() != null &&
        !"null".equals(mCampaign.getAuthorizationNumber()) &&
        !mCampaign.getAuthorizationNumber().isEmpty()) {

      textviewCampaignDetailAuthorization.setVisibility(View.VISIBLE);
      textviewCampaignDetailAuthorization.setText(
          "Nº de Autorização: " + mCampaign.getAuthorizationNumber());
    }
  }

  /**
   * The winners card follows the same rule as the authorization line. The end description is
   * rendered as HTML through Html.fromHtml.
   */
  private void setupWinners() {
    cardviewCampaignDetailWinners.setVisibility(View.GONE);

    if (mCampaign.getEndDescription() != null &&
        !"null".equals(mCampaign.getEndDescription()) &&
        !mCampaign.getEndDescription().isEmpty()) {

      textviewCampaignDetailWinners.setText(Html.fromHtml(mCampaign.getEndDescription()));
      cardviewCampaignDetailWinners.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The rules card uses the description, while the rules button depends only on the link being
   * non-null and non-empty. That keeps showRulesActivity's no-link error out of normal use.
   */
  private void setupRules() {
    cardviewCampaignDetailRules.setVisibility(View.GONE);

    if (mCampaign.getDescription() != null &&
        !"null".equals(mCampaign.getDescription()) &&
        !mCampaign.getDescription().isEmpty()) {

      textviewCampaignDetailRules.setText(Html.fromHtml(mCampaign.getDescription()));
      cardviewCampaignDetailRules.setVisibility(View.VISIBLE);
    }

    buttonCampaignDetailRules.setVisibility(View.GONE);

    if (mCampaign.getLink() != null && !mCampaign.getLink().isEmpty()) {
      buttonCampaignDetailRules.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The invoices button has two roles, set here by its text, and onClick compares that text to
   * pick the action. Participating: it shows the invoice-list title and appears only when the
   * campaign accepts receipt or electronic input. Not participating and not ended: it becomes the
   * accent "Participar" button. Not participating and ended: neither branch changes it.
   */
  private void configureParticipation() {
    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Testing participation");

    // onResume can call this when onCreate failed to read the campaign, so a null campaign is
    // skipped instead of throwing.
    if (mCampaign == null) return;

    if (mCampaign.isParticipating()) {
      buttonCampaignDetailInvoices.setVisibility(View.GONE);
      buttonCampaignDetailInvoices.setText(R.string.title_activity_anlist_invoices);
      buttonCampaignDetailInvoices.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      buttonCampaignDetailInvoices.setTextColor(
          getResources().getColor(android.R.color.primary_text_light));
      buttonCampaignDetailInvoices.setBackgroundResource(R.drawable.antecipado_btn_white_flat);
      // The invoice icon is re-applied because the "Participar" branch clears the compound
      // drawables, and a later redraw must restore them.
      buttonCampaignDetailInvoices.setCompoundDrawablesWithIntrinsicBounds(ANColor.changeColorIcon(
          this, R.drawable.icon_detail_invoice, getConfig().getIconsColor()), null, null, null);

      if (mCampaign.hasInputTypeReceipt() || mCampaign.hasInputTypeEletronic()) {
        buttonCampaignDetailInvoices.setVisibility(View.VISIBLE);
      }
    } else {
      ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Checking campaign ended");

      if (!mCampaign.isEnded()) {
        // Not needed for the ribbon text: setRibbonStatus(true) already hides the ribbon for an
        // open campaign that is not joined. This only repeats that hiding.
        setRibbonStatus(false);

        buttonCampaignDetailInvoices.setText("Participar");
        buttonCampaignDetailInvoices.setGravity(Gravity.CENTER);
        buttonCampaignDetailInvoices.setTextColor(getResources().getColor(android.R.color.white));
        buttonCampaignDetailInvoices.setBackgroundResource(R.drawable.antecipado_btn_accent);
        buttonCampaignDetailInvoices.setCompoundDrawables(null, null, null, null);

        buttonCampaignDetailInvoices.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Example: type "coupon" while participating shows the coupon button and hides the lottery one.
   * A null type or a campaign not joined hides both.
   */
  private void setupButtonVisibility(Button button, String tag) {
    if (mCampaign.getType() != null && mCampaign.isParticipating()) {
      if (mCampaign.getType().contains(tag)) {
        button.setVisibility(View.VISIBLE);
      } else {
        button.setVisibility(View.GONE);
      }
    } else {
      button.setVisibility(View.GONE);
    }
  }

  /**
   * With visible true, the text depends on ended and participating. Ended shows the closed colour
   * with "Participou" or "Campanha Encerrada". Open and joined shows "Participando". Open and not
   * joined hides the ribbon.
   */
  private void setRibbonStatus(boolean visible) {

    if (visible) {
      textviewCampaignDetailRibbon.setVisibility(View.VISIBLE);

      if (mCampaign.isEnded()) {
        textviewCampaignDetailRibbon.setBackgroundResource(R.color.ribbon_closed);

        if (mCampaign.isParticipating()) {
          textviewCampaignDetailRibbon.setText("Participou");
        } else {
          textviewCampaignDetailRibbon.setText("Campanha Encerrada");
        }
      } else {
        textviewCampaignDetailRibbon.setBackgroundResource(R.color.ribbon_participating);

        if (mCampaign.isParticipating()) {
          textviewCampaignDetailRibbon.setText("Participando");
        } else {
          textviewCampaignDetailRibbon.setVisibility(View.GONE);
        }
      }
    } else {
      this.textviewCampaignDetailRibbon.setVisibility(View.GONE);
    }
  }

  /**
   * Every icon is tinted with the configured icon colour through ANColor.changeColorIcon. Lottery
   * and coupon buttons share the same coupon icon.
   */
  private void configIcons() {
    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Configuring icons");

    buttonCampaignDetailRules.setBackgroundResource(R.drawable.antecipado_btn_white_flat);
    buttonCampaignDetailBenefits.setBackgroundResource(R.drawable.antecipado_btn_white_flat);
    buttonCampaignDetailInvoices.setBackgroundResource(R.drawable.antecipado_btn_white_flat);
    buttonCampaignDetailLotteryNumbers.setBackgroundResource(R.drawable.antecipado_btn_white_flat);
    buttonCampaignDetailCoupons.setBackgroundResource(R.drawable.antecipado_btn_white_flat);

    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Setting bounds");

    buttonCampaignDetailRules.setCompoundDrawablesWithIntrinsicBounds(
        ANColor.changeColorIcon(this, R.drawable.icon_detail_rules, getConfig().getIconsColor()),
        null, null, null);
    buttonCampaignDetailBenefits.setCompoundDrawablesWithIntrinsicBounds(
        ANColor.changeColorIcon(this, R.drawable.icon_detail_benefits, getConfig().getIconsColor()),
        null, null, null);
    buttonCampaignDetailInvoices.setCompoundDrawablesWithIntrinsicBounds(
        ANColor.changeColorIcon(this, R.drawable.icon_detail_invoice, getConfig().getIconsColor()),
        null, null, null);
    buttonCampaignDetailLotteryNumbers.setCompoundDrawablesWithIntrinsicBounds(
        ANColor.changeColorIcon(this, R.drawable.icon_detail_coupon, getConfig().getIconsColor()),
        null, null, null);
    buttonCampaignDetailCoupons.setCompoundDrawablesWithIntrinsicBounds(
        ANColor.changeColorIcon(this, R.drawable.icon_detail_coupon, getConfig().getIconsColor()),
        null, null, null);

    textviewCampaignDetailEndDate.setCompoundDrawablesWithIntrinsicBounds(ANColor.changeColorIcon(
        this, R.drawable.icon_detail_calendar, getConfig().getIconsColor()), null, null, null);
  }

  /**
   * Picasso shows the no-cover drawable while loading and also when the banner URI fails to load.
   */
  private void loadImage(Campaign campaign) {
    if (campaign == null) return;

    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Loading image campaign");
    Uri uri = campaign.getUrlBanner(this);

    Picasso.get()
        .load(uri)
        .placeholder(R.drawable.antecipado_no_cover)
        .error(R.drawable.antecipado_no_cover)
        .into(imageviewCampaignDetailBanner);
  }

  /**
   * View.equals on these buttons is identity. The invoices branch decides by the current button
   * text, which configureParticipation keeps in step with the participation state.
   */
  @Override public void onClick(final View view) {
    if (view.equals(buttonCampaignDetailRules)) {
      showRulesActivity();
    } else if (view.equals(buttonCampaignDetailInvoices)) {
      if (buttonCampaignDetailInvoices.getText()
          .toString()
          .equalsIgnoreCase(getString(R.string.title_activity_anlist_invoices))) {
        showInvoices(this, mCampaign, mCampaignParam);
      } else {
        try {
          final VerifyParticipateParams params =
              new VerifyParticipateParams(this, mCampaign, mCampaignParam);

          verifyParticipate(params);
        } catch (Exception e) {
          ANLog.createLog(ANLog.LogType.ERROR, TAG, "verifyParticipate()", e);
          showErrorUnknown();
        }
      }
    } else if (view.equals(buttonCampaignDetailLotteryNumbers)) {
      showLotteryNumbers();
    } else if (view.equals(buttonCampaignDetailCoupons)) {
      showCoupons();
    }
  }

  /**
   * Static so nextIntent can call it from any screen. The cast means the activity must be an
   * ANMasterActivity when the campaign is archived; archived campaigns get a warning instead of
   * the invoice list.
   */
  private static void showInvoices(Activity activity, Campaign campaign, CampaignParam param) {
    if (campaign.isArchived()) {
      ((ANMasterActivity) activity).showWarningDialog(R.string.campaign_archived_send_invoices);
    } else {
      Intent intent = new Intent(activity, ANListInvoicesActivity.class);
      // The extra keys are written as literals that ANListInvoicesActivity is expected to read.
      intent.putExtra("com.ixvalio.antecipadosdk.Activity.ANListInvoicesActivity.CAMPAIGN",
          (Parcelable) campaign);
      intent.putExtra("com.ixvalio.antecipadosdk.Activity.ANListInvoicesActivity.CAMPAIGN_PARAM",
          (Parcelable) param);

      activity.startActivity(intent);
    }
  }

  /**
   * Archived campaigns only get a warning. Otherwise the benefits screen receives the campaign id,
   * the user's document digits as owner and the coupon-type message from mCampaignParam.
   */
  private void showCoupons() {
    if (mCampaign.isArchived()) {
      this.showWarningDialog(R.string.campaign_archived_show_coupons);
    } else {
      Intent intent = new Intent(this, ANCouponsActivity.class);

      intent.putExtra(ANBenefitsActivity.EXTRA_CAMPAIGN, mCampaign.getId());
      intent.putExtra(ANBenefitsActivity.EXTRA_OWNER, User.getAccount().getDocumentOnlyNumbers());
      intent.putExtra(ANBenefitsActivity.EXTRA_MESSAGE,
          mCampaignParam.getBenefitMessageByType(DocumentTypeEnum.COUPON));

      this.startActivity(intent);
    }
  }

  /**
   * Mirrors showCoupons for lottery numbers, with its own archived warning and the LOTTERY benefit
   * message.
   */
  private void showLotteryNumbers() {
    if (mCampaign.isArchived()) {
      this.showWarningDialog(R.string.campaign_archived_show_lottery_numbers);
    } else {
      Intent intent = new Intent(this, ANLotteryNumbersActivity.class);

      intent.putExtra(ANBenefitsActivity.EXTRA_CAMPAIGN, mCampaign.getId());
      intent.putExtra(ANBenefitsActivity.EXTRA_OWNER, User.getAccount().getDocumentOnlyNumbers());
      intent.putExtra(ANBenefitsActivity.EXTRA_MESSAGE,
          mCampaignParam.getBenefitMessageByType(DocumentTypeEnum.LOTTERY));

      this.startActivity(intent);
    }
  }

  /**
   * Only a null link reaches the error dialog; an empty link opens the web view with an empty URL.
   * setupRules hides the button in both cases.
   */
  private void showRulesActivity() {
    if (mCampaign.getLink() != null) {
      Intent intent = new Intent(this, ANWebviewActivity.class);
      intent.putExtra(ANWebviewActivity.URL, mCampaign.getLink());

      this.startActivity(intent);
    } else {
      this.showErrorDialog("Esta campanha não possui regulamento cadastrado.");
    }
  }

  /**
   * Checks in this order: login, then profile, then the server. A profile that is not valid opens
   * a dialog whose button starts the profile editor for result. This screen's onActivityResult
   * restarts the check on OK. Otherwise a loader is shown, and each callback path below hides it
   * before it acts. Passing true skips canParticipateCampaign's local shortcut, so the server is
   * always asked.
   */
  public static void verifyParticipate(final VerifyParticipateParams params) {
    // AntecipadoAccount.forceLoging decides whether a login is in place; when it returns false the
    // flow stops here with no dialog of its own.
    if (!AntecipadoAccount.forceLoging(params.activity)) return;

    if (!User.isValidProfile()) {
      ((ANMasterActivity) params.activity).createQuestionDialog("Aviso",
          params.activity.getString(R.string.message_incomplete_campaign), "Completar cadastro",
          new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              Intent intent = new Intent(params.activity, ANPersonUpdateActivity.class);
              intent.putExtra(ANPersonUpdateActivity.ACTION_NEW, false);
              params.activity.startActivityForResult(intent, REQUEST_EDIT_PROFILE);
            }
          }).show();
      return;
    }

    ((ANMasterActivity) params.activity).showLoader("Validando participação...");

    canParticipateCampaign(params.activity, params.campaign, true,
        new CallbackCanParticipate() {
          // Reached when the server allows the user and the campaign is already joined. Only
          // campaigns with receipt or electronic input move on, to the camera or the invoice list.
          @Override public void participating() {
            ((ANMasterActivity) params.activity).hideLoader();
            if (params.campaign.hasInputTypeReceipt() || params.campaign.hasInputTypeEletronic()) {
              try {
                nextIntent(params.activity, params.campaign, params.campaignParam);
              } catch (Exception e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "showListInvoices()", e);
              }
            }
          }

          // The one-argument form carries no message, so a refusal through it ends in
          // showErrorUnknown rather than a specific warning.
          @Override public void canParticipate(boolean canParticipate) {
            canParticipate(canParticipate, null);
          }

          @Override public void canParticipate(boolean canParticipate, String message) {
            ((ANMasterActivity) params.activity).hideLoader();
            try {
              if (canParticipate) {
                // The acceptance screen comes first unless the campaign never asks for acceptance
                // or the caller set shouldAskParticipate to false. Its OK result (ACCEPTANCE_QUESTION)
                // continues into showQuestionParticipate.
                if (!QuestionAcceptanceWhenEnum.NEVER.equals(
                    params.campaign.getQuestionAcceptanceWhen()) &&
                    params.getShouldAskParticipate()) {
                  showAcceptanceQuestion(params.activity, params.campaign, params.campaignParam);
                } else {
                  showQuestionParticipate(params.activity, params.campaign, params.campaignParam);
                }
              } else {
                // A non-null message comes from canParticipateCampaign's mapped server reason or
                // its missing-birth-date check and is shown as a warning.
                if (message != null) {
                  ((ANMasterActivity) params.activity).showWarningDialog(message);
                } else {
                  ((ANMasterActivity) params.activity).showErrorUnknown();
                }
              }
            } catch (Exception ex) {
              ((ANMasterActivity) params.activity).showErrorUnknown();
              ANLog.createLog(ANLog.LogType.ERROR, TAG, "OpenCamera()", ex);
            }
          }
        });
  }

  /**
   * The result arrives in whichever activity started it. Only when that activity is this screen
   * does onActivityResult continue into showQuestionParticipate.
   */
  private static void showAcceptanceQuestion(Activity activity, Campaign campaign, CampaignParam campaignParam) {
    activity.startActivityForResult(
        ANAcceptanceQuestionActivity.newIntent(activity, campaign, campaignParam),
        ANAcceptanceQuestionActivity.ACCEPTANCE_QUESTION);
  }

  /**
   * Campaigns with a question open ANQuestionParticipate for result. Otherwise a confirm dialog
   * asks directly: its "Participar" button calls setUserToCampaign, and "Depois" is given no
   * listener.
   */
  private static void showQuestionParticipate(
      final Activity activity, final Campaign campaign,
      final CampaignParam campaignParam
  ) {
    if (campaign.hasQuestion()) {
      activity.startActivityForResult(
          ANQuestionParticipate.newIntent(activity, campaign, campaignParam),
          REQUEST_WILL_PARTICIPATE
      );
    } else {
      // The join request carries the campaign id and the user's document digits as owner key.
      final FilterUserToCampaignRequest filter = new FilterUserToCampaignRequest();
      filter.setIdCampaign(campaign.getId());
      filter.setOwnerKey(User.getAccount().getDocumentOnlyNumbers());

      ((ANMasterActivity) activity).createQuestionDialog("Deseja participar da campanha?",
          campaign.getTitle(), "Participar", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              setUserToCampaign(activity, filter, campaign, campaignParam);
            }
          }, "Depois", null).show();
    }
  }

  /**
   * The camera opens only when called from ANHomeActivity; any other caller gets the invoice list.
   * When the caller is ANQuestionParticipate, it is finished with RESULT_OK whatever the input
   * type. That result reaches this screen's onActivityResult as REQUEST_WILL_PARTICIPATE.
   */
  private static void nextIntent(
      final Activity activity, final Campaign campaign,
      final CampaignParam campaignParam
  ) {
    try {
      if (campaign.hasInputTypeReceipt() || campaign.hasInputTypeEletronic()) {
        if (activity instanceof ANHomeActivity) {
          activity.startActivity(
              ANMultCameraActivity.initCamera(activity, campaign, campaignParam));
        } else {
          showInvoices(activity, campaign, campaignParam);
        }
      }
      if (activity instanceof ANQuestionParticipate) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
    } catch (Exception ex) {
      ANLog.createLog(ANLog.LogType.ERROR, TAG, "nextIntent()", ex);
    }
  }

  /**
   * Sends the join request asynchronously under a loader. A server error hides the loader and
   * shows the service error. On success the campaign list is flagged for refresh before the body
   * is read. When the body reports hasJoined, a notification is posted that reopens this screen
   * for the campaign. Campaigns with receipt or electronic input then continue into nextIntent. A
   * body that is null or not joined ends silently after the loader hides.
   */
  public static void setUserToCampaign(
      final Activity activity,
      FilterUserToCampaignRequest filterUserToCampaignRequest,
      final Campaign campaign,
      final CampaignParam campaignParam
  ) {
    ((ANMasterActivity) activity).showLoader("Preparando campanha...");

    CampaignService.getCampaignAntecipadoApi(activity)
        .setUserToCampaign(filterUserToCampaignRequest.getIdCampaign(),
            filterUserToCampaignRequest.getOwnerKey())
        .enqueue(new Callback<JoinCampaignResponse>() {
          @Override
          public void onResponse(Call<JoinCampaignResponse> call,
              Response<JoinCampaignResponse> response) {
            if (!response.isSuccessful()) {
              ((ANMasterActivity) activity).hideLoader();
              ((ANMasterActivity) activity).showErrorService();

              ANLog.createLog(ANLog.LogType.ERROR, TAG, "setUserToCampaign()");
              return;
            } else {
              //Define que a lista de campanhas devera ser atualizada
              AntecipadoConfig.getInstance().setNeedsCampaignRefresh(true);
            }

            ((ANMasterActivity) activity).hideLoader();

            try {

              if (response.body() != null && response.body().hasJoined()) {
                ANNotificationManager notificationManager =
                    new ANNotificationManager(activity);

                // The notification's intent carries the campaign under CAMPAIGN so onCreate can
                // rebuild the screen when it is tapped.
                Intent intent = new Intent(activity, ANCampaignDetailActivity.class);
                intent.putExtra(CAMPAIGN, (Parcelable) campaign);

                String message =
                    activity.getString(R.string.message_campaign_notification, campaign.getTitle());
                notificationManager.showNotification(NOTIFICATION_ID, message, intent, null);

                //resultado de todo o processo
                if (campaign.hasInputTypeReceipt() || campaign.hasInputTypeEletronic()) {
                  nextIntent(activity, campaign, campaignParam);
                }
              }
            } catch (Exception e) {
              ((ANMasterActivity) activity).showErrorUnknown();

              ANLog.createLog(ANLog.LogType.ERROR, TAG, "setUserToCampaign()", e);
            }
          }

          // Transport failures hide the loader and show the network error; only the throwable's
          // cause is logged.
          @Override public void onFailure(Call<JoinCampaignResponse> call,
                                          Throwable throwable) {
            ((ANMasterActivity) activity).hideLoader();
            ((ANMasterActivity) activity).showNetworkError();

            ANLog.createLog(ANLog.LogType.ERROR, TAG, "setUserToCampaign()", throwable.getCause());
          }
        });
  }

  /**
   * Turns the server's refusal text into a user message, checking in order. "majority" maps to the
   * age string. "from state" extracts the state name. "expired campaign" is matched
   * case-insensitively, and any other text passes through unchanged. Example: 'User must be from
   * state "SP" to join this campaign' is lowercased and the prefix and suffix are stripped, giving
   * "sp". It is upper-cased to "SP" and formatted into message_onlyFromState. A null message
   * throws inside the try and ends as canParticipate(false).
   */
  private static void showCannotParticipateMessage(final Activity activity,
                                                   final CanParticipateResponse response,
                                                   final CallbackCanParticipate canParticipate) {

    try {
      String message;
      if (response.getMessage().contains("majority")) {
        message = activity.getString(R.string.message_ageofmajority);
      } else if (response.getMessage().contains("from state")) {
        String complement = response.getMessage()
            .toLowerCase()
            .replace("user must be from state \"", "")
            .replace("\" to join this campaign", "")
            .trim();
        message =
            String.format(activity.getString(R.string.message_onlyFromState), complement.toUpperCase());
      } else if (response.getMessage().toLowerCase().contains("expired campaign")) {
        message = activity.getString(R.string.message_expired_campaign);
      } else {
        message = response.getMessage();
      }
      canParticipate.canParticipate(false, message);
    } catch (Exception e) {
      ANLog.createLog(ANLog.LogType.ERROR, TAG, TAG_CAN_PARTICIPATE_CAMPAIGN, e);
      canParticipate.canParticipate(false);
    }
  }

  /**
   * When shouldShowMessage is false and the campaign is already joined, participating() fires at
   * once with no request. A missing birth date is refused locally with the age message, because
   * the server check needs it. Otherwise the campaign id, document digits, birth date and state
   * are sent. Server errors, a null body, failures and exceptions all end as canParticipate(false)
   * without a message. An allowed result splits on the local participating flag into
   * participating() or canParticipate(true).
   */
  public static void canParticipateCampaign(final Activity activity,
                                            final Campaign campaign,
                                            final boolean shouldShowMessage,
                                            final CallbackCanParticipate canParticipate) {
    try {

      if (shouldShowMessage == false && campaign.isParticipating()) {
        canParticipate.participating();
        return;
      }

      final User user = User.getAccount();
      final String dateOfBirth = user.getDateOfBirth();
      if (dateOfBirth == null || dateOfBirth.isEmpty()) {
        canParticipate.canParticipate(false,
            activity.getString(R.string.message_ageofmajority));
        return;
      }

      CampaignService.getCampaignAntecipadoApi(activity)
          .canParticipateCampaign(campaign.getId(),
              user.getDocumentOnlyNumbers(),
              dateOfBirth, user.getState())
          .enqueue(new Callback<CanParticipateResponse>() {
            @Override
            public void onResponse(Call<CanParticipateResponse> call,
                                   Response<CanParticipateResponse> response) {
              if (!response.isSuccessful()) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, TAG_CAN_PARTICIPATE_CAMPAIGN);
                canParticipate.canParticipate(false);
              } else {
                if (response.body() == null) {
                  canParticipate.canParticipate(false);
                  return;
                }

                // The server's yes is combined with the local flag, so a joined campaign goes
                // straight on instead of asking to join again.
                if (response.body().canParticipate()) {
                  if (campaign.isParticipating()) {
                    canParticipate.participating();
                  } else {
                    canParticipate.canParticipate(true);
                  }
                } else {
                  showCannotParticipateMessage(activity, response.body(), canParticipate);
                }
              }
            }

            @Override public void onFailure(Call<CanParticipateResponse> call, Throwable throwable) {
              ANLog.createLog(ANLog.LogType.ERROR, TAG, TAG_CAN_PARTICIPATE_CAMPAIGN, throwable.getCause());
              canParticipate.canParticipate(false);
            }
          });
    } catch (Exception e) {
      ANLog.createLog(ANLog.LogType.ERROR, TAG, TAG_CAN_PARTICIPATE_CAMPAIGN, e);
      canParticipate.canParticipate(false);
    }
  }

  /**
   * After a successful profile edit the participation check restarts. A REQUEST_WILL_PARTICIPATE
   * result records participation, and ACCEPTANCE_QUESTION continues after the acceptance screen.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each branch needs RESULT_OK; a cancelled profile edit, question or acceptance screen leaves
    // the state unchanged.
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_EDIT_PROFILE && resultCode == RESULT_OK) {
      this.showToast("Cadastro atualizado com sucesso");
      try {
        final VerifyParticipateParams params =
            new VerifyParticipateParams(this, mCampaign, mCampaignParam);

        verifyParticipate(params);
      } catch (Exception e) {
        ANLog.createLog(ANLog.LogType.ERROR, TAG, "verifyParticipate()", e);
        showErrorUnknown();
      }
    } else if (requestCode == REQUEST_WILL_PARTICIPATE && resultCode == RESULT_OK) {
      // Only the in-memory campaign changes here; onResume, which runs next, redraws the buttons
      // from it.
      this.mCampaign.setParticipating(true);
    } else if (requestCode == ANAcceptanceQuestionActivity.ACCEPTANCE_QUESTION && resultCode == RESULT_OK) {
      this.showQuestionParticipate(this, mCampaign, mCampaignParam);
    }
  }

  /**
   * App Indexing action describing this screen.
   */
  private Action getIndexApiAction() {
    // Builds a fresh action on every call. onStart and onStop each build one, and the two are
    // passed to start and end.
    Thing object = new Thing.Builder().setName(
        "ANCampaignDetail Page")
        .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
        .build();
    return new Action.Builder(Action.TYPE_VIEW).setObject(object)
        .setActionStatus(Action.STATUS_TYPE_COMPLETED)
        .build();
  }

  /**
   * The index action starts only after the client connect call, so it depends on the client built
   * at the end of onCreate.
   */
  @Override public void onStart() {
    super.onStart();

    client.connect();
    AppIndex.AppIndexApi.start(client, getIndexApiAction());
  }

  @Override public void onStop() {
    super.onStop();

    ANLog.createLog(ANLog.LogType.DEBUG, TAG, "Stopping");

    // The action is ended before disconnecting, reversing the order used in onStart.
    AppIndex.AppIndexApi.end(client, getIndexApiAction());
    client.disconnect();
  }

  /**
   * Carries the context for verifyParticipate so the static flow works from any screen. The
   * activity must be an ANMasterActivity, because the flow casts it for dialogs and loaders.
   * verifyParticipate reads the private fields directly, which is allowed because this is a nested
   * class.
   */
  public static class VerifyParticipateParams {
    private final Activity activity;
    private final Campaign campaign;
    private final CampaignParam campaignParam;
    /**
     * Defaults to true, so the acceptance screen is offered unless a caller turns it off before
     * calling verifyParticipate.
     */
    private boolean shouldAskParticipate = true;

    public VerifyParticipateParams(Activity activity, Campaign campaign, CampaignParam campaignParam) {
      this.activity = activity;
      this.campaign = campaign;
      this.campaignParam = campaignParam;
    }

    public boolean getShouldAskParticipate() {
      return shouldAskParticipate;
    }

    public void setShouldAskParticipate(boolean shouldAskParticipate) {
      this.shouldAskParticipate = shouldAskParticipate;
    }
  }
}
