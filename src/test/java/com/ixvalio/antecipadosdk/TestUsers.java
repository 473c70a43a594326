package com.ixvalio.antecipadosdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;

import com.ixvalio.antecipado.IntroActivity;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.ANHomeActivity;
import com.ixvalio.antecipadosdk.Activity.ANLoginActivity;
import com.ixvalio.antecipadosdk.Enums.EnumGender;
import com.ixvalio.antecipadosdk.Enums.EnumMaritalStatus;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.Address;
import com.ixvalio.antecipadosdk.Model.API.BaseAPI.BaseUser;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserDataResponse;
import com.ixvalio.antecipadosdk.Model.API.UserAPI.UserRequest;
import com.ixvalio.antecipadosdk.Services.AntecipadoNewService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * Fresh accounts for jobs that change or read one user, made through the app's own UserAPI
 * (user/register), and the user's way in: the launcher activity, then the login screen.
 */
public final class TestUsers {

    public static final String PASSWORD = "senha123";
    private static final Random RANDOM = new Random();

    private TestUsers() { }

    /** A valid CPF (digits) no one else uses in this run. */
    private static String newCpf() {
        int[] d = new int[11];
        for (int i = 0; i < 9; i++) d[i] = RANDOM.nextInt(10);
        for (int n = 9; n < 11; n++) {
            int sum = 0;
            for (int i = 0; i < n; i++) sum += d[i] * (n + 1 - i);
            d[n] = (sum * 10 % 11) % 10;
        }
        StringBuilder cpf = new StringBuilder();
        for (int digit : d) cpf.append(digit);
        return cpf.toString();
    }

    /** Registers a user with name, CPF, birth date (1990), e-mail and password: 4 of 14 profile items. */
    public static String registerBasic() throws IOException {
        return register(basicRequest());
    }

    /** Also RG, gender, marital status, phone and a São Paulo address: 12 of 14 items (86 %). */
    public static String registerComplete() throws IOException {
        UserRequest request = basicRequest();
        fillRest(request);
        return register(request);
    }

    public static UserRequest basicRequest() {
        String cpf = newCpf();
        UserRequest request = new UserRequest();
        request.setDocumentNumber(cpf);
        request.setName("Teste " + cpf);
        request.setEmail("u" + cpf + "@example.com");
        Calendar birth = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo"));
        birth.clear();
        birth.set(1990, Calendar.MARCH, 15, 12, 0);
        request.setBirthDate(birth.getTime());
        request.setPassword(PASSWORD);
        request.setDomain("com.ixvalio.antecipado");
        return request;
    }

    public static void fillRest(UserRequest request) {
        request.setOtherDocument("112223334");
        request.setGender(EnumGender.FEMALE);
        request.setMaritalStatus(EnumMaritalStatus.SINGLE);
        request.setPhone("11912345678");
        Address address = new Address();
        address.setZipCode("01310100");
        address.setStreet("Avenida Paulista");
        address.setNumber("900");
        address.setNeighborhood("Bela Vista");
        address.setCity("São Paulo");
        address.setState("SP");
        request.setAddress(address);
    }

    /** Returns the new user's CPF. */
    public static String register(UserRequest request) throws IOException {
        return register(request, null).getDocumentNumber();
    }

    /** Registers the user with a profile photo (PNG bytes, or null for none); returns the stored user. */
    public static BaseUser register(UserRequest request, byte[] png) throws IOException {
        Response<UserDataResponse> response = AntecipadoNewService.getUserAPI(RuntimeEnvironment.getApplication())
                .registerUser(request, png == null ? null : RequestBody.create(MediaType.parse("image/png"), png)).execute();
        if (!response.isSuccessful()) throw new IllegalStateException("register: " + response.code());
        return response.body().getData();
    }

    /** A small red PNG that stands for a profile photo. */
    public static byte[] photoPng() {
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /**
     * Opens the LAUNCHER activity and follows the app to the screen it settles on (login or home).
     * Each screen left behind is paused and stopped as Android does (LoadUserActivity lets go of
     * the location client there).
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(IntroActivity.class).setup();
        for (int i = 0; i < 5 && !(screen.get() instanceof ANLoginActivity) && !(screen.get() instanceof ANHomeActivity); i++) {
            screen = moveOn(screen);
        }
        return screen.get();
    }

    /** Waits for the next screen the app starts, shows it and sends the current one to the back. */
    private static ActivityController<? extends Activity> moveOn(ActivityController<? extends Activity> current) {
        Intent[] started = new Intent[1];
        if (!Screens.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            throw new IllegalStateException("no screen after " + current.get());
        }
        try {
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
            current.pause();
            next.setup();
            current.stop();
            return next;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app and signs in on its login screen; returns the home screen it opens. */
    public static ANHomeActivity login(String username, String password) {
        return signIn(launch(), username, password);
    }

    /** Types the credentials on the login screen and taps "Entrar". */
    public static ANHomeActivity signIn(Activity login, String username, String password) {
        ((TextInputLayout) login.findViewById(R.id.inputlayout_login_username)).getEditText().setText(username);
        ((TextInputLayout) login.findViewById(R.id.inputlayout_login_password)).getEditText().setText(password);
        login.findViewById(R.id.button_login_login).performClick();
        Activity home = Screens.next();
        if (!(home instanceof ANHomeActivity)) throw new IllegalStateException("no home after login: " + home);
        return (ANHomeActivity) home;
    }
}
