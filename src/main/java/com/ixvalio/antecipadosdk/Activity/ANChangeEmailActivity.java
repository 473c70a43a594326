/*
 * Lets the signed-in user change the account e-mail by typing a new address, repeating it and
 * giving the password. When the new-address field loses focus after an edit, its format is checked
 * locally and its availability on the server. The save button is enabled only if that field ends
 * up without an error. Saving runs full validation, hashes the password with SHA-256 and sends the
 * change with the account's user ID. On success an alert's OK button returns the new address under
 * NEW_EMAIL with RESULT_OK.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ixvalio.androidcommon.helpers.AlertHelper;
import com.ixvalio.androidcommon.helpers.DocumentHelper;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserEmailResponse;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANTextInputLayoutHelper;
import com.ixvalio.antecipadosdk.Utils.EncryptionDefault;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ANChangeEmailActivity extends ANMasterActivity implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Request code used by startChangeEmailActivity. NEW_EMAIL is the result extra key that
     * carries the new address.
     */
    public static final int EMAIL_CHANGED = 9001;
    public static final String NEW_EMAIL = "newEmail";

    private static final CharSequence MESSAGE_REQUIRED_FIELD = "Preenchimento obrigatório";

    /* Layout Elements */
    private TextInputLayout inputTextNewEmail;
    private TextInputLayout inputTextConfirmEmail;
    private TextInputLayout inputPassword;
    private Button buttonChangeEmail;
    private Button buttonCancel;
    private ProgressBar progressBar;

    /* Control objects */
    private String mCurrentEmail = "";

    /**
     * Starting from the fragment sends the result to that fragment's onActivityResult under
     * EMAIL_CHANGED.
     */
    public static void startChangeEmailActivity(Fragment fragment) {

        Intent intent = new Intent(fragment.getContext(), ANChangeEmailActivity.class);
        fragment.startActivityForResult(intent, EMAIL_CHANGED);
    }

    @Override
    public void setupView() {

        setContentView(R.layout.antecipado_activity_changeemail);

        inputTextNewEmail = (TextInputLayout) findViewById(R.id.textinput_changeemail_new);
        inputTextConfirmEmail = (TextInputLayout) findViewById(R.id.textinput_changeemail_new_confirm);
        inputPassword = (TextInputLayout) findViewById(R.id.textinput_changeemail_password);
        buttonChangeEmail = (Button) findViewById(R.id.button_changeemail_confirm);
        buttonCancel = (Button) findViewById(R.id.button_changeemail_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_changeemail_progress);

        setupListeners();
        hideProgress();
    }

    private void setupMessages() {

        inputTextNewEmail.setError(MESSAGE_REQUIRED_FIELD);
        inputTextNewEmail.setEnabled(false);

        inputTextConfirmEmail.setError(MESSAGE_REQUIRED_FIELD);
        inputTextConfirmEmail.setEnabled(false);

        inputPassword.setError(MESSAGE_REQUIRED_FIELD);
        inputPassword.setEnabled(false);
    }

    private void setupListeners() {

        if (inputTextNewEmail.getEditText() != null) {
            inputTextNewEmail.getEditText().setOnFocusChangeListener(this);
        }

        buttonChangeEmail.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // Returning false from onCreateActionMode stops the copy and paste action mode from
        // starting. Together with the non-selectable, non-long-clickable settings below, this
        // makes the user type the confirmation instead of pasting it.
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mode.finish();
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        };

        EditText editText = inputTextConfirmEmail.getEditText();

        if (editText != null) {
            editText.setOnFocusChangeListener(this);
            editText.setCustomSelectionActionModeCallback(callback);
            editText.setTextIsSelectable(false);
            editText.setLongClickable(false);
        }

        inputTextConfirmEmail.setLongClickable(false);

    }

    /**
     * The save button tracks only the new-address field's error state, which the availability
     * check sets or clears.
     */
    private void setupCanSave() {

        buttonChangeEmail.setEnabled(!inputTextNewEmail.isErrorEnabled());
    }

    /**
     * Marks the field with an error when the format is invalid but never clears it on success, so
     * callers clear errors first where needed.
     */
    private boolean isValidEmail(TextInputLayout textInputLayout) {

        String email = ANTextInputLayoutHelper.getTextFromEdit(textInputLayout);
        boolean isValid = DocumentHelper.isValidEmail(email);

        if (!isValid) {

            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError("Informe um e-mail válido");
        }

        return isValid;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Only the two e-mail edit texts have this listener. The password field is validated only
        // on save.
        if (view.equals(inputTextNewEmail.getEditText())) {

            String newEmail = ANTextInputLayoutHelper.getTextFromEdit(inputTextNewEmail);

            if (hasFocus) {

                mCurrentEmail = newEmail;

            } else {

                // Worked case: the field held an empty string on focus gain, the user types an
                // address and leaves, the values differ, and the format and server checks run.
                if (!mCurrentEmail.equals(newEmail)){

                    if (!isValidEmail(inputTextNewEmail)){
                        return;
                    }

                    showProgress();

                    // Retrofit on Android delivers these callbacks on the main thread, so they
                    // update views directly.
                    Call<UserEmailResponse> call = AntecipadoNewService.getUserAPI(this).getEmailIsAvailable(newEmail);
                    call.enqueue(new Callback<UserEmailResponse>() {
                        @Override
                        public void onResponse(Call<UserEmailResponse> call, Response<UserEmailResponse> response) {

                            // A server rejection puts the server's message on the field and
                            // disables saving.
                            if (!response.isSuccessful()) {

                                hideProgress();

                                ResponseError errorBody = ResponseError.getErrorBodyFromResponse(response);
                                inputTextNewEmail.setErrorEnabled(true);
                                inputTextNewEmail.setError(errorBody.getMessage());
                                setupCanSave();

                                return;
                            }

                            // An accepted address clears the field error and enables saving.
                            hideProgress();
                            inputTextNewEmail.setErrorEnabled(false);
                            setupCanSave();
                        }

                        @Override
                        public void onFailure(Call<UserEmailResponse> call, Throwable t) {
                            hideProgress();

                            setupCanSave();
                        }
                    });
                }
            }

        } else if (view.equals(inputTextConfirmEmail.getEditText())) {

            // The confirmation field gets only a local format check on focus loss.
            if (!hasFocus) {

                isValidEmail(inputTextConfirmEmail);
            }

        }
    }

    @Override
    public void onClick(View view) {

        if (view.equals(buttonChangeEmail)) {

            if (validateFields()) {

                changeEmail();
            }

        } else if (view.equals(buttonCancel)) {

            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Clears every field's error first, then checks in order: the new address is present and well
     * formed, the confirmation is present, the two match, and a password is entered. It stops at
     * the first failing field and gives that field focus.
     */
    private boolean validateFields() {

        inputTextNewEmail.setErrorEnabled(false);
        inputTextConfirmEmail.setErrorEnabled(false);
        inputPassword.setErrorEnabled(false);

        String newEmail = ANTextInputLayoutHelper.getTextFromEdit(inputTextNewEmail);
        String confirmEmail = ANTextInputLayoutHelper.getTextFromEdit(inputTextConfirmEmail);

        /* Validate newEmail */
        if (TextUtils.isEmpty(newEmail)) {
            inputTextNewEmail.setError(MESSAGE_REQUIRED_FIELD);
            inputTextNewEmail.setErrorEnabled(true);
            inputTextNewEmail.requestFocus();
            return false;

        } else {

            if (!isValidEmail(inputTextNewEmail)){
                inputTextNewEmail.requestFocus();
                return false;
            }
        }

        /* Validate Confirm Email */
        if (TextUtils.isEmpty(confirmEmail)) {
            inputTextConfirmEmail.setError(MESSAGE_REQUIRED_FIELD);
            inputTextConfirmEmail.setErrorEnabled(true);
            inputTextConfirmEmail.requestFocus();
            return false;

        } else {

            // An invalid confirmation is flagged but does not return here. The new address has
            // already passed the same format check, so the two cannot be equal, and the mismatch
            // branch below returns false and replaces the message.
            if (!DocumentHelper.isValidEmail(confirmEmail)){
                inputTextConfirmEmail.setError("E-mail inválido");
                inputTextConfirmEmail.setErrorEnabled(true);
                inputTextConfirmEmail.requestFocus();
            }
        }

        if (!newEmail.equals(confirmEmail)) {

            inputTextConfirmEmail.setError("O e-mail não confere");

            inputTextNewEmail.setErrorEnabled(true);
            inputTextConfirmEmail.setErrorEnabled(true);

            inputTextNewEmail.requestFocus();

            return false;
        }

        /* Validate Password */
        if (TextUtils.isEmpty(ANTextInputLayoutHelper.getTextFromEdit(inputPassword))) {

            inputPassword.setErrorEnabled(true);
            inputPassword.setError(MESSAGE_REQUIRED_FIELD);
            inputPassword.requestFocus();
            return false;

        }

        return true;
    }

    private void showProgress(){

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void hideProgress(){

        progressBar.setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
    }

    /**
     * The new address is read from the field when OK is tapped and returned to the caller as the
     * result extra.
     */
    private void emailChanged() {

        AlertHelper.show(this, "E-mail alterado com sucesso", null, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent();
                intent.putExtra(NEW_EMAIL, ANTextInputLayoutHelper.getTextFromEdit(inputTextNewEmail));
                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * Shows a blocking loader until the request finishes. The user ID comes from the stored
     * account and the password is sent as its SHA-256 hash.
     */
    private void changeEmail() {

        showLoader("Aguarde...");

        String userCode = User.getAccount().getUserID();
        String email = ANTextInputLayoutHelper.getTextFromEdit(inputTextNewEmail);
        String password = "";

        // If hashing throws, the error is logged, the password stays an empty string, and the
        // request is still sent.
        try {

            password = EncryptionDefault.sha256(ANTextInputLayoutHelper.getTextFromEdit(inputPassword));

        } catch (Exception ex) {

            ANLog.createLog(ANLog.LogType.ERROR, TAG, "changeEmail()", ex);
        }

        Call<UserEmailResponse> callChangeEmail = AntecipadoNewService.getUserAPI(this).changeEmail(userCode, email, password);
        callChangeEmail.enqueue(new Callback<UserEmailResponse>() {
            @Override
            public void onResponse(Call<UserEmailResponse> call, Response<UserEmailResponse> response) {

                // The server's error text is added to the dialog only when the SDK config is in
                // debug mode, and other builds get a generic message.
                if (!response.isSuccessful()) {
                    hideLoader();
                    ResponseError errorBody = ResponseError.getErrorBodyFromResponse(response);
                    if (AntecipadoConfig.getInstance().isDebug()) {
                        showErrorDialog("Não foi possível alterar o e-mail.\n\n" + errorBody.getMessage());
                    } else {
                        showErrorDialog("Não foi possível alterar o e-mail");
                    }
                    return;
                }

                hideLoader();

                emailChanged();
            }

            @Override
            public void onFailure(Call<UserEmailResponse> call, Throwable t) {
                hideLoader();
            }
        });
    }
}
