package com.ixvalio.antecipadosdk.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixvalio.androidcommon.helpers.DateHelper;
import com.ixvalio.androidcommon.helpers.DocumentHelper;
import com.ixvalio.antecipadosdk.Activity.City.ANListStateActivity;
import com.ixvalio.antecipadosdk.DialogCustom.ANDatePickerDialog;
import com.ixvalio.antecipadosdk.Enums.EnumGender;
import com.ixvalio.antecipadosdk.Enums.EnumMaritalStatus;
import com.ixvalio.antecipadosdk.Interfaces.ANKeyboardValidation;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseDefault;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.ResponseError;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.Address;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.AuthenticationLoginRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.FacebookRequest;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserEmailResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserFacebookResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRequest;
import com.ixvalio.antecipadosdk.Model.Entity.BaseunicaAddressInfo;
import com.ixvalio.antecipadosdk.Model.User;
import com.ixvalio.antecipadosdk.R;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;
import com.ixvalio.antecipadosdk.Services.BaseUnicaCommunication;
import com.ixvalio.antecipadosdk.Utils.ANKeyboardDateValidate;
import com.ixvalio.antecipadosdk.Utils.ANKeyboardValidate;
import com.ixvalio.antecipadosdk.Utils.ANLog;
import com.ixvalio.antecipadosdk.Utils.ANMaskWatcher;
import com.ixvalio.antecipadosdk.Utils.ANTextInputLayoutHelper;
import com.ixvalio.antecipadosdk.Utils.Helpers.ANServiceErrorTranslatorHelper;
import com.ixvalio.baseunica.buInterfaceHandler.BUResponseClientHandlerInterface;
import com.facebook.Profile;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Register form (ACTION_NEW true) and edit-profile form (ACTION_NEW false).
 * Register sends user/register and then opens ANSuccessActivity, whose "Continuar" signs in
 * through ANLoginActivity with the new CPF and password. Edit sends user/update and returns
 * RESULT_OK. Both save the answered user as the local account.
 */
