/*
 * Runs the SDK's sign-in screen, which logs a user in with a username and password or through
 * Facebook, saves the returned user and then opens the home screen. setupView binds the widgets
 * and fonts. onCreate shapes the toolbar, logo and buttons from the intent and the shared config,
 * and wires the listeners. Two text watchers mirror both fields into the username and password
 * fields, which onSaveInstanceState stores and onCreate restores. Both login paths end in an
 * enqueued Retrofit call whose success callback migrates the response into a User, saves it and
 * calls showHome, which finishes this activity. The Facebook path can stop to ask for storage
 * permission, and onRequestPermissionsResult then restarts it.
 */
package com.ixvalio.antecipadosdk.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.AntecipadoAccount;
import com.ixvalio.antecipadosdk.AntecipadoFacebook.ANFacebookManager;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationFacebookRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationLoginRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataResponse;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANFonts;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANUtils;
import com.ixvalio.antecipadosdk.Utils.PermissionHelper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ANLoginActivity extends ANMasterActivity {

    private static final String TAG = "ANLoginActivity";
    private static final String AUTHENTICATE_TAG = "Authenticate()";

    /**
     * Bundle keys for the mirrored credentials, so a recreated activity, for example after
     * rotation, refills both fields in onCreate.
     */
    private static final String BUNDLE_USERNAME = "bundle_username";
    private static final String BUNDLE_PASSWORD = "bundle_password";
    /**
     * Request code that ties the storage-permission answer in onRequestPermissionsResult back to
     * the Facebook login attempt.
     */
    private static final int FACEBOOK_LOGIN_REQUEST_PERMISSION = 201;

    private ImageView logo;
    private TextInputLayout usernameTextInput;
    private TextInputLayout passwordTextInput;
    private AppCompatButton login;
    private TextView forgetPassword;
    private AppCompatButton facebook;
    private AppCompatButton signUp;
    private AppCompatButton visit;

    /**
     * Intent extra key for a parcelable AuthenticationLoginRequest; when a caller supplies one,
     * onCreate fills both fields from it and logs in at once.
     */
    public static final String USERLOGINMODEL = "com.ixvalio.antecipadosdk.Activity.ANLoginActivity.USERLOGINMODEL";

    /**
     * Kept in step with the text fields by the watchers in onCreate, and read only by
     * onSaveInstanceState; the request itself reads the fields directly.
     */
    String username;
    String password;

    /**
     * Created only by configFacebookButton, so it stays null when the config hides the Facebook
     * button; loginWithFacebook returns early in that case.
     */
    private ANFacebookManager mANFacebookManager;


    /**
     * Finds every widget from the login layout and applies the shared font to the buttons and the
     * forgot-password link; onCreate uses these references, so they must be bound before it runs.
     */
    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_login);
        logo = (ImageView) findViewById(R.id.imageview_login_logo);
        usernameTextInput = (TextInputLayout) findViewById(R.id.inputlayout_login_username);
        passwordTextInput = (TextInputLayout) findViewById(R.id.inputlayout_login_password);
        login = (AppCompatButton) findViewById(R.id.button_login_login);
        forgetPassword = (TextView) findViewById(R.id.textview_login_forgotpassoword);
        facebook = (AppCompatButton) findViewById(R.id.button_login_facebook);
        signUp = (AppCompatButton) findViewById(R.id.button_login_signup);
        visit = (AppCompatButton) findViewById(R.id.button_login_visit);

        //Configura a fonte do app
        final Typeface nexaFont = ANFonts.getNexaFont(this);
        login.setTypeface(nexaFont);
        forgetPassword.setTypeface(nexaFont);
        facebook.setTypeface(nexaFont);
        signUp.setTypeface(nexaFont);
        visit.setTypeface(nexaFont);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Verifica se existe algum estado salvo
        if (savedInstanceState != null) {
            // Restored before the watchers and setText calls below, so the else branch at the end
            // of onCreate writes these values back into the fields.
            username = savedInstanceState.getString(BUNDLE_USERNAME);
            password = savedInstanceState.getString(BUNDLE_PASSWORD);
        }
        //Configura a toolbar
        if (getIntent() != null) {
            // The boolean "force" extra shows the app title with an up arrow; without it the
            // toolbar is hidden.
            if (getIntent().getBooleanExtra("force", false)) {
                getToolbar().setTitle(getString(R.string.app_name));
                getToolbar().setDisplayHomeAsUpEnabled(true);
                getToolbar().show();
            } else {
                getToolbar().hide();
            }
        }else if(getToolbar() != null){
            // This branch is reached only when there is no intent, and then the config decides the
            // up arrow and whether the action bar is hidden.
            getToolbar().setDisplayHomeAsUpEnabled(getConfig().isDisplayHomeAsUpEnabled());
            if(getConfig().isHideActionBar()){
                getToolbar().hide();
            }
        }

        //Configura a logo antecipado
        if (config.isLogoAntecipadoLogin()) {
            // A login-specific logo from the config takes priority over the general logo; when
            // neither flag is set, the layout's default image stays.
            logo.setImageResource(config.getLogoAntecipadoLoginRes());
        } else if (config.isLogoAntecipadoRes()) {
            logo.setImageResource(config.getLogoAntecipadoRes());
        }

        //Foca no campo de email para que seja mostrado o teclado
        usernameTextInput.getEditText().requestFocus();

        //Configura os botões do usuário
        if (getConfig().isHideFacebookButton()) {
            // Facebook setup runs only when the button is visible, so a hidden button leaves the
            // Facebook manager unset.
            this.facebook.setVisibility(View.GONE);
        } else {
            //Configura o facebook
            configFacebookButton();
            this.facebook.setVisibility(View.VISIBLE);
        }

        if (getConfig().isHideVisitorButton()) {
            this.visit.setVisibility(View.GONE);
        } else {
            this.visit.setVisibility(View.VISIBLE);
        }

        //Configura a tela de recuperação de senha
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPasswordView(v);
            }
        });

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFormCadastro(v);
            }
        });

        visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHome();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authenticate(view);
            }
        });

        /* Trata os campos de texto. */
        usernameTextInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke copies the whole text, so the field below always holds the
                // current contents; the password watcher does the same for the password.
                username = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /* Trata os campos de texto. */
        passwordTextInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watchers are already registered here, so the setText calls in both branches also
        // update the mirrored fields.
        AuthenticationLoginRequest autenticationLoginRequest = getIntent().getParcelableExtra(USERLOGINMODEL);
        if (autenticationLoginRequest != null) {
            usernameTextInput.getEditText().setText(autenticationLoginRequest.getUsername());
            passwordTextInput.getEditText().setText(autenticationLoginRequest.getPassword());
            // Logs in straight away with a null view, just as the login button would, using the
            // credentials just written into the fields.
            authenticate(null);
        } else {
            usernameTextInput.getEditText().setText(username);
            passwordTextInput.getEditText().setText(password);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The password is saved in the bundle together with the username, so both fields come back
        // after recreation.
        outState.putString(BUNDLE_USERNAME, username);
        outState.putString(BUNDLE_PASSWORD, password);
    }

    /**
     * Opens the registration screen in new-user mode. A null view marks a call from the Facebook
     * path, and only then is the current Facebook profile attached so the form can start from it.
     * The profile is looked up only when the Facebook button is enabled.
     */
    private void showFormCadastro(View v) {
        try {
            Intent intent = new Intent(this, ANPersonUpdateActivity.class);

            //Prepara as informações do facebook caso configurado
            Profile profile = null;
            if(!config.isHideFacebookButton()) {
                profile = Profile.getCurrentProfile();
            }

            //Verifica se deve enviar dados
            if (v == null) {
                if (profile != null) {
                    intent.putExtra(ANPersonUpdateActivity.FACEBOOK_PROFILE, profile);
                }
            }
            //Caso não feito login deve mandar o cliente preencher todos os dados
            intent.putExtra(ANPersonUpdateActivity.ACTION_NEW, true);
            startActivity(intent);
        } catch (Exception ex) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "showFormCadastro()", ex);
            showErrorDialog("Não foi possível abrir o formulário de cadastro.");
        }
    }

    /**
     * Labels the alternative identifier offered in the retry dialog, from the typed text after
     * ANUtils.unmask. Text containing "@" yields "CPF", and anything else, an empty field
     * included, yields "EMAIL".
     */
    private String getMailDocumentOption() {
        String username = ANUtils.unmask(usernameTextInput.getEditText().getText().toString());
        if (username.contains("@")) {
            return "CPF";
        }
        return "EMAIL";
    }

    private void showLoginAlert() {
        showLoginAlert("Usuário e/ou senha inválidos.");
    }

    /**
     * A null message falls back to the no-argument overload and its default invalid-credentials
     * text. The title joins the message with a question, and items 0 to 2 retry or open password
     * recovery. Item 3, "Cancelar", has no case, so picking it only closes the list dialog.
     */
    private void showLoginAlert(String message) {
        if(message == null) {
            showLoginAlert();
            return;
        }
        CharSequence items[] = new CharSequence[]{
                "Tentar novamente",
                "Tentar novamente com " + getMailDocumentOption(),
                "Esqueci minha senha",
                "Cancelar"};

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(message + "\nO que deseja fazer?")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                tryAgainPassword();
                                break;
                            case 1:
                                tryAgainLogin();
                                break;
                            case 2:
                                forgetPasswordView(null);
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Clears both fields and their errors; because the username is focused last, the cursor ends
     * up in the username field.
     */
    private void tryAgainLogin() {
        tryAgainPassword();
        usernameTextInput.getEditText().setText("");
        usernameTextInput.setErrorEnabled(false);
        usernameTextInput.requestFocus();
    }

    private void tryAgainPassword() {
        passwordTextInput.getEditText().setText("");
        passwordTextInput.setErrorEnabled(false);
        passwordTextInput.requestFocus();
    }

    /**
     * Clears old errors first, so a retry never shows stale messages, and stops when
     * isNetworkValid is false. Each empty field gets its own error, so both can be flagged at once
     * before the single toast and return. The view argument is not read, which lets onCreate call
     * this with null.
     */
    private void authenticate(View view) {
        usernameTextInput.setErrorEnabled(false);
        passwordTextInput.setErrorEnabled(false);

        if (!isNetworkValid()) {
            return;
        }

        //Caso não tenha informado as credenciais solicita ao usuário preencher ambos os campos
        if (isEmpty(usernameTextInput.getEditText())) {
            usernameTextInput.setErrorEnabled(true);
            usernameTextInput.setError("Informe seu CPF/Email");
        }

        if (isEmpty(passwordTextInput.getEditText())) {
            passwordTextInput.setErrorEnabled(true);
            passwordTextInput.setError("Informe sua senha");
        }

        //Mostra erro caso o usuário não tenha preenchido os dados corretamente
        if (isEmpty(usernameTextInput.getEditText()) || isEmpty(passwordTextInput.getEditText())) {
            showToast("Informe os dados corretamente");
            return;
        }


        try {
            // The loader is hidden in every callback branch, and a failure while building the
            // request goes to the outer catch.
            showLoader("Autenticando...");
            final AuthenticationLoginRequest loginRequest = getAuthenticationLoginRequest();

            Call<UserDataResponse> request = AntecipadoNewService.getUserAPI(this).loginWithPass(loginRequest);
            request.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    if (!response.isSuccessful()) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, AUTHENTICATE_TAG);
                        hideLoader();
                        ResponseError error = ResponseError.getErrorBodyFromResponse(response);
                        // Code 203 in the error body gets a dedicated warning. Any other
                        // unsuccessful response, including one with no readable error body, falls
                        // through to the retry dialog.
                        if (error != null && error.getCode() == 203) {
                            showWarningDialog(getString(R.string.message_checkuser_invalid));
                            return;
                        }
                        showLoginAlert();
                        return;
                    }
                    hideLoader();
                    try {
                        if (response.body().isStatusSuccess() && response.body().getData() != null) {

                            User user = User.migrateFromBaseUser(response.body().getData());
                            // The user built from the response gets the password that was sent,
                            // the trimmed field value, before it is saved.
                            user.setPassword(loginRequest.getPassword());
                            user.save();

                            // showHome finishes this activity after a saved login, so the back
                            // button does not return to the login form.
                            showHome();
                        } else {
                            // A successful HTTP response can still be refused in its body; code
                            // 203 there gets the same warning as in the error body, and any other
                            // refusal opens the retry dialog.
                            if (response.body().getCode() == 203) {
                                showWarningDialog(getString(R.string.message_checkuser_invalid));
                                return;
                            }
                            showLoginAlert();
                        }
                    } catch (Exception e) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, AUTHENTICATE_TAG, e);
                        showErrorUnknown();
                    }
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    // Only the cause of the throwable is logged; the user sees the generic network
                    // error.
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, AUTHENTICATE_TAG, t.getCause());
                    hideLoader();
                    showNetworkError();
                }
            });
        } catch (Exception ex) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, AUTHENTICATE_TAG, ex);
            showErrorUnknown();
        }
    }

    /**
     * Both values are trimmed, so an entry such as "  1234 " is sent as "1234". The empty check in
     * authenticate runs on the raw text, so whitespace alone passes it and then goes out as an
     * empty string. The declared NoSuchAlgorithmException is caught by the try in authenticate and
     * shown as an unknown error.
     */
    private AuthenticationLoginRequest getAuthenticationLoginRequest() throws NoSuchAlgorithmException {
        String username = usernameTextInput.getEditText().getText().toString().trim();
        String password = passwordTextInput.getEditText().getText().toString().trim();
        return new AuthenticationLoginRequest(username, password);
    }

    private void forgetPasswordView(View v) {
        // Passes the trimmed username so the recovery screen can start with what the user already
        // typed.
        startActivity(ANForgetPasswordActivity.getLaunchIntent(this, usernameTextInput.getEditText().getText().toString().trim()));
    }

    /**
     * Uses the application context for the intent and finishes this activity, so the login screen
     * leaves the back stack.
     */
    private void showHome() {
        startActivity(ANHomeActivity.getLaunchIntent(getApplicationContext()));
        finish();
    }

    /**
     * Builds the Facebook manager with a callback whose success goes into loginWithFacebook, and
     * whose error shows a dialog while cancel is only logged.
     */
    private void configFacebookButton() {
        mANFacebookManager = new ANFacebookManager(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ANLog.createLog(ANLog.LogType.INFO, TAG, "Facebook Success");
                loginWithFacebook();
            }

            @Override
            public void onCancel() {
                ANLog.createLog(ANLog.LogType.INFO, TAG, "Facebook Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "Facebook Error", e);
                showErrorDialog("Ocorreu um erro ao conectar com a sua conta do Facebook.");
            }
        });
        // Logs out right after creation, so each new login screen starts without a Facebook
        // session.
        mANFacebookManager.logout();

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UtilsHelper.isNetworkAvailable(ANLoginActivity.this)) {
                    showWarningDialog(getString(R.string.networkMessage));
                } else {
                    // Once a session exists, for example after the storage permission was refused,
                    // a tap skips the Facebook dialog and sends the backend request again.
                    if (mANFacebookManager.isLoggin()) {
                        loginWithFacebook();
                    } else {
                        mANFacebookManager.login(ANLoginActivity.this);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the manager, which is how the Facebook login result
        // reaches the callback set up in configFacebookButton.
        mANFacebookManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a Facebook profile and write-storage permission before it asks the backend. A missing
     * permission triggers a request and a return, and onRequestPermissionsResult calls this method
     * again after a grant. The loader is shown first so it stays up while permission is asked.
     */
    private void loginWithFacebook() {
        if (mANFacebookManager == null) {
            return;
        }

        try {
            showLoader("Autenticando...");
            final Profile profile = mANFacebookManager.getProfile();

            if (profile == null) {
                showErrorDialog("Não foi possível coletar os dados do facebook.\nPor favor, tente novamente mais tarde.");
                return;
            }

            String[] neededPermissions = PermissionHelper.checkSelfPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (neededPermissions.length != 0) {
                ActivityCompat.requestPermissions(this, neededPermissions, FACEBOOK_LOGIN_REQUEST_PERMISSION);
            } else {
                // Only the Facebook profile id is sent to the backend.
                final AuthenticationFacebookRequest authenticationFacebook = new AuthenticationFacebookRequest(profile.getId());
                Call<UserDataResponse> request = AntecipadoNewService.getUserAPI(this).loginWithFacebook(authenticationFacebook);
                request.enqueue(new Callback<UserDataResponse>() {
                    @Override
                    public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                        if (!response.isSuccessful()) {
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, AUTHENTICATE_TAG);
                            hideLoader();
                            ResponseError error = ResponseError.getErrorBodyFromResponse(response);
                            // A 400 from the backend sends the user to registration with the
                            // Facebook profile, through the null-view branch of showFormCadastro;
                            // other errors show a generic profile-validation dialog.
                            if (error != null && error.getCode() == 400) {
                                showFormCadastro(null);
                            } else {
                                showErrorDialog("Não foi possível validar seu perfil.\nTente novamente mais tarde");
                            }
                            return;
                        }
                        hideLoader();
                        try {
                            if (response.body() == null) {
                                showErrorService();
                                return;
                            }
                            // A body that is not successful or carries no data leaves the user on
                            // this screen with the loader hidden and no message.
                            if (response.body().isStatusSuccess() && response.body().getData() != null) {
                                User user = User.migrateFromBaseUser(response.body().getData());
                                user.save();
                                showHome();
                            }
                        } catch (Exception e) {
                            // A failure while saving or opening home also logs the account out
                            // before the unknown-error message.
                            AntecipadoAccount.logout(ANLoginActivity.this);
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, AUTHENTICATE_TAG, e);
                            showErrorUnknown();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserDataResponse> call, Throwable t) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, AUTHENTICATE_TAG, t.getCause());
                        hideLoader();
                        showNetworkError();
                    }
                });
            }
        } catch (Exception ex) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "loginWithFacebook()", ex);
            // Unlike the password path, this catch also hides the loader, since it was shown
            // before anything that can throw.
            hideLoader();
            showErrorUnknown();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case FACEBOOK_LOGIN_REQUEST_PERMISSION:
                // Refused, or cancelled (empty results): the loader closes, and the next tap on the
                // button asks again.
                if (grantResults.length > 0 && PermissionHelper.checkAllGranted(permissions, grantResults)) {
                    // A grant restarts the whole Facebook login; the permission check inside
                    // passes now, so the backend request is sent.
                    loginWithFacebook();
                } else {
                    hideLoader();
                }
                break;
        }
    }
}
