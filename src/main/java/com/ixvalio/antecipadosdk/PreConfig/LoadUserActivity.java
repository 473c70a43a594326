/*
 * A startup screen that shows a background and a progress bar, optionally waits for a first
 * location fix, and then routes the user. If no pre-account is configured it opens the intro.
 * Otherwise, after a short delay, it validates the configured ANPerson or ANToken against the user
 * API, saves the returned user and opens the home screen. Every outcome of that validation is
 * reported to the pre-account's AntecipadoResultListener, except when there is no network. The
 * field preConfig is set once in callNextIntent and read by the asynchronous callbacks, so those
 * callbacks depend on it already being set.
 */
package com.ixvalio.antecipadosdk.PreConfig;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Activity.ANIntroActivity;
import com.ixvalio.antecipadosdk.Activity.ANMasterActivity;
import com.ixvalio.antecipadosdk.AntecipadoAccount;
import com.ixvalio.antecipadosdk.App.ANApplication;
import com.ixvalio.antecipadosdk.Interfaces.ChangeLocationHandler;
import com.ixvalio.antecipadosdk.Manager.ANLocationManager;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.Address;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRequest;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANUtils;
import com.ixvalio.antecipadosdk.Utils.PermissionHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tela de inicialização do SDK, fará o carregamento de localização e se inicia o processo
 * de registro do Usuario no SDK
 */
public class LoadUserActivity extends ANMasterActivity implements ChangeLocationHandler {

    //Tempo para exibir a SplashScreen antes de continuar o processo
    private static final int SPLASH_DISPLAY_LENGTH = 500;

    //Request code para Localization
    private static final int LOADUSER_REQUEST_LOCATION = 202;
    /**
     * Name of the private preferences file that remembers whether the ANUtils.isCyanogenMod alert
     * was already confirmed.
     */
    private static final String CYANOGEN_ALERT = "CYANOGEN_ALERT";
    /**
     * Key inside that file; its default of true means the alert is shown until the user presses
     * Continuar once.
     */
    private static final String SHOW_ALERT_CYANOGEN = "SHOW_ALERT_CYANOGEN";

    /**
     * Holds getConfig().getPreAccount() from callNextIntent onward. It stays null when no
     * pre-account exists, and in that case neither accountValidate nor the callbacks ever run.
     */
    private AntecipadoPreConfig preConfig;

    /**
     * Stays null when location is disabled in config or permission was denied, which is why
     * onStop, onRestart and callNextIntent test it before use.
     */
    private ANLocationManager mLocationManager;
    /**
     * Read once in onCreate. It is not refreshed after the dialog writes false, because the
     * activity finishes right after that anyway.
     */
    private boolean showAlertCyanogen;

    private ProgressBar progressbarLoadUser;
    private ImageView imageviewLoadUserBackground;


