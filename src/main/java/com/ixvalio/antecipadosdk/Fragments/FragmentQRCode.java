/*
 * Shows the signed-in user's profile as a QR code, or shows a prompt to complete the registration
 * when the profile is not valid. The account is read and checked when the view is created while
 * visible, when the page becomes visible, and after a confirmed profile edit. verifyProfile picks
 * the panel to show; for a valid profile, prepareQRCode joins the account fields, encodes them and
 * hands them to ANQRCodeManager, which reports back through onPostGenerator. The manager field
 * holds the last started task so onStop can cancel it. A failed build or a null bitmap shows the
 * error panel, whose retry button runs the build again.
 */
package com.ixvalio.antecipadosdk.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.antecipadosdk.Activity.ANPersonUpdateActivity;
import com.ixvalio.antecipadosdk.Interfaces.QRCodeHandler;
import com.ixvalio.antecipadosdk.Manager.ANQRCodeManager;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.EncryptionDefault;

@Deprecated
public class FragmentQRCode extends FragmentBase implements QRCodeHandler, View.OnClickListener {

    private final static String TAG = "FragmentQRCode";

    /**
     * Ties register() to onActivityResult; a result with another request code is ignored.
     */
    private static final int REQUEST_EDIT_PROFILE = 1001;

    /**
     * Replaced on every generatedQRCode call, so only the most recent task can be cancelled in
     * onStop.
     */
    private ANQRCodeManager manager;

    /**
     * These views are bound by setupView and stay null until onCreateView has run, which is why
     * setUserVisibleHint checks getView() before touching them.
     */
    private RelativeLayout relativelayout_qrcode_body;
    private ImageView imageview_qrcode_qrcode;
    private ProgressBar progressbar_qrcode_progress;
    private RelativeLayout relativelayout_qrcode_error;
    private Button button_qrcode_retry;
    private RelativeLayout relativelayout_qrcode_register;
    private Button button_qrcode_complete_register;

    private void setupView(View view) {
        relativelayout_qrcode_body = (RelativeLayout) view.findViewById(R.id.relativelayout_qrcode_body);
        imageview_qrcode_qrcode = (ImageView) view.findViewById(R.id.imageview_qrcode_qrcode);
        progressbar_qrcode_progress = (ProgressBar) view.findViewById(R.id.progressbar_qrcode_progress);
        relativelayout_qrcode_error = (RelativeLayout) view.findViewById(R.id.relativelayout_qrcode_error);
        button_qrcode_retry = (Button) view.findViewById(R.id.button_qrcode_retry);
        relativelayout_qrcode_register = (RelativeLayout) view.findViewById(R.id.relativelayout_qrcode_register);
        button_qrcode_complete_register = (Button) view.findViewById(R.id.button_qrcode_complete_register);
    }


    //region Variables
    private User userAccount;
    //endregion

    public FragmentQRCode() {
        // Required empty public constructor
    }

    //region Life cycle fragment
    @Override
    public void onStop() {
        // The manager stays null when no build has started, for example when the profile was never
        // valid or the page was never shown.
        if(manager != null) {
            manager.cancel(true);
        }
        super.onStop();
    }
    //endregion

