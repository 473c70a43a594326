/*
 * Lets the signed-in user replace their password. setupView binds the form views, and onCreate
 * builds a UserChangePassword request from the current account's user ID and routes both buttons
 * to onClick. The confirm button runs sendNewPassword, which clears earlier errors, checks the
 * network and the three fields in turn, fills the shared request with the trimmed current and new
 * passwords, and sends it asynchronously. The callback reports the outcome and closes the screen
 * on success, while the cancel button just closes it.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserChangePassword;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANLog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ANChangePasswordActivity extends ANMasterActivity implements View.OnClickListener {

    private static final String TAG = "ANChangePassword";

    /**
     * Built once in onCreate from the account's user ID and reused on every confirm; only the two
     * password values are overwritten before each send.
     */
    private UserChangePassword mUserChangePassword;

    private TextInputLayout textinputChangePasswordCurrent;
    private EditText edittextChangePasswordCurrent;
    private TextInputLayout textinputChangePasswordNew;
    private EditText edittextChangePasswordNew;
    private TextView textviewChangePasswordInfo;
    private TextInputLayout textinputChangePasswordNewConfirm;
    private EditText edittextChangePasswordNewConfirm;
    private Button buttonChangePasswordConfirm;
    private Button buttonChangePasswordCancel;

    /**
     * Only binds views. onCreate uses the buttons right after super.onCreate, so these lookups
     * must already have run by then.
     */
    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_changepassword);

        textinputChangePasswordCurrent = (TextInputLayout) findViewById(R.id.textinput_changepassword_current);
        edittextChangePasswordCurrent = (EditText) findViewById(R.id.edittext_changepassword_current);
        textinputChangePasswordNew = (TextInputLayout) findViewById(R.id.textinput_changepassword_new);
        edittextChangePasswordNew = (EditText) findViewById(R.id.edittext_changepassword_new);
        textviewChangePasswordInfo = (TextView) findViewById(R.id.textview_changepassword_info);
        textinputChangePasswordNewConfirm = (TextInputLayout) findViewById(R.id.textinput_changepassword_new_confirm);
        edittextChangePasswordNewConfirm = (EditText) findViewById(R.id.edittext_changepassword_new_confirm);
        buttonChangePasswordConfirm = (Button) findViewById(R.id.button_changepassword_confirm);
        buttonChangePasswordCancel = (Button) findViewById(R.id.button_changepassword_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a signed-in account. The user ID is read once here, so the request always targets
        // the account that was current when the screen opened.
        mUserChangePassword = new UserChangePassword(User.getAccount().getUserID());

        buttonChangePasswordConfirm.setOnClickListener(this);
        buttonChangePasswordCancel.setOnClickListener(this);
    }

    /**
     * Reads the EditText wrapped by the layout and returns true when its trimmed text is
     * non-empty. Otherwise it turns on the layout's error with a generic message and returns
     * false. Whitespace-only input such as "   " counts as empty. It never clears the error
     * itself; sendNewPassword does that before checking.
     */
    private boolean verifyEditText(TextInputLayout inputLayout) {
        Editable editable = inputLayout.getEditText().getText();
        String value = editable != null ? editable.toString().trim() : "";
        if(value.length() > 0) {
            return true;
        } else {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError("Informe um valor válido");
            return false;
        }
    }

    private void sendNewPassword() {
        try {
            // Clears errors from the previous attempt so only current problems show. The info text
            // is shown again because the length check below hides it.
            this.textinputChangePasswordCurrent.setErrorEnabled(false);
            this.textinputChangePasswordNew.setErrorEnabled(false);
            this.textinputChangePasswordNewConfirm.setErrorEnabled(false);
            this.textviewChangePasswordInfo.setVisibility(View.VISIBLE);

            // When the network check fails this method shows nothing of its own and sends nothing.
            if (!isNetworkValid()) {
                return;
            }

            // Every field is checked instead of stopping at the first failure, so all empty fields
            // get their error at once, followed by a single toast.
            boolean valid = true;

            if (!verifyEditText(this.textinputChangePasswordCurrent)) {
                valid = false;
            }

            if (!verifyEditText(this.textinputChangePasswordNew)) {
                valid = false;
            }

            if (!verifyEditText(this.textinputChangePasswordNewConfirm)) {
                valid = false;
            }

            if(!valid) {
                showToast("Informe todos os campos corretamente");
                return;
            }

            // The trimmed new password needs at least 6 characters: "abc12" (5) fails and "abc123"
            // passes. The confirmation is cleared so the user must retype it, and the info text is
            // hidden so the field error takes its place.
            if(this.edittextChangePasswordNew.getText().toString().trim().length() < 6) {
                this.textinputChangePasswordNew.setErrorEnabled(true);
                this.textinputChangePasswordNew.setError(getString(R.string.message_password_min_length));
                this.textviewChangePasswordInfo.setVisibility(View.GONE);
                this.edittextChangePasswordNew.requestFocus();
                this.edittextChangePasswordNewConfirm.setText("");
                return;
            }

            // Compared after trimming, so "secret1 " and "secret1" count as a match. This is the
            // same trimmed value that is later sent.
            if(!this.edittextChangePasswordNew.getText().toString().trim().equals(this.edittextChangePasswordNewConfirm.getText().toString().trim())) {
                this.textinputChangePasswordNewConfirm.setErrorEnabled(true);
                this.textinputChangePasswordNewConfirm.setError("Senha não confere");
                this.edittextChangePasswordNewConfirm.requestFocus();
                return;
            }

            // Rejects a new password equal to the current one, again compared after trimming, and
            // clears the confirmation as the length check does.
            if(this.edittextChangePasswordCurrent.getText().toString().trim().equals(this.edittextChangePasswordNew.getText().toString().trim())) {
                this.textinputChangePasswordNew.setErrorEnabled(true);
                this.textinputChangePasswordNew.setError("Informe uma senha diferente da atual");
                this.edittextChangePasswordNew.requestFocus();
                this.edittextChangePasswordNewConfirm.setText("");
                return;
            }

            mUserChangePassword.setPassword(this.edittextChangePasswordCurrent.getText().toString().trim());
            mUserChangePassword.setNewPassword(this.edittextChangePasswordNew.getText().toString().trim());

            // The loader stays up until a callback runs; every callback branch calls hideLoader.
            showLoader("Aguarde...");

            AntecipadoNewService.getUserAPI(this)
                    .updatePassword(mUserChangePassword)
                    .enqueue(new Callback<ResponseDefault>() {
                        @Override
                        public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                            // HTTP error: the parsed error body's message is shown in a dialog and
                            // also set on the current-password field, which takes focus. If no
                            // error body can be parsed, a generic network error is shown instead.
                            // An empty message produces nothing beyond hiding the loader.
                            if (!response.isSuccessful()) {
                                ANLog.createLog(ANLog.LogType.ERROR, TAG, "updatePassword");
                                ANChangePasswordActivity.this.hideLoader();

                                ResponseError error = ResponseError.getErrorBodyFromResponse(response);

                                if (error != null) {
                                    if (!error.getMessage().isEmpty()) {
                                        showWarningDialog(error.getMessage());
                                        ANChangePasswordActivity.this.textinputChangePasswordCurrent.setErrorEnabled(true);
                                        ANChangePasswordActivity.this.textinputChangePasswordCurrent.setError(error.getMessage());
                                        ANChangePasswordActivity.this.textinputChangePasswordCurrent.requestFocus();
                                    }
                                } else {
                                    showNetworkError();
                                }
                                return;
                            }

                            ANChangePasswordActivity.this.hideLoader();
                            // A successful HTTP response can still report failure through its
                            // status flag. Only a success status shows the toast and closes the
                            // screen.
                            if (response.body().isStatusSuccess()) {
                                showToast("Senha alterada com sucesso!");
                                finish();
                            } else {
                                showErrorService();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseDefault> call, Throwable t) {
                            // No response arrived at all. The throwable's cause is logged and its
                            // message is shown in a warning dialog.
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "updatePassword", t.getCause());

                            ANChangePasswordActivity.this.hideLoader();
                            showWarningDialog(t.getMessage());
                        }
                    });
        } catch (Exception e) {
            // Any exception thrown while validating or building the call ends up here and is
            // reported as an unknown error.
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "updatePassword", e);
            showErrorUnknown();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the two bound buttons; any other view is
        // ignored.
        if(v.equals(buttonChangePasswordConfirm)) {
            sendNewPassword();
        } else if(v.equals(buttonChangePasswordCancel)) {
            finish();
        }
    }
}