    /**
     * Inflates the layout and binds the two views that onCreate later fills in.
     */
    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_loaduser);

        imageviewLoadUserBackground = (ImageView)findViewById(R.id.imageview_loaduser_background);
        progressbarLoadUser = (ProgressBar)findViewById(R.id.progressbar_loaduser);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mLocationManager != null) {
            // Stops location updates whenever the screen leaves view. onRestart starts them again.
            mLocationManager.stop();
        }
    }

    @Override
    protected void onRestart() {
        // Resumes the location updates that onStop paused, but only if a manager was started
        // earlier.
        super.onRestart();
        if (mLocationManager != null) {
            mLocationManager.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getToolbar() != null) {
            getToolbar().hide();
        }


        // Uses the configured background drawable when one is set; otherwise it clears the image.
        if(getConfig().isBackgroundRes()) {
            imageviewLoadUserBackground.setImageResource(getConfig().getBackgroundRes());
        } else {
            imageviewLoadUserBackground.setImageBitmap(null);
        }

        progressbarLoadUser.setVisibility(View.VISIBLE);

        // A permitAll policy lifts StrictMode detection for the current thread, which here is the
        // main thread. The setting therefore outlives this activity.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The alert is shown unless an earlier confirmation stored false under this key.
        SharedPreferences pref = getSharedPreferences(CYANOGEN_ALERT, MODE_PRIVATE);
        showAlertCyanogen = pref.getBoolean(SHOW_ALERT_CYANOGEN, true);
        // Every path out of here reaches callNextIntent: directly, after a permission denial, or
        // from changeLocation on the first fix.
        checkLocationPermissions();
    }

    /**
     * There are three outcomes: location is not used at all, permissions are already held, or a
     * runtime request is made and answered in onRequestPermissionsResult.
     */
    private void checkLocationPermissions() {
        if(!getConfig().canUseLocation()) {
            callNextIntent();
            return;
        }

        // An empty result is taken as all permissions granted. A non-empty result is passed as-is
        // to the permission request.
        String[] permissions = PermissionHelper.checkSelfPermissions(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        });

        if(permissions.length==0) {
            // With permissions held, the flow pauses here until changeLocation delivers a
            // location. Nothing else in this class calls callNextIntent on this branch.
            mLocationManager = ANApplication.startLocationManager();
            mLocationManager.setChangeLocationHandler(this);
        } else {
            ActivityCompat.requestPermissions(this, permissions, LOADUSER_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this screen's own request code is handled; results for other request codes are
        // ignored.
        switch (requestCode) {
            case LOADUSER_REQUEST_LOCATION: {
                // If any permission is refused, the flow continues without location instead of
                // blocking the startup.
                if (PermissionHelper.checkAllGranted(permissions,grantResults)) {
                    mLocationManager = ANApplication.startLocationManager();
                    mLocationManager.setChangeLocationHandler(this);
                } else {
                    callNextIntent();
                }
                break;
            }
        }
    }

    @Override
    public void changeLocation(Location location) {
        //Localização recebida, prossegue o fluxo
        callNextIntent();
    }

    /**
     * Detaching the handler stops further location fixes from re-entering this method. The manager
     * itself keeps running until onStop.
     */
    private void callNextIntent() {
        if (mLocationManager != null) {
            mLocationManager.setChangeLocationHandler(null);
        }

        //Verificar se o preAccount (personToken or Person)
        if(getConfig().getPreAccount()!=null) {
            preConfig = getConfig().getPreAccount();

            // A pre-account without a listener is rejected at once, because every later result of
            // the validation is delivered through that listener.
            if(preConfig.antecipadoResult==null){
                throw new IllegalArgumentException("AntecipadoResultListener not found!");
            }

            // Keeps the splash visible for SPLASH_DISPLAY_LENGTH (500 ms) before any network work
            // starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    accountValidate();
                }

            }, SPLASH_DISPLAY_LENGTH);
        } else {
            //Caso não existir, prossegue a execução normal
            showIntro();
        }
    }

    /**
     * Authenticating token or authenticating user with document
     */
    private void accountValidate() {
        // When offline, the dialog closes the screen without calling the listener, so the caller
        // gets neither success nor error.
        if(!isNetworkValid(false)) {
            this.createQuestionDialog("Verifique sua rede", getString(R.string.networkMessage), "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            },null,null).show();
            return;
        }

        try {
            // The ANPerson path always drops any logged-in user and registers again from the
            // person's data.
            if (preConfig instanceof ANPerson) {
                if(AntecipadoAccount.isLogged())
                    User.logout();

                this.registerToken(this.getUserAuthFromPerson((ANPerson)preConfig));
            } else
            if (preConfig instanceof ANToken) {
                String personToken = ((ANToken) preConfig).getPersonToken();
                if (personToken == null || personToken.isEmpty()) {

                    this.createQuestionDialog("Ops", "Não foi possível localizar o seu Token do Antecipado. \nPor favor, tente novamente mais tarde.", "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null, null).show();

                } else {
                    // If the stored user was created with this same token, the session is reused
                    // with no network call, and success is reported with a null token.
                    if(AntecipadoAccount.isLogged()) {
                        if (User.userTokenExists(personToken)) {
                            preConfig.antecipadoResult.antecipadoSuccess(null);
                            this.showHome();
                            return;
                        }
                        User.logout();
                    }

                    this.authToken((ANToken) preConfig);
                }
            } else {
                // Any other AntecipadoPreConfig subclass ends up in the catch below, which shows
                // the generic failure dialog.
                throw new IllegalArgumentException("Type account is invalid (" + preConfig.getClass().getSimpleName() + ")");
            }
        } catch (Exception e) {
            // Only synchronous errors are caught here. Failures inside the enqueued callbacks take
            // their own error paths.
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "accValidate",e);
            this.createQuestionDialog("Ops", "Não foi possível iniciar o Antecipado", "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            },null,null).show();
        }
    }

    /**
     * Copies the person's fields into a UserRequest with a nested Address, and carries the domain
     * over so the server can pick the right instance.
     */
    private UserRequest getUserAuthFromPerson(ANPerson person) {
        UserRequest userRequest = new UserRequest();
        userRequest.setDocumentNumber(person.getDocument());
        userRequest.setName(person.getName());
        userRequest.setOtherDocument(person.getOtherDocument());
        userRequest.setEmail(person.getEmail());

        // A birth date that throws while being read is logged and sent as null, so the rest of the
        // registration can still go ahead.
        try {
            userRequest.setBirthDate(person.getDateOfBirth());
        } catch (Exception exception){
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "birthDate", exception);
            userRequest.setBirthDate(null);
        }

        userRequest.setMaritalStatus(person.getMaritalStatus());
        userRequest.setGender(person.getGender());

        Address address = new Address();
        address.setZipCode(person.getZipCode());

        address.setStreet(person.getAddress());
        address.setNumber(person.getNumber());
        address.setComplement(person.getComplement());
        address.setNeighborhood(person.getNeighborhood());
        address.setCity(person.getCity());
        address.setState(person.getState());

        userRequest.setAddress(address);

        userRequest.setOccupation(person.getOccupation());

        userRequest.setDomain(person.getDomain());

        return userRequest;
    }

    private void authToken(final ANToken token) {
        // The token value is masked in the log output.
        Log.d(TAG,"Antecipado personToken( *** )");

        AntecipadoNewService.getUserAPI(this).authToken(token).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                // For a non-2xx response, SERVICE_ERROR is the fallback message, replaced by the
                // server's message when it parses and is non-empty. The finally block makes sure
                // the listener is called and the screen closes even if parsing the error body
                // throws.
                if(!response.isSuccessful()) {
                    ANLog.createLog(ANLog.LogType.ERROR,TAG,"authTokenError");
                    String message = getString(R.string.SERVICE_ERROR);
                    try {
                        ResponseError responseError = ResponseError.getErrorBodyFromResponse(response);
                        if (responseError != null && !responseError.getMessage().isEmpty())
                            message = responseError.getMessage();
                    } catch (Exception ex) {
                        ANLog.createLog(ANLog.LogType.ERROR,TAG,"authTokenError",ex);
                    } finally {
                        preConfig.antecipadoResult.antecipadoError(response.code(), message);
                        finish();
                    }
                } else {
                    // A 2xx response can still be a failure: a false status or missing data is
                    // reported with the code and message from the body.
                    if(response.body().isStatusSuccess() && response.body().getData()!=null) {

                        User user = User.migrateFromBaseUser(response.body().getData());
                        // Storing the caller's token lets userTokenExists match on the next launch
                        // and skip this request.
                        user.userToken = token.getPersonToken();
                        user.save();

                        preConfig.antecipadoResult.antecipadoSuccess(null);
                        LoadUserActivity.this.showHome();
                    } else {
                        preConfig.antecipadoResult.antecipadoError(response.body().getCode(),response.body().getMessage());
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                // Transport failures have no HTTP status, so -1 is passed as the error code.
                ANLog.createLog(ANLog.LogType.ERROR,TAG,"authTokenError",t.getCause());
                preConfig.antecipadoResult.antecipadoError(-1, getString(R.string.NETWORK_ERROR));
                finish();
            }
        });
    }

    private void registerToken(UserRequest userRequest) {
        // The UserRequest is wrapped in the envelope that registerAuthToken expects.
        UserDataRequest request = new UserDataRequest(userRequest);
        AntecipadoNewService.getUserAPI(this)
                .registerAuthToken(request)
                .enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                // The error handling mirrors authToken: use the server message when present, and
                // always notify the listener and finish.
                if(!response.isSuccessful()) {
                    ANLog.createLog(ANLog.LogType.ERROR,TAG,"regToken");
                    String message = getString(R.string.SERVICE_ERROR);
                    try {
                        ResponseError responseError = ResponseError.getErrorBodyFromResponse(response);
                        if (responseError != null && !responseError.getMessage().isEmpty())
                            message = responseError.getMessage();
                    } catch (Exception ex) {
                        ANLog.createLog(ANLog.LogType.ERROR,TAG,"regToken",ex);
                    } finally {
                        preConfig.antecipadoResult.antecipadoError(response.code(), message);
                        finish();
                    }
                } else {
                    if(response.body().isStatusSuccess() && response.body().getData()!=null) {

                        User user = User.migrateFromBaseUser(response.body().getData());
                        user.save();


                        // Unlike the token path, success here hands the caller a listener-less
                        // ANToken carrying the server's token. The caller can then start later
                        // sessions with ANToken instead of the full person data.
                        preConfig.antecipadoResult.antecipadoSuccess(new ANToken(response.body().getData().getToken()));
                        LoadUserActivity.this.showHome();
                    } else {
                        preConfig.antecipadoResult.antecipadoError(response.body().getCode(),response.body().getMessage());
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR,TAG,"regToken",t.getCause());
                preConfig.antecipadoResult.antecipadoError(-1, getString(R.string.NETWORK_ERROR));
                finish();
            }
        });
    }

    private void showHome(){
        // When the check reports true and the alert was never confirmed, going to home waits for
        // the user to press Continuar.
        if (ANUtils.isCyanogenMod(getPackageManager()) && showAlertCyanogen){
            createQuestionDialog("Atenção", getString(R.string.message_alert_cyanogen), "Continuar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            //Grava os dados para não exibir novamente para o usuário
                            SharedPreferences.Editor editor = getSharedPreferences(CYANOGEN_ALERT, MODE_PRIVATE).edit();
                            // commit writes the preference synchronously, so the flag is stored
                            // before the next screen starts.
                            editor.putBoolean(SHOW_ALERT_CYANOGEN, false).commit();

                            nextIntent(ANHomeActivity.class);
                        }
                    },null,null).show();
        } else {
            //Entrar no Home normalmente
            nextIntent(ANHomeActivity.class);
        }
    }

    /**
     * Same gate as showHome, but it leads to the intro, which is used when no pre-account is
     * configured.
     */
    private void showIntro(){
        if (ANUtils.isCyanogenMod(getPackageManager()) && showAlertCyanogen){
            createQuestionDialog("Atenção", getString(R.string.message_alert_cyanogen), "Continuar",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            //Grava os dados para não exibir novamente para o usuário
                            SharedPreferences.Editor editor = getSharedPreferences(CYANOGEN_ALERT, MODE_PRIVATE).edit();
                            editor.putBoolean(SHOW_ALERT_CYANOGEN, false).commit();

                            nextIntent(ANIntroActivity.class);
                        }
                    },null,null).show();
        } else {
            //Entrar na Intro normalmente
            nextIntent(ANIntroActivity.class);
        }
    }

    @Override
    protected void nextIntent(Class<?> intentClass) {
        // Finishing right after the navigation removes this screen from the back stack, so Back
        // cannot return to it.
        super.nextIntent(intentClass);

        //Finalizo a LoadUserActivity para o usuário não conseguir ir ate ela novamente
        finish();
    }
}
