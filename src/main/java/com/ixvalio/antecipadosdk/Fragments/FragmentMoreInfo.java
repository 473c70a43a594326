/*
 * Shows the logged-in user's profile screen, with photo, name, email, email-verification state and
 * a registration-progress bar, plus action buttons that are switched on or off by the SDK
 * configuration. onCreateView binds the widgets, sends every clickable view to the single onClick
 * dispatcher and creates the progress animation and Facebook manager. onResume re-reads the stored
 * account into mUser and calls load, which fills the widgets and asks the server for fresh
 * progress. Network callbacks (progress, resend, Facebook link and unlink) write their results
 * into the stored User and then refresh the matching widgets. onActivityResult reloads after a
 * profile edit or email change and passes any other result to the Facebook manager.
 */
package com.ixvalio.antecipadosdk.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalio.androidcommon.helpers.UtilsHelper;
import com.ixvalio.antecipadosdk.Activity.ANChangeEmailActivity;
import com.ixvalio.antecipadosdk.Activity.ANChangePasswordActivity;
import com.ixvalio.antecipadosdk.Activity.ANPersonMissingDataActivity;
import com.ixvalio.antecipadosdk.Activity.ANPersonUpdateActivity;
import com.ixvalio.antecipadosdk.AntecipadoAccount;
import com.ixvalio.antecipadosdk.AntecipadoConfig;
import com.ixvalio.antecipadosdk.AntecipadoFacebook.ANFacebookManager;
import com.ixvalio.antecipadosdk.DialogCustom.ANQRCodeDialog;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.FacebookRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserFacebookResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserProfileProgressResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserResendResponse;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANColor;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.BitmapHelper;
import com.ixvalio.antecipadosdk.Utils.ProgressBarAnimation;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment que mostra informações do usuário logado
 */
public class FragmentMoreInfo extends FragmentBase implements View.OnClickListener {
    /**
     * Classe utilizada no loggin
     */
    private static final String TAG = "com.ixvalio.antecipadosdk.fragments.FragmentMoreInfo";

    /**
     * Request usado para fazer um request para a classe ANPersonUpdateActivity
     */
    private final static int REQUEST_EDIT_PROFILE = 1001;

    /**
     * Account snapshot read from User.getAccount() in onResume and after edits or Facebook
     * changes. It stays null until the first onResume, which is why setUserVisibleHint checks it.
     */
    private User mUser;
    /**
     * Created anew on each onCreateView and used only by logout.
     */
    private AntecipadoAccount mAntecipadoAccount;

    // region Elementos da tela
    private ImageButton imageviewPersonInfoProfile;
    private TextView textviewPersonInfoName;
    private TextView textviewPersonInfoEmail;
    private Button buttonPersonInfoEdit;
    private Button buttonPersonInfoResend;
    private RelativeLayout relativelayoutPersonInfoHeader;
    private ImageView imageviewPersonInfoIconEmail;
    private TextView textviewPersonInfoEmailValid;
    private TextView textviewPersonInfoStatusProgress;
    private ProgressBar progressbarPersonInfoProgress;
    private Button buttonPersonInfoChangePassword;
    private Button buttonPersonInfoQrcode;
    private Button buttonPersonInfoExit;
    private Button buttonPersoninfoChangeEmail;
    private Button buttonPersoninfoFacebook;
    private Button buttonPersonContact;