public class ANPersonUpdateActivity extends ANMasterActivity implements View.OnClickListener,
        View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = "ANPersonUpdateActivity";

    /**
     * Extras: true opens the register form, false the edit form of the stored account
     */
    public static final String ACTION_NEW = "com.ixvalio.antecipadosdk.ANPersonUpdateActivity.ACTION_NEW";
    /**
     * Optional com.facebook.Profile: fills the name, and the profile is linked after registering
     */
    public static final String FACEBOOK_PROFILE = "com.ixvalio.antecipadosdk.ANPersonUpdateActivity.FACEBOOK_PROFILE";
    /**
     * Result extras of ANListCityActivity (UF and city name)
     */
    public static final String STATE_SELECT = "com.ixvalio.antecipadosdk.ANPersonUpdateActivity.STATE_SELECT";
    public static final String CITY_SELECT = "com.ixvalio.antecipadosdk.ANPersonUpdateActivity.CITY_SELECT";

    private static final int REQUEST_SEARCH_ADDRESS = 1;
    private static final int REQUEST_STATE_CITY = 2;

    private static final String MESSAGE_REQUIRED_FIELD = "Preenchimento obrigatório";

    private boolean mActionNew;
    private Profile mFacebookProfile;

    /**
     * Last CPF and e-mail sent to the server checks, and the error they answered (null when free)
     */
    private String mCheckedDocument = "";
    private String mCheckedEmail = "";
    private String mDocumentError;
    private String mEmailError;

    /**
     * Views
     */
    private TextInputLayout inputName;
    private TextInputLayout inputDocument;
    private TextInputLayout inputOtherDocument;
    private TextInputLayout inputBirthDate;
    private ImageButton buttonBirthDate;
    private Spinner spinnerGender;
    private Spinner spinnerMaritalStatus;
    private TextInputLayout inputPhone;
    private TextInputLayout inputEmail;
    private TextInputLayout inputOccupation;
    private TextInputLayout inputZipCode;
    private Button buttonSearchZipCode;
    private TextInputLayout inputStreet;
    private TextInputLayout inputNumber;
    private TextInputLayout inputComplement;
    private TextInputLayout inputNeighborhood;
    private TextInputLayout inputState;
    private TextInputLayout inputCity;
    private LinearLayout layoutPassword;
    private TextInputLayout inputPassword;
    private TextInputLayout inputPasswordConfirm;
    private Button buttonSave;

    @Override
    public void setupView() {
        setContentView(R.layout.antecipado_activity_person_update);

        inputName = (TextInputLayout) findViewById(R.id.textinput_personupdate_name);
        inputDocument = (TextInputLayout) findViewById(R.id.textinput_personupdate_document);
        inputOtherDocument = (TextInputLayout) findViewById(R.id.textinput_personupdate_otherdocument);
        inputBirthDate = (TextInputLayout) findViewById(R.id.textinput_personupdate_birthdate);
        buttonBirthDate = (ImageButton) findViewById(R.id.imagebutton_personupdate_birthdate);
        spinnerGender = (Spinner) findViewById(R.id.spinner_personupdate_gender);
        spinnerMaritalStatus = (Spinner) findViewById(R.id.spinner_personupdate_maritalstatus);
        inputPhone = (TextInputLayout) findViewById(R.id.textinput_personupdate_phone);
        inputEmail = (TextInputLayout) findViewById(R.id.textinput_personupdate_email);
        inputOccupation = (TextInputLayout) findViewById(R.id.textinput_personupdate_occupation);
        inputZipCode = (TextInputLayout) findViewById(R.id.textinput_personupdate_zipcode);
        buttonSearchZipCode = (Button) findViewById(R.id.button_personupdate_searchzipcode);
        inputStreet = (TextInputLayout) findViewById(R.id.textinput_personupdate_street);
        inputNumber = (TextInputLayout) findViewById(R.id.textinput_personupdate_number);
        inputComplement = (TextInputLayout) findViewById(R.id.textinput_personupdate_complement);
        inputNeighborhood = (TextInputLayout) findViewById(R.id.textinput_personupdate_neighborhood);
        inputState = (TextInputLayout) findViewById(R.id.textinput_personupdate_state);
        inputCity = (TextInputLayout) findViewById(R.id.textinput_personupdate_city);
        layoutPassword = (LinearLayout) findViewById(R.id.linearlayout_personupdate_password);
        inputPassword = (TextInputLayout) findViewById(R.id.textinput_personupdate_password);
        inputPasswordConfirm = (TextInputLayout) findViewById(R.id.textinput_personupdate_password_confirm);
        buttonSave = (Button) findViewById(R.id.button_personupdate_save);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionNew = getIntent().getBooleanExtra(ACTION_NEW, false);
        mFacebookProfile = getIntent().getParcelableExtra(FACEBOOK_PROFILE);

        if (getToolbar() != null) {
            getToolbar().setTitle(mActionNew ? R.string.person_title_new : R.string.person_title_edit);
        }

        // Masks are set before any text is filled in, so stored values show formatted
        ANMaskWatcher.watchCpf(inputDocument.getEditText());
        ANMaskWatcher.watchDate(inputBirthDate.getEditText());
        ANMaskWatcher.watchPhoneMobile(inputPhone.getEditText());
        ANMaskWatcher.watchZipcode(inputZipCode.getEditText());

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EnumGender.getAllDescription());
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(genderAdapter);

        ArrayAdapter<String> maritalAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, EnumMaritalStatus.getAllDescription());
        maritalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMaritalStatus.setAdapter(maritalAdapter);

        buttonBirthDate.setOnClickListener(this);
        buttonSearchZipCode.setOnClickListener(this);
        inputState.getEditText().setOnClickListener(this);
        inputCity.getEditText().setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        inputDocument.getEditText().setOnFocusChangeListener(this);
        inputEmail.getEditText().setOnFocusChangeListener(this);

        if (mActionNew) {
            buttonSave.setText(R.string.person_button_register);
            if (mFacebookProfile != null) {
                setText(inputName, mFacebookProfile.getName());
            }
        } else {
            layoutPassword.setVisibility(View.GONE);
            fillFromUser(User.getAccount());
        }
    }

    /**
     * Fills the edit form. CPF and e-mail are read-only once stored: the e-mail changes through
     * ANChangeEmailActivity.
     */
    private void fillFromUser(User user) {
        if (user == null) {
            return;
        }

        setText(inputName, user.getName());
        setText(inputDocument, user.getDocument());
        setText(inputOtherDocument, user.getOtherDocument());
        setText(inputBirthDate, user.getDateOfBirth());
        spinnerGender.setSelection(Math.max(EnumGender.getPosition(user.getGender()) - 1, 0));
        spinnerMaritalStatus.setSelection(Math.max(EnumMaritalStatus.getPosition(user.getMaritalStatus()) - 1, 0));
        setText(inputPhone, user.getPhoneNumber());
        setText(inputEmail, user.getEmail());
        setText(inputOccupation, user.getOccupation());
        setText(inputZipCode, user.getCep());
        setText(inputStreet, user.getAddress());
        setText(inputNumber, user.getNumber());
        setText(inputComplement, user.getComplement());
        setText(inputNeighborhood, user.getNeighborhood());
        setText(inputState, user.getState());
        setText(inputCity, user.getCity());

        inputDocument.setEnabled(TextUtils.isEmpty(user.getDocument()));
        inputEmail.setEnabled(TextUtils.isEmpty(user.getEmail()));

        mCheckedDocument = getOnlyNumbers(inputDocument);
        mCheckedEmail = getText(inputEmail);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(buttonSave)) {
            save();
        } else if (view.equals(buttonBirthDate)) {
            showDatePicker();
        } else if (view.equals(buttonSearchZipCode)) {
            startActivityForResult(new Intent(this, ANSearchAddressActivity.class), REQUEST_SEARCH_ADDRESS);
        } else if (view.equals(inputState.getEditText()) || view.equals(inputCity.getEditText())) {
            // The state list forwards the result of the city list it opens
            startActivityForResult(new Intent(this, ANListStateActivity.class), REQUEST_STATE_CITY);
        }
    }

    /**
     * When the CPF or the e-mail loses focus with a new value, the server says whether it is
     * already taken. The answer is kept and checked again on save.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            return;
        }

        if (view.equals(inputDocument.getEditText())) {
            checkDocument();
        } else if (view.equals(inputEmail.getEditText())) {
            checkEmail();
        }
    }

    private void checkDocument() {
        final String document = getOnlyNumbers(inputDocument);
        if (!mActionNew || document.equals(mCheckedDocument)) {
            return;
        }
        mCheckedDocument = document;
        mDocumentError = null;
        inputDocument.setErrorEnabled(false);

        if (document.isEmpty() || !DocumentHelper.isValidCPF(document)) {
            return;
        }

        // user/{username}/exist answers success when an account already uses this CPF
        AntecipadoNewService.getUserAPI(this).verify(document).enqueue(new Callback<ResponseDefault>() {
            @Override
            public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isStatusSuccess()
                        && document.equals(mCheckedDocument)) {
                    mDocumentError = "CPF já cadastrado";
                    setFieldError(inputDocument, mDocumentError);
                }
            }

            @Override
            public void onFailure(Call<ResponseDefault> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "checkDocument()", t);
            }
        });
    }

    private void checkEmail() {
        final String email = getText(inputEmail);
        if (!inputEmail.isEnabled() || email.equals(mCheckedEmail)) {
            return;
        }
        mCheckedEmail = email;
        mEmailError = null;
        inputEmail.setErrorEnabled(false);

        if (!DocumentHelper.isValidEmail(email)) {
            return;
        }

        AntecipadoNewService.getUserAPI(this).getEmailIsAvailable(email).enqueue(new Callback<UserEmailResponse>() {
            @Override
            public void onResponse(Call<UserEmailResponse> call, Response<UserEmailResponse> response) {
                if (response.isSuccessful() || !email.equals(mCheckedEmail)) {
                    return;
                }
                try {
                    ResponseError error = ResponseError.getErrorBodyFromResponse(response);
                    mEmailError = error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "E-mail indisponível";
                } catch (Exception e) {
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "checkEmail()", e);
                    mEmailError = "E-mail indisponível";
                }
                setFieldError(inputEmail, mEmailError);
            }

            @Override
            public void onFailure(Call<UserEmailResponse> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "checkEmail()", t);
            }
        });
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Date birthDate = getBirthDate();
        if (birthDate != null) {
            calendar.setTime(birthDate);
        }

        ANDatePickerDialog dialog = ANDatePickerDialog.newInstance(this, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Same range as ANKeyboardDateValidate: after 01/01/1900, up to today
        Calendar minDate = Calendar.getInstance();
        minDate.set(1900, Calendar.JANUARY, 2);
        dialog.setMinDate(minDate);
        dialog.setMaxDate(Calendar.getInstance());
        dialog.show(getFragmentManager(), "ANDatePickerDialog");
    }

    /**
     * The picker's date; it also reaches a form recreated while the picker was open.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is zero-based
        setText(inputBirthDate, String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
        inputBirthDate.setErrorEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_SEARCH_ADDRESS) {
            BaseunicaAddressInfo address = data.getParcelableExtra(ANSearchAddressActivity.BU_ADDRESS);
            if (address != null) {
                setText(inputZipCode, address.getZipcode());
                setText(inputStreet, address.getFullStreetName() != null ? address.getFullStreetName() : address.getStreetName());
                setText(inputNeighborhood, address.getNeighborhood());
                setText(inputState, address.getState());
                setText(inputCity, address.getCity());
                inputNumber.requestFocus();
            }
        } else if (requestCode == REQUEST_STATE_CITY) {
            setText(inputState, data.getStringExtra(STATE_SELECT));
            setText(inputCity, data.getStringExtra(CITY_SELECT));
        }
    }

    /**
     * Checks every field in one pass, so each wrong field shows its own error.
     */
    private boolean validateFields() {
        TextInputLayout[] inputs = {inputName, inputDocument, inputBirthDate, inputEmail, inputPassword, inputPasswordConfirm};
        for (TextInputLayout input : inputs) {
            input.setErrorEnabled(false);
        }

        boolean valid = true;

        if (getText(inputName).isEmpty()) {
            valid = setFieldError(inputName, MESSAGE_REQUIRED_FIELD);
        }

        // A CPF or e-mail already stored is read-only and not checked again
        String document = getOnlyNumbers(inputDocument);
        if (inputDocument.isEnabled()) {
            if (document.isEmpty()) {
                valid = setFieldError(inputDocument, MESSAGE_REQUIRED_FIELD);
            } else if (!DocumentHelper.isValidCPF(document)) {
                valid = setFieldError(inputDocument, "CPF inválido");
            } else if (mDocumentError != null && document.equals(mCheckedDocument)) {
                valid = setFieldError(inputDocument, mDocumentError);
            }
        }

        if (getText(inputBirthDate).isEmpty()) {
            valid = setFieldError(inputBirthDate, MESSAGE_REQUIRED_FIELD);
        } else if (!isValidBirthDate()) {
            valid = false;
        }

        String email = getText(inputEmail);
        if (inputEmail.isEnabled()) {
            if (email.isEmpty()) {
                valid = setFieldError(inputEmail, MESSAGE_REQUIRED_FIELD);
            } else if (!DocumentHelper.isValidEmail(email)) {
                valid = setFieldError(inputEmail, "Informe um e-mail válido");
            } else if (mEmailError != null && email.equals(mCheckedEmail)) {
                valid = setFieldError(inputEmail, mEmailError);
            }
        }

        if (mActionNew) {
            String password = getText(inputPassword);
            String confirm = getText(inputPasswordConfirm);
            if (password.isEmpty()) {
                valid = setFieldError(inputPassword, "Informe um valor válido");
            } else if (password.length() < 6) {
                valid = setFieldError(inputPassword, getString(R.string.message_password_min_length));
                inputPasswordConfirm.getEditText().setText("");
            } else if (!password.equals(confirm)) {
                valid = setFieldError(inputPasswordConfirm, "Senha não confere");
            }
        }

        if (!valid) {
            showToast("Informe todos os campos corretamente");
        }
        return valid;
    }

    /**
     * ANKeyboardDateValidate puts its message ("Data inválida.", too short) on the field.
     */
    private boolean isValidBirthDate() {
        ANKeyboardDateValidate dateValidate = new ANKeyboardDateValidate(getOnlyNumbers(inputBirthDate));
        dateValidate.setValidationCallback(new ANKeyboardValidation() {
            @Override
            public void onDisplayValueChanged(ANKeyboardValidate form, String value) {
            }

            @Override
            public void onValidationMessage(ANKeyboardValidate form, String message) {
                setFieldError(inputBirthDate, message);
            }
        });
        return dateValidate.validate();
    }

    private void save() {
        if (!isNetworkValid()) {
            return;
        }
        if (!validateFields()) {
            return;
        }

        // A CPF typed on this form is checked against the birth date before it is sent
        if (inputDocument.isEnabled()) {
            validateDocument();
        } else {
            sendUser();
        }
    }

    private void validateDocument() {
        showLoader("Validando CPF...");
        BaseUnicaCommunication.documentValidate(getOnlyNumbers(inputDocument), getBirthDate(), new BUResponseClientHandlerInterface() {
            @Override
            public void onSuccess(byte[] data, String message) {
                sendUser();
            }

            @Override
            public void onFailure(int statusCode, byte[] data, String message, Throwable error) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "validateDocument() " + statusCode, error);
                if (statusCode == 0) {
                    showNetworkError();
                    return;
                }
                String text = "Não foi possível validar o CPF informado.";
                if (!TextUtils.isEmpty(message)) {
                    text += "\n" + ANServiceErrorTranslatorHelper.getTranslatedMessage(message);
                }
                showWarningDialog(text);
            }
        });
    }

    private void sendUser() {
        showLoader(mActionNew ? "Cadastrando..." : "Salvando...");

        final UserRequest request = getUserRequest();
        final String password = getText(inputPassword);
        Call<UserDataResponse> call = mActionNew
                ? AntecipadoNewService.getUserAPI(this).registerUser(request, null)
                : AntecipadoNewService.getUserAPI(this).updateUser(request, null);

        call.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                try {
                    if (!response.isSuccessful()) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, "sendUser()");
                        ResponseError error = ResponseError.getErrorBodyFromResponse(response);
                        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                            showWarningDialog(error.getMessage());
                        } else {
                            showErrorService();
                        }
                        return;
                    }

                    if (response.body() == null || !response.body().isStatusSuccess() || response.body().getData() == null) {
                        if (response.body() != null && !TextUtils.isEmpty(response.body().getMessage())) {
                            showWarningDialog(response.body().getMessage());
                        } else {
                            showErrorService();
                        }
                        return;
                    }

                    User user = User.migrateFromBaseUser(response.body().getData());
                    if (mActionNew) {
                        user.setPassword(password);
                    }
                    user.save();
                    setResult(RESULT_OK);

                    if (mActionNew) {
                        linkFacebookProfile(user, new AuthenticationLoginRequest(getOnlyNumbers(inputDocument), password));
                    } else {
                        hideLoader();
                        finish();
                    }
                } catch (Exception e) {
                    ANLog.createLog(ANLog.LogType.ERROR, TAG, "sendUser()", e);
                    showErrorUnknown();
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, "sendUser()", t);
                hideLoader();
                showNetworkError();
            }
        });
    }

    /**
     * Registering from the Facebook path links that profile to the new account, so the next
     * Facebook login finds it. A failure here only logs: the account exists already.
     */
    private void linkFacebookProfile(final User user, final AuthenticationLoginRequest login) {
        if (mFacebookProfile == null) {
            showRegisterSuccess(login);
            return;
        }

        try {
            AntecipadoNewService.getUserAPI(this)
                    .addFacebookProfile(user.getUserID(), new FacebookRequest(mFacebookProfile).toMap())
                    .enqueue(new Callback<UserFacebookResponse>() {
                        @Override
                        public void onResponse(Call<UserFacebookResponse> call, Response<UserFacebookResponse> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                user.setFacebookId(response.body().getData());
                                user.save();
                            } else {
                                ANLog.createLog(ANLog.LogType.ERROR, TAG, "linkFacebookProfile()");
                            }
                            showRegisterSuccess(login);
                        }

                        @Override
                        public void onFailure(Call<UserFacebookResponse> call, Throwable t) {
                            ANLog.createLog(ANLog.LogType.ERROR, TAG, "linkFacebookProfile()", t);
                            showRegisterSuccess(login);
                        }
                    });
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR, TAG, "linkFacebookProfile()", e);
            showRegisterSuccess(login);
        }
    }

    /**
     * ANSuccessActivity hands the login data to ANLoginActivity, which signs in and opens home.
     */
    private void showRegisterSuccess(AuthenticationLoginRequest login) {
        hideLoader();
        Intent intent = new Intent(this, ANSuccessActivity.class);
        intent.putExtra(ANSuccessActivity.MESSAGE, getString(R.string.person_register_success));
        intent.putExtra(ANLoginActivity.USERLOGINMODEL, login);
        startActivity(intent);
        finish();
    }

    private UserRequest getUserRequest() {
        UserRequest request = new UserRequest();
        request.setDocumentNumber(getOnlyNumbers(inputDocument));
        request.setName(getText(inputName));
        request.setOtherDocument(getText(inputOtherDocument));
        request.setEmail(getText(inputEmail));
        request.setBirthDate(getBirthDate());

        // "Não informar" (NONE) is sent as no value
        EnumGender gender = EnumGender.values()[spinnerGender.getSelectedItemPosition()];
        request.setGender(gender == EnumGender.NONE ? null : gender);
        EnumMaritalStatus maritalStatus = EnumMaritalStatus.values()[spinnerMaritalStatus.getSelectedItemPosition()];
        request.setMaritalStatus(maritalStatus == EnumMaritalStatus.NONE ? null : maritalStatus);

        request.setPhone(getOnlyNumbers(inputPhone));

        Address address = new Address();
        address.setZipCode(getOnlyNumbers(inputZipCode));
        address.setStreet(getText(inputStreet));
        address.setNumber(getText(inputNumber));
        address.setComplement(getText(inputComplement));
        address.setNeighborhood(getText(inputNeighborhood));
        address.setCity(getText(inputCity));
        address.setState(getText(inputState));
        request.setAddress(address);

        request.setOccupation(getText(inputOccupation));
        request.setDomain(getConfig().getDomainApp());

        if (mActionNew) {
            request.setPassword(getText(inputPassword));
        }
        return request;
    }

    /**
     * The typed dd/MM/yyyy date at noon in Sao Paulo, so the day survives time zones; null when
     * it does not parse.
     */
    private Date getBirthDate() {
        try {
            return DateHelper.convertDateTimeFromString(getText(inputBirthDate) + " 12:00");
        } catch (Exception e) {
            return null;
        }
    }

    private static String getText(TextInputLayout input) {
        return ANTextInputLayoutHelper.getTextFromEdit(input).trim();
    }

    private static String getOnlyNumbers(TextInputLayout input) {
        return getText(input).replaceAll("\\D+", "");
    }

    private static void setText(TextInputLayout input, String value) {
        if (input.getEditText() != null) {
            input.getEditText().setText(value);
        }
    }

    /**
     * Always returns false, so callers can write valid = setFieldError(...)
     */
    private static boolean setFieldError(TextInputLayout input, String message) {
        input.setErrorEnabled(true);
        input.setError(message);
        return false;
    }
}
