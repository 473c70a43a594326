/*
 * Requests password recovery by CPF or email. getLaunchIntent can carry a prefilled value.
 * onCreate wires the send button and applies the CPF mask, and when that value is a valid CPF or
 * email it fills the matching field and sends at once. sendAction validates the input, builds a
 * UserRecoverRequest and posts it asynchronously. On success, showSuccessActivity opens the
 * success screen with a message built from the response data. A filled CPF field takes priority
 * over the email field.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvalio.androidcommon.helpers.DocumentHelper;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRecoverRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRecoverResponse;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANFonts;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANMaskWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ANForgetPasswordActivity extends ANMasterActivity {

    private static final String TAG = "ANForgetPasswordActivity";

    /**
     * Intent extra key for the prefilled CPF or email, prefixed with the class name so it stays
     * distinct from other extras.
     */
    private static final String DOCUMENT = "com.ixvalio.antecipadosdk.Activity.ANForgetPasswordActivity.DOCUMENT";

    private EditText edittextForgetEmail;
    private EditText edittextForgetDocument;
    private Button buttonForgetSend;

    /**
     * A null or empty document adds no extra, so onCreate opens an empty form without sending.
     */
    public static Intent getLaunchIntent(Context context, String document) {
        Intent i = new Intent(context, ANForgetPasswordActivity.class);

        if(document != null && !document.isEmpty()) {
            i.putExtra(DOCUMENT, document);
        }

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.buttonForgetSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAction(view);
            }
        });

        // Attached before the document is filled below, so the watcher also sees a prefilled CPF.
        ANMaskWatcher.watchCpf(this.edittextForgetDocument);

        Intent intent = getIntent();
        String document = intent.getStringExtra(DOCUMENT);

        // The extra is tried as a CPF first, then as an email. A value that is neither is ignored
        // and the form waits for input. A valid value triggers sendAction immediately with a null
        // view, which sendAction never reads.
        if(document != null && !document.isEmpty()) {
            try {
                if(DocumentHelper.isValidCPF(document)) {
                    this.edittextForgetDocument.setText(document);
                    sendAction(null);
                } else if(DocumentHelper.isValidEmail(document)) {
                    this.edittextForgetEmail.setText(document);
                    sendAction(null);
                }
            } catch (Exception e) {
                // Exceptions from validation or the automatic send are only logged, and the screen
                // stays open.
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "create", e);
            }
        }
    }

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_forget_password);

        this.edittextForgetEmail = (EditText) findViewById(R.id.edittext_forget_email);
        this.edittextForgetDocument = (EditText) findViewById(R.id.edittext_forget_document);
        this.buttonForgetSend = (Button) findViewById(R.id.button_forget_send);

        // The same font is applied to both inputs.
        Typeface nexa = ANFonts.getNexaFont(this);

        this.edittextForgetEmail.setTypeface(nexa);
        this.edittextForgetDocument.setTypeface(nexa);
    }

    public void sendAction(View view) {
        String email;
        String document;

        hideKeyboard();
        // Returns before reading the fields when the network check fails, so no request is built.
        if (!isNetworkValid(true)) {
            return;
        }

        email = this.edittextForgetEmail.getText().toString().trim();
        document = this.edittextForgetDocument.getText().toString().trim();

        UserRecoverRequest recoverRequest;

        // A non-empty document wins even when an email is also typed, and the email is then
        // ignored. Invalid input sets an error on that field and returns without a request. Empty
        // fields lead to a warning dialog.
        if(document.length() > 0) {
            if(!DocumentHelper.isValidCPF(document)) {
                this.edittextForgetDocument.setError("CPF Inválido");
                return;
            } else {
                // All non-digits are stripped, so a masked "123.456.789-09" is sent as
                // "12345678909".
                recoverRequest = new UserRecoverRequest(document.replaceAll("\\D+", ""));
            }
        } else if(email.length() > 0) {
            if(!DocumentHelper.isValidEmail(email)) {
                this.edittextForgetEmail.setError("Email Inválido");
                return;
            } else {
                recoverRequest = new UserRecoverRequest(email);
            }
        } else {
            showWarningDialog("Informe um Email ou CPF válido.");
            return;
        }

        showLoader("Aguarde...");

        AntecipadoNewService.getUserAPI(this)
                .recover(recoverRequest)
                .enqueue(new Callback<UserRecoverResponse>() {
                    @Override
                    public void onResponse(Call<UserRecoverResponse> call, Response<UserRecoverResponse> response) {
                        // HTTP error: an error body with code 404 means the user was not found.
                        // Any other code, a body that cannot be parsed, or an exception while
                        // parsing falls back to the generic service error. The loader is hidden
                        // first, so every branch leaves the form usable.
                        if(!response.isSuccessful()) {
                            ANForgetPasswordActivity.this.hideLoader();
                            ANLog.createLog(ANLog.LogType.ERROR,TAG, "RecoverPassword()");

                            try {
                                ResponseError errorBody = ResponseError.getErrorBodyFromResponse(response);

                                if (errorBody != null && errorBody.getCode() == 404) {
                                    showErrorDialog(getString(R.string.message_user_not_found));
                                } else {
                                    showErrorService();
                                }
                            } catch (Exception e) {
                                ANLog.createLog(ANLog.LogType.ERROR, TAG, "send::failure", e);
                                showErrorService();
                            }

                            return;
                        }

                        ANForgetPasswordActivity.this.hideLoader();

                        // With a body, a success status opens the success screen with the response
                        // data. Otherwise the server's message is shown if present, else the
                        // generic service error. A missing body produces nothing beyond hiding the
                        // loader.
                        if (response.body() != null) {
                            if(response.body().isStatusSuccess()) {
                                showSuccessActivity(response.body().getData());
                            } else if (response.body().getMessage() != null) {
                                showErrorDialog(response.body().getMessage());
                            } else {
                                showErrorService();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<UserRecoverResponse> call, Throwable t) {
                        // The call failed without a response: the loader is hidden, the cause is
                        // logged and a network error is shown.
                        ANForgetPasswordActivity.this.hideLoader();
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, "RecoverPassword()", t.getCause());
                        showNetworkError();
                    }
                });
    }

    /**
     * Finishes this screen so that Back does not return to the recovery form.
     */
    private void showSuccessActivity(String recoverResponse) {
        // The response data is formatted into the success string resource and passed to
        // ANSuccessActivity under its MESSAGE key.
        String message = getString(R.string.message_success_recover, recoverResponse);

        Intent i = new Intent(this, ANSuccessActivity.class);
        i.putExtra(ANSuccessActivity.MESSAGE, message);
        startActivity(i);
        finish();
    }
}