    /**
     * Looks up every widget in the inflated layout. It must run before the listener wiring and
     * configButton in onCreateView, because both dereference these fields.
     */
    private void setupView(View v) {
        imageviewPersonInfoProfile = (ImageButton) v.findViewById(R.id.imageview_personinfo_profile);
        textviewPersonInfoName = (TextView) v.findViewById(R.id.textview_personinfo_name);
        textviewPersonInfoEmail = (TextView) v.findViewById(R.id.textview_personinfo_email);
        buttonPersonInfoEdit = (Button) v.findViewById(R.id.button_personinfo_edit);
        buttonPersonInfoResend = (Button) v.findViewById(R.id.button_personinfo_resend);
        relativelayoutPersonInfoHeader = (RelativeLayout) v.findViewById(R.id.relativelayout_personinfo_header);
        imageviewPersonInfoIconEmail = (ImageView) v.findViewById(R.id.imageview_personinfo_iconemail);
        textviewPersonInfoEmailValid = (TextView) v.findViewById(R.id.textview_personinfo_email_valid);
        textviewPersonInfoStatusProgress = (TextView) v.findViewById(R.id.textview_personinfo_statusprogress);
        progressbarPersonInfoProgress = (ProgressBar) v.findViewById(R.id.progressbar_personinfo_progress);
        buttonPersonInfoChangePassword = (Button) v.findViewById(R.id.button_personinfo_changepassword);
        buttonPersonInfoQrcode = (Button) v.findViewById(R.id.button_personinfo_qrcode);
        buttonPersonInfoExit = (Button) v.findViewById(R.id.button_personinfo_exit);
        buttonPersoninfoChangeEmail = (Button) v.findViewById(R.id.button_personinfo_changeemail);
        buttonPersoninfoFacebook = (Button) v.findViewById(R.id.button_personinfo_facebook);
        buttonPersonContact = (Button) v.findViewById(R.id.button_contact);
    }
    // endregion

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.antecipado_fragment_personinfo, container, false);
        // The account helper is tied to the host activity that is current when the view is
        // created.
        mAntecipadoAccount = new AntecipadoAccount(getActivity());
        setupView(view);

        // All these views share this fragment as listener, and onClick tells them apart by
        // identity.
        buttonPersonInfoEdit.setOnClickListener(this);
        buttonPersonInfoResend.setOnClickListener(this);
        buttonPersonInfoChangePassword.setOnClickListener(this);
        buttonPersonInfoQrcode.setOnClickListener(this);
        buttonPersonInfoExit.setOnClickListener(this);
        buttonPersoninfoChangeEmail.setOnClickListener(this);
        buttonPersoninfoFacebook.setOnClickListener(this);
        buttonPersonContact.setOnClickListener(this);
        progressbarPersonInfoProgress.setProgress(0);

        // The header, the status text and the bar all lead to the same missing-data screen.
        relativelayoutPersonInfoHeader.setOnClickListener(this);
        textviewPersonInfoStatusProgress.setOnClickListener(this);
        progressbarPersonInfoProgress.setOnClickListener(this);

        // The animation must exist before updateProgress can run, because the progress callback
        // calls mProgressAnimation.setProgress. Building it here puts it ahead of the first load
        // in onResume.
        mProgressAnimation = new ProgressBarAnimation(progressbarPersonInfoProgress, 1500);
        // configButton reads the fields set by setupView, so it has to come after it.
        configButton();
        // Creates the Facebook manager only when the button is not hidden. Every later Facebook
        // method returns early while the manager is null.
        configureFacebookLogin();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so changes saved by other screens show when the user comes
        // back.
        mUser = User.getAccount();
        this.load();
    }

    private ProgressBarAnimation mProgressAnimation;

    /**
     * Passes each optional button and its config flag to setVisibilityFromBoolean. The Facebook
     * label is set only when that button is enabled. Icons are tinted with the config icon color,
     * except the Facebook icon, which uses its own config color.
     */
    private void configButton() {
        this.setVisibilityFromBoolean(buttonPersonInfoEdit, getConfig().isAllowEditPerson());
        this.setVisibilityFromBoolean(buttonPersonInfoChangePassword, getConfig().isAllowChangePassword());
        this.setVisibilityFromBoolean(buttonPersoninfoChangeEmail, getConfig().isAllowChangeEmail());
        this.setVisibilityFromBoolean(buttonPersonInfoExit, getConfig().isAllowLoggoutPerson());
        this.setVisibilityFromBoolean(buttonPersonInfoQrcode, getConfig().isShowQRCode());
        boolean facebookEnabled = !getConfig().isHideFacebookButton();
        if (facebookEnabled) {
            updateFacebookButton();
        }
        this.setVisibilityFromBoolean(buttonPersoninfoFacebook, facebookEnabled);

        // Tinting runs for every button, whether or not the flags above leave it visible.
        buttonPersonInfoChangePassword.setCompoundDrawablesWithIntrinsicBounds(ANColor.changeColorIcon(this.getActivity(), R.drawable.icon_key, getConfig().getIconsColor()), null, null, null);
        buttonPersonInfoQrcode.setCompoundDrawablesWithIntrinsicBounds(ANColor.changeColorIcon(this.getActivity(), R.drawable.icon_qrcode, getConfig().getIconsColor()), null, null, null);
        buttonPersonInfoExit.setCompoundDrawablesWithIntrinsicBounds(ANColor.changeColorIcon(this.getActivity(), R.drawable.icon_exit, getConfig().getIconsColor()), null, null, null);
        buttonPersoninfoFacebook.setCompoundDrawablesWithIntrinsicBounds(ANColor.changeColorIcon(this.getActivity(), R.drawable.com_facebook_button_icon, getConfig().getFacebookIconColor()), null, null, null);
        buttonPersonContact.setCompoundDrawablesWithIntrinsicBounds(ANColor.changeColorIcon(this.getActivity(), R.drawable.ic_help_outline, getConfig().getIconsColor()), null, null, null);
    }

    /**
     * Fills the screen in order: Facebook label, photo, name and email, then the asynchronous
     * progress request. Any exception, such as a null mUser reaching loadImage, is logged and ends
     * in the generic error message, so the widgets after the failing step keep their old content.
     */
    private void load() {
        try {
            updateFacebookButton();

            this.loadUserProfilePicture();
            //region Preencho o campo Nome, Email e progresso
            textviewPersonInfoName.setText(mUser.getName());
            textviewPersonInfoEmail.setText(mUser.getEmail());

            // Progress and verification widgets change only later, inside the request callback,
            // and only when the request succeeds.
            this.refreshProfileProgress(this.mUser);
            // endregion
        } catch (Exception error) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "load", error);
            this.showErrorUnknown();
        }
    }


    /**
     * Loads the photo twice. The first call passes 0 and 0, so no resize is done and something
     * appears at once. The posted runnable runs after layout, when the image button has a real
     * size, and reloads the photo resized and center-cropped to that size.
     */
    private void loadUserProfilePicture() {
        this.loadImage(this.mUser, 0, 0);
        getView().post(new Runnable() {
            @Override
            public void run() {
                int largura = imageviewPersonInfoProfile.getWidth();
                int altura = imageviewPersonInfoProfile.getHeight();
                loadImage(mUser, largura, altura);
            }
        });
    }

    /**
     * Asks the server for the user's progress and email state. On a successful body with data, it
     * stores both values on the given user and saves it, but touches the widgets only while the
     * fragment is visible to the user. The failure paths only log, so the screen keeps its
     * previous values.
     */
    private void refreshProfileProgress(final User user) {
        AntecipadoNewService.getUserAPI(getActivity())
                .profileProgress(user.getUserID())
                .enqueue(new Callback<UserProfileProgressResponse>() {
                    @Override
                    public void onResponse(Call<UserProfileProgressResponse> call, Response<UserProfileProgressResponse> response) {
                        if (!response.isSuccessful()) {
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "refreshProfileProgress()");
                            return;
                        }
                        // All three checks must pass, or nothing is stored and nothing on screen
                        // changes.
                        if (response.body() != null && response.body().isStatusSuccess() && response.body().getData() != null) {
                            user.setVerifiedEmail(response.body().getData().isVerified());
                            user.setProgress(response.body().getData().getProgress());
                            user.save();
                            // If the fragment is not visible now, setUserVisibleHint later applies
                            // the saved values when it becomes visible.
                            if (getUserVisibleHint()) {
                                updateProgress(user.getProgress());
                                updateVerifiedEmail(user.isVerifiedEmail());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserProfileProgressResponse> call, Throwable error) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, "refreshProfileProgress()", error);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onCreateView and onResume, while mUser is still null, or after the
        // view was destroyed. The checks leave both cases to onResume, which loads the account
        // and fills the view.
        if (isVisibleToUser && this.mUser != null && getView() != null) {
            // Reapplies the values saved by the last progress refresh and reloads the photo,
            // without any network request.
            this.updateProgress(mUser.getProgress());
            this.updateVerifiedEmail(mUser.isVerifiedEmail());
            this.loadUserProfilePicture();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Atualiza na tela o texto/progresso do status do email
     *
     * @param verified É o status da confirmação do email
     */
    private void updateVerifiedEmail(Boolean verified) {
        // The resend button is shown only while the email is unverified. The verified state uses
        // the config icon color for both text and icon tint. The unverified state uses a fixed
        // parsed color for the text and leaves the icon untinted. A null argument fails when
        // unboxed, and the catch below logs it.
        try {
            this.setVisibilityFromBoolean(buttonPersonInfoResend, !verified);
            int iconCheck = R.drawable.icon_circle_check;
            int iconCruz = R.drawable.icon_circle_cross;
            int colorCheck = getConfig().getIconsColor();
            int colorCruz = Color.parseColor("#ed1c24");

            int iconUsed;


            // Clearing first matters when the state flips from verified to unverified. Without it,
            // the cross icon would keep the tint set on the check icon.
            this.imageviewPersonInfoIconEmail.clearColorFilter();

            if (verified) {
                textviewPersonInfoEmailValid.setText("E-mail verificado");
                textviewPersonInfoEmailValid.setTextColor(colorCheck);
                iconUsed = iconCheck;
                imageviewPersonInfoIconEmail.setImageResource(iconUsed);
                imageviewPersonInfoIconEmail.setColorFilter(colorCheck, PorterDuff.Mode.SRC_IN);
            } else {
                textviewPersonInfoEmailValid.setText("E-mail não verificado");
                textviewPersonInfoEmailValid.setTextColor(colorCruz);
                iconUsed = iconCruz;
                imageviewPersonInfoIconEmail.setImageResource(iconUsed);
            }
        } catch (Exception error) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "updateVerifiedEmail()", error);
        }
    }

    /**
     * @param progress É o progresso atual do usuário, um valor entre 0 e 100
     */
    private void updateProgress(long progress) {
        // Sets the text, animates the bar to the value, and picks the bar tint by band: up to 0, 1
        // to 50, 51 to 70, 71 to 99, and 100 or more, which uses the config icon color. For
        // example, 65 falls in the third band and 100 takes the config color. Values outside 0 to
        // 100 land in the first or last band.
        try {
            //Cor é atualiza de acordo com a regra de negócio
            this.textviewPersonInfoStatusProgress.setText("Status do seu cadastro - " + progress + "% concluído");
            // The long is cast to int for the animation. The text above shows the uncast value.
            this.mProgressAnimation.setProgress((int) progress);
            String color = "#aaaaaa";

            // Starts with the same color as the lowest band, so corUsada always holds a color even
            // before any branch runs.
            int corUsada = Color.parseColor(color);

            if (progress <= 0) {
                color = "#aaaaaa";
                corUsada = Color.parseColor(color);
            } else if (progress <= 50) {
                color = "#dc0005";
                corUsada = Color.parseColor(color);
            } else if (progress > 50 && progress <= 70) {
                color = "#f3d400";
                corUsada = Color.parseColor(color);
            } else if (progress > 70 && progress < 100) {
                color = "#0097d6";
                corUsada = Color.parseColor(color);
            } else if (progress >= 100) {
                corUsada = getConfig().getIconsColor();
            }

            // The tint goes on the bar's progress drawable, not on the ProgressBar view.
            this.progressbarPersonInfoProgress.getProgressDrawable().setColorFilter(corUsada, PorterDuff.Mode.SRC_IN);
        } catch (Exception error) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "updateProgress()", error);
        }
    }

    /**
     * @param fileName A partir do nome do arquivo devolve a URI completa
     * @return A URI indicando o endereço da imagem
     */
    private Uri getPictureFullName(String fileName) {
        // Joins the external storage path from BitmapHelper and the file name with a slash. A null
        // name becomes the text "null" in the path. onActivityResult builds the same Uri to drop
        // Picasso's cached copy, so both places must build the path the same way.
        return Uri.fromFile(new File(BitmapHelper.getExternalStorage() + "/" + fileName));
    }

    /**
     * Carrega a imagem na local storage de acordo com o nome da mesma.
     * OBS: se a imagem não puder ser carregada, uma imagem padrão será usada
     * Caso sua largura ou altura seja maior que zero a imagem será redimensionada
     *
     * @param user   Usuário cuja foto será carregada
     * @param width  Uma largura válida é maior que zero
     * @param height É a altura válida é maior que zero
     */
    private void loadImage(User user, int width, int height) {
        // The photo is read from a local file named by the user's stored photo field, not
        // downloaded.
        Uri personPhoto = this.getPictureFullName(user.getPhoto());
        RequestCreator creator = Picasso.get()
                .load(personPhoto);
        // The same no-photo drawable shows while loading and after a failed load.
        creator.placeholder(R.drawable.antecipado_no_photo)
                .error(R.drawable.antecipado_no_photo);
        // Resizing happens when at least one dimension is positive. The first call from
        // loadUserProfilePicture passes 0 and 0, so it loads at the file's own size.
        if (width > 0 || height > 0) {
            creator.resize(width, height).centerCrop();
        }
        creator.into(imageviewPersonInfoProfile);
    }

    /**
     * Faz a verificação de qual item foi clicado no layout
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's identity. Dialog branches run their action only from
        // the one button given a listener, and the other button only closes the dialog.
        if (v.equals(buttonPersonInfoEdit)) {
            this.showEditProfile();
        } else if (v.equals(buttonPersonInfoResend)) {
            // The confirmation button calls resendEmail, which also checks the network and that
            // mUser has an email.
            this.createQuestionDialog("Deseja reenviar EMAIL?", "Deseja reenviar um EMAIL de confirmação?",
                    "Cancelar",
                    null,
                    "Reenviar EMAIL",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resendEmail();
                        }
                    })
                    .show();
        } else if (v.equals(buttonPersonInfoChangePassword)) {
            this.showChangePassword();
        } else if (v.equals(buttonPersonInfoQrcode)) {
            this.showQRCode();
        } else if (v.equals(buttonPersonInfoExit)) {
            this.createQuestionDialog(
                    "Deseja sair?",
                    "Deseja realmente sair da aplicação?",
                    "Cancelar",
                    null,
                    "Sair",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .show();
        } else if (v.equals(textviewPersonInfoStatusProgress) || v.equals(progressbarPersonInfoProgress) || v.equals(relativelayoutPersonInfoHeader)) {
            // Sends the current mUser snapshot to the missing-data screen.
            ANPersonMissingDataActivity.showMissingData(getContext(), mUser);
        } else if (v.equals(buttonPersoninfoChangeEmail)) {
            showChangeEmail();
        } else if (v.equals(buttonPersoninfoFacebook)) {
            // Reads the Facebook id from the stored account rather than mUser. A null or empty id
            // means no linked account, so login starts; otherwise the user is asked before
            // unlinking.
            String facebookId = User.getAccount().getFacebookId();
            if (facebookId == null || TextUtils.isEmpty(facebookId)) {
                this.askForFacebookLogin();
            } else {
                createQuestionDialog("Desconectar do facebook?",
                        "Não será mais possível logar usando a conta do facebook",
                        "Sim",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FragmentMoreInfo.this.askForFacebookLogout();
                            }
                        },
                        "Não",
                        null
                ).show();
            }
        } else if (v.equals(buttonPersonContact)) {
            String url = "https://support.example/contato";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    // region facebook

    private ANFacebookManager mFacebookManager;

    /**
     * Does nothing when the config hides the Facebook button. A successful Facebook login goes
     * straight to loginWithFacebook, which links the profile on the server. A cancel is only
     * logged, and an error shows the connect-error dialog.
     */
    private void configureFacebookLogin() {
        if (AntecipadoConfig.getInstance().isHideFacebookButton()) {
            return;
        }
        mFacebookManager = new ANFacebookManager(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ANLog.createLog(ANLog.LogType.INFO, TAG, "Facebook Success");
                FragmentMoreInfo.this.loginWithFacebook();
            }

            @Override
            public void onCancel() {
                ANLog.createLog(ANLog.LogType.INFO, TAG, "Facebook Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "Facebook Error", e);
                FragmentMoreInfo.this.showErrorDialog(FragmentMoreInfo.this.getString(R.string.facebook_connect_error));
            }
        });
    }

    /**
     * Checks the network first, then ends any open Facebook session so the login below starts a
     * new one. The login result reaches the manager through the forwarding at the end of
     * onActivityResult.
     */
    private void askForFacebookLogin() {
        if (!UtilsHelper.isNetworkAvailable(mActivity)) {
            showWarningDialog(getString(R.string.networkMessage));
            return;
        }
        if (mFacebookManager == null) {
            return;
        }
        if (mFacebookManager.isLoggin()) {
            mFacebookManager.logout();
        }
        mFacebookManager.login(this.getActivity());
    }

    /**
     * Ends the local Facebook session, then asks the server to unlink. updateFacebookButton runs
     * before the server answers, so the label still reflects the stored id until
     * logoutFromFacebook's callback clears it and refreshes the button again.
     */
    private void askForFacebookLogout() {

        if (!UtilsHelper.isNetworkAvailable(mActivity)) {
            showWarningDialog(getString(R.string.networkMessage));
            return;
        }
        if (mFacebookManager == null) {
            return;
        }
        mFacebookManager.logout();
        this.logoutFromFacebook();
        this.updateFacebookButton();
    }

    /**
     * Builds the request from the current Facebook profile and sends it to link that profile to
     * the logged-in user. The id the server returns in data is saved on the account.
     */
    private void loginWithFacebook() {
        if (mFacebookManager == null) {
            return;
        }
        final String userID = User.getAccount().getUserID();
        Profile profile = mFacebookManager.getProfile();
        FacebookRequest facebookRequest = new FacebookRequest(profile);
        AntecipadoNewService.getUserAPI(mActivity).addFacebookProfile(userID, facebookRequest.toMap()).enqueue(new Callback<UserFacebookResponse>() {
            @Override
            public void onResponse(Call<UserFacebookResponse> call, Response<UserFacebookResponse> response) {
                if (!response.isSuccessful()) {
                    ResponseError error = ResponseError.getErrorBodyFromResponse(response);
                    showErrorDialog(error.getMessage());
                    return;
                }
                // Re-reads the stored account before writing, so the new id lands on the current
                // copy and mUser follows it.
                mUser = User.getAccount();
                mUser.setFacebookId(response.body().getData());
                mUser.save();
                FragmentMoreInfo.this.updateFacebookButton();
            }

            @Override
            public void onFailure(Call<UserFacebookResponse> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    /**
     * Asks the server to unlink Facebook. Only on success is the stored id set to null and the
     * label switched back to login.
     */
    private void logoutFromFacebook() {
        final String userID = User.getAccount().getUserID();
        AntecipadoNewService.getUserAPI(mActivity).removeFacebookProfile(userID).enqueue(new Callback<UserFacebookResponse>() {
            @Override
            public void onResponse(Call<UserFacebookResponse> call, Response<UserFacebookResponse> response) {
                if (!response.isSuccessful()) {
                    ResponseError error = ResponseError.getErrorBodyFromResponse(response);
                    FragmentMoreInfo.this.showErrorDialog(error.getMessage());
                    return;
                }
                mUser = User.getAccount();
                mUser.setFacebookId(null);
                mUser.save();
                FragmentMoreInfo.this.updateFacebookButton();
            }

            @Override
            public void onFailure(Call<UserFacebookResponse> call, Throwable t) {
                showNetworkError();
            }
        });
    }

    /**
     * Sets the label from the stored account using the same null-or-empty test as onClick: no id
     * gives the login text, and any id gives the logout text.
     */
    private void updateFacebookButton() {
        if (buttonPersoninfoFacebook == null) {
            return;
        }
        String facebookId = User.getAccount().getFacebookId();
        if (facebookId == null || TextUtils.isEmpty(facebookId)) {
            buttonPersoninfoFacebook.setText(R.string.account_facebook_login);
        } else {
            buttonPersoninfoFacebook.setText(R.string.account_facebook_logout);
        }
    }

    // endregion

    private void showChangeEmail() {
        // The fragment itself is passed, and the change result is matched against
        // ANChangeEmailActivity.EMAIL_CHANGED in onActivityResult.
        ANChangeEmailActivity.startChangeEmailActivity(this);
    }

    private void showEditProfile() {
        // The false extra opens the update screen in edit mode. It is started for a result so that
        // RESULT_OK under REQUEST_EDIT_PROFILE reloads the screen.
        Intent intent = new Intent(this.getActivity(), ANPersonUpdateActivity.class);
        intent.putExtra("com.ixvalio.antecipadosdk.ANPersonUpdateActivity.ACTION_NEW", false); // Edição
        startActivityForResult(intent, REQUEST_EDIT_PROFILE);

    }

    /**
     * Runs only when isNetworkValid passes and mUser has a non-empty email. The loader is hidden
     * on every path. A failed response with no readable error body shows the generic service
     * error; otherwise the server's message is shown as a warning. On success, the toast adds the
     * data field of the response body.
     */
    private void resendEmail() {
        if (this.isNetworkValid()) {
            if (mUser == null || TextUtils.isEmpty(mUser.getEmail())) {
                showErrorDialog(this.getActivity().getString(R.string.message_email_not_found));
                return;
            }

            this.showLoader("Reenviando EMAIL...");
            AntecipadoNewService.getUserAPI(this.getActivity())
                    .resendConfirmationMail(mUser.getUserID(), "")
                    .enqueue(new Callback<UserResendResponse>() {
                        @Override
                        public void onResponse(Call<UserResendResponse> call, Response<UserResendResponse> response) {
                            if (!response.isSuccessful()) {
                                ANLog.createLog(ANLog.LogType.ERROR, TAG, "resendEmail()");
                                hideLoader();
                                ResponseError errorBody = ResponseError.getErrorBodyFromResponse(response);
                                if (errorBody == null) {
                                    showErrorService();
                                } else {
                                    showWarningDialog(errorBody.getMessage());
                                }
                                return;
                            }
                            hideLoader();
                            showToastLong("Email enviado com sucesso para\n" + response.body().getData());
                        }

                        @Override
                        public void onFailure(Call<UserResendResponse> call, Throwable error) {
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "resendEmail()", error);
                            hideLoader();
                            showNetworkError();
                        }
                    });

        }
    }

    /**
     * Started without a result, so nothing on this screen refreshes specially afterwards.
     */
    private void showChangePassword() {
        Intent intent = new Intent(this.getActivity(), ANChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * The QR code dialog opens only when User.isValidProfile passes. Otherwise a warning offers to
     * complete the profile, and the update screen is started through the activity, not for a
     * result, so the refresh comes from onResume on return.
     */
    private void showQRCode() {
        if (User.isValidProfile()) {
            new ANQRCodeDialog(this.getContext()).show();
        } else {
            this.createQuestionDialog(
                    "Aviso",
                    this.getString(R.string.message_incomplete_qrcode),
                    "Completar cadastro",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), ANPersonUpdateActivity.class);
                            intent.putExtra("com.ixvalio.antecipadosdk.ANPersonUpdateActivity.ACTION_NEW", false); // Edição
                            getActivity().startActivity(intent);
                        }
                    }
            ).show();
        }
    }

    /**
     * Logs out through the account helper and then closes the host activity.
     */
    private void logout() {
        this.mAntecipadoAccount.logout();
        getActivity().finish();
    }

    /**
     * An edit returning RESULT_OK reloads the account and the screen, and an email change
     * returning RESULT_OK stores the new email from the newEmail extra. Any other result goes to
     * the Facebook manager when it exists, including an edit that did not return RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_PROFILE && resultCode == Activity.RESULT_OK) {
            // Edição
            mUser = User.getAccount();
            // The photo file path can stay the same after an edit, so Picasso's cached bitmap for
            // that Uri is dropped before load shows the photo again.
            Picasso.get().invalidate(this.getPictureFullName(mUser.getPhoto()));
            this.load();
            showToast("Cadastro atualizado com sucesso");

        } else if (requestCode == ANChangeEmailActivity.EMAIL_CHANGED && resultCode == Activity.RESULT_OK) {
            // Troca de e-mail
            mUser = User.getAccount();
            mUser.email = data.getStringExtra("newEmail");
            textviewPersonInfoEmail.setText(mUser.getEmail());
            // Only the email field is set and saved here. The rest of the screen is not reloaded.
            mUser.save();
        } else if (this.mFacebookManager != null) {
            this.mFacebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