    //region Create View
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.antecipado_fragment_qrcode, container, false);
        setupView(view);
        setMenuVisibility(false);
        setHasOptionsMenu(false);

        button_qrcode_complete_register.setOnClickListener(this);
        this.button_qrcode_retry.setOnClickListener(this);

        // The error panel is shown only by a failed build or a null bitmap, and generatedQRCode
        // hides it again.
        relativelayout_qrcode_error.setVisibility(View.GONE);

        // A visible hint that came before the view existed is applied now.
        if(getUserVisibleHint()) {
            userAccount = User.getAccount();
            verifyProfile();
        }

        return view;
    }
    //endregion

    //region User Visiblity Hint
    private void verifyProfile() {
        // In the valid case the complete-register button is made visible again, because an earlier
        // invalid pass may have hidden it.
        if(User.isValidProfile()) {
            relativelayout_qrcode_body.setVisibility(View.VISIBLE);
            relativelayout_qrcode_register.setVisibility(View.GONE);
            button_qrcode_complete_register.setVisibility(View.VISIBLE);
            prepareQRCode();
        } else {
            relativelayout_qrcode_body.setVisibility(View.GONE);
            relativelayout_qrcode_register.setVisibility(View.VISIBLE);

            // The button is hidden only when the config forbids editing the person; otherwise its
            // visibility is left as it was.
            if(!getConfig().isAllowEditPerson()) {
                button_qrcode_complete_register.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The account is read again on every visible hint, so edits made elsewhere show up the
        // next time the page is shown. Nothing happens when the page is hidden, or before its
        // view exists (onCreateView then does it).
        if(isVisibleToUser && getView() != null) {
            userAccount = User.getAccount();
            verifyProfile();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    //endregion

    //region Get QR Code
    private void showLoader() {
        this.progressbar_qrcode_progress.setVisibility(View.VISIBLE);
    }

    protected void hideLoader() {
        this.progressbar_qrcode_progress.setVisibility(View.GONE);
    }

    /**
     * Joins 19 account fields with "|" in a fixed order, so any reader that splits on "|" depends
     * on this order. Values are not escaped, so a "|" inside a value adds an extra field, and a
     * null object value becomes the text "null".
     */
    private void prepareQRCode() {
        // Any exception while building, encoding or starting generation falls through to the error
        // panel.
        try {
            final String userInfo = userAccount.getUserID() + "|" +
                    userAccount.getName() + "|" +
                    userAccount.getDocument() + "|" +
                    userAccount.getSituation() + "|" +
                    userAccount.getOtherDocument() + "|" +
                    userAccount.getDateOfBirth() + "|" +
                    userAccount.getMaritalStatus() + "|" +
                    userAccount.getGender() + "|" +
                    userAccount.getCep() + "|" +
                    userAccount.getAddress() + "|" +
                    userAccount.getNumber() + "|" +
                    userAccount.getComplement() + "|" +
                    userAccount.getNeighborhood() + "|" +
                    userAccount.getCity() + "|" +
                    userAccount.getState() + "|" +
                    userAccount.getPhoneNumber() + "|" +
                    userAccount.getEmail() + "|" +
                    DateHelper.convertStringFromDate(userAccount.getUpdated(), "yyyy-MM-dd HH:mm:ss") + "|" +
                    userAccount.getOccupation();

            // The QR code carries this encoded string, not the plain joined text.
            final String encodedUserInfo = EncryptionDefault.encodeOriginal(userInfo);

            generatedQRCode(encodedUserInfo);
        } catch (Exception ex) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "prepareQRCode()", ex);
            // Clears the image so an older QR code does not stay on screen next to the error
            // panel.
            imageview_qrcode_qrcode.setImageBitmap(null);
            relativelayout_qrcode_error.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error panel is hidden and the loader shown before execute, so onPostGenerator can hide
     * the loader whatever the outcome.
     */
    private void generatedQRCode(final String content) {
        manager = new ANQRCodeManager(content, this);
        relativelayout_qrcode_error.setVisibility(View.GONE);
        showLoader();
        manager.execute();
    }

    @Override
    public void onPostGenerator(Bitmap qrCode) {
        // The loader is hidden on success and on failure.
        hideLoader();
        if(qrCode != null) {
            this.imageview_qrcode_qrcode.setImageBitmap(qrCode);
        } else {
            this.imageview_qrcode_qrcode.setImageBitmap(null);
            this.relativelayout_qrcode_error.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    @Override
    public void onClick(View view) {

        // One listener serves both buttons, so the clicked view is matched against each field.
        if(view.equals(button_qrcode_complete_register)) {
            register();
        } else if(view.equals(button_qrcode_retry)) {
            retry();
        }
    }

    private void register() {
        Intent intent = new Intent(getActivity(), ANPersonUpdateActivity.class);
        // Passes false under this extra key to the edit screen.
        intent.putExtra("com.ixvalio.antecipadosdk.ANPersonUpdateActivity.ACTION_NEW", false);
        startActivityForResult(intent, REQUEST_EDIT_PROFILE);
    }

    /**
     * Rebuilds from the account already held; it does not read User.getAccount again.
     */
    private void retry() {
        prepareQRCode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed save reloads the account, checks the profile again and shows the
        // toast. A cancelled edit leaves the screen as it was.
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            userAccount = User.getAccount();
            verifyProfile();
            showToast("Cadastro atualizado com sucesso");
        }
    }
}
