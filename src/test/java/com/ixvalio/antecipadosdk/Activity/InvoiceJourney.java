package com.ixvalio.antecipadosdk.Activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ixvalio.antecipado.IntroActivity;
import com.ixvalio.antecipado.ReplacementServers;
import com.ixvalio.antecipado.Screens;
import com.ixvalio.antecipadosdk.Activity.Camera.ANMultCameraActivity;
import com.ixvalio.antecipadosdk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The steps users take to reach their invoices: log in as Maria, open a campaign, its invoices. */
final class InvoiceJourney {

    static final String COUPONS = "Compre e Ganhe Cupons";
    static final String ENDED = "Natal Premiado Rio Sul";
    static final String NFE = "35261112345678000195550010000045211123456783";
    static final String NFE_2 = "35261245678901000175550020000987651234567890";
    static final String NFCE_QR = "https://www.nfce.fazenda.sp.gov.br/qrcode?p=35261212345678000195650010000123451456789010|2|1|1|4F2A";

    private InvoiceJourney() { }

    /** From the launcher through the login screen to the home screen, as Maria. */
    static Activity loginAsMaria() {
        ReplacementServers.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The phone's storage has room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        DeviceCamera.install();
        // A new process: the app's location manager of an earlier test (kept in a static field
        // by ANApplication) belongs to that test's application and would never report a location.
        try {
            java.lang.reflect.Field manager = com.ixvalio.antecipadosdk.App.ANApplication.class.getDeclaredField("mLocationManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
        while (!(screen instanceof ANLoginActivity)) {
            Activity before = screen;
            screen = Screens.next();
            assertNotNull("no login screen after " + before, screen);
        }
        type(screen, R.id.inputlayout_login_username, "maria.teste@example.com");
        type(screen, R.id.inputlayout_login_password, "senha123");
        screen.findViewById(R.id.button_login_login).performClick();
        Activity home = Screens.next();
        assertTrue(String.valueOf(home), home instanceof ANHomeActivity);
        return home;
    }

    static void type(Activity screen, int inputLayout, String text) {
        ((android.support.design.widget.TextInputLayout) screen.findViewById(inputLayout)).getEditText().setText(text);
    }

    /** The extra as Android hands it to the screen or service it starts: through a Parcel. */
    static <T extends Parcelable> T parceled(T extra) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(extra, 0);
        parcel.setDataPosition(0);
        return parcel.readParcelable(extra.getClass().getClassLoader());
    }

    /** Taps the campaign's row on the home screen and returns its detail screen. */
    static ANCampaignDetailActivity openCampaign(Activity home, String title) {
        RecyclerView list = home.findViewById(R.id.recyclerview_campaign_list);
        View[] row = new View[1];
        assertTrue("campaign " + title + " not listed", Screens.waitFor(() -> (row[0] = childWithText(list, title)) != null));
        row[0].performClick();
        return (ANCampaignDetailActivity) Screens.next();
    }

    /** Opens "Minhas notas" of a campaign, joining it first through the app when Maria is not in it yet. */
    static ANListInvoicesActivity openInvoices(Activity home, String title) {
        ANCampaignDetailActivity detail = openCampaign(home, title);
        TextView button = detail.findViewById(R.id.button_campaigndetail_invoices);
        if (button.getText().toString().equals("Participar")) {
            button.performClick();
            Activity terms = Screens.next();
            ((CheckBox) terms.findViewById(R.id.checkbox_acceptance_terms)).setChecked(true);
            terms.findViewById(R.id.button_acceptance_participate).performClick();
            shadowOf(detail).receiveResult(terms.getIntent(),
                    shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
            click(dialogWith("Deseja participar da campanha?"), "Participar");
        } else {
            button.performClick();
        }
        Activity invoices = Screens.next();
        assertTrue(String.valueOf(invoices), invoices instanceof ANListInvoicesActivity);
        waitLoaded((ANListInvoicesActivity) invoices);
        return (ANListInvoicesActivity) invoices;
    }

    /** The showing dialog (newest first) whose texts include the given one; null when none. */
    static Dialog dialogWith(String text) {
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text))) {
                return dialog;
            }
        }
        return null;
    }

    static Dialog waitForDialog(String text) {
        Dialog[] dialog = new Dialog[1];
        assertTrue("no dialog with " + text, Screens.waitFor(() -> (dialog[0] = dialogWith(text)) != null));
        return dialog[0];
    }

    /** Taps the dialog's button (or any view) that shows the text. */
    static void click(Dialog dialog, String text) {
        assertNotNull("no dialog", dialog);
        View view = viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in dialog", view);
        view.performClick();
        Screens.idle(100);
    }

    /** Picks the item that shows the text in the dialog's list. */
    static void clickItem(Dialog dialog, String text) {
        android.widget.ListView items = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(text)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                Screens.idle(100);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's tile at the position, scrolled into view. */
    static View tile(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Screens.idle(300);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's child view that shows the text somewhere inside it. */
    static View childWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** A finger tap on the view's centre, delivered to the list that holds it. */
    static void tap(RecyclerView list, View child) {
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle(500);
    }

    /** Starts the screen the activity asked for and returns it with the request that started it. */
    static Intent nextStarted(Activity activity) {
        Intent[] intent = new Intent[1];
        assertTrue(Screens.waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return intent[0];
    }

    /** The list's + button: the camera screen, with its preview surface up. */
    static ANMultCameraActivity openCamera(ANListInvoicesActivity list) {
        list.findViewById(R.id.floatingactionbutton_listinvoices_add).performClick();
        Activity camera = Screens.next();
        assertTrue(String.valueOf(camera), camera instanceof ANMultCameraActivity);
        DeviceCamera.surfaceCreated(camera);
        return (ANMultCameraActivity) camera;
    }

    /** Takes a photo of the receipt, sends it and names the seller, up to the "sent" dialog. */
    static void sendReceipt(ANMultCameraActivity camera, byte[] jpeg, String seller) {
        DeviceCamera.picture = jpeg;
        camera.findViewById(R.id.button_camera_take).performClick();
        click(waitForDialog("Tirar outra"), "Enviar");
        Intent askSeller = nextStarted(camera);
        Activity sellerScreen = Screens.open(askSeller);
        ((EditText) sellerScreen.findViewById(R.id.editText_seller_info)).setText(seller);
        sellerScreen.findViewById(R.id.seller_button_done).performClick();
        shadowOf(camera).receiveResult(askSeller, shadowOf(sellerScreen).getResultCode(), shadowOf(sellerScreen).getResultIntent());
    }

    /** Scans the code and sends the checked invoice, up to the "sent" dialog. */
    static void sendScanned(String code, BarcodeFormat format) {
        DeviceCamera.scan(code, format);
        click(waitForDialog("Ler novamente"), "Enviar");
    }

    /** "Terminei", the campaign's closing message, and the list reloads as the camera closes. */
    static void finishSending(ANListInvoicesActivity list, ANMultCameraActivity camera) {
        click(waitForDialog("Nota enviada com sucesso"), "Terminei");
        click(waitForDialog("Suas notas serão analisadas em até 48 horas."), "OK");
        assertTrue(camera.isFinishing());
        shadowOf(list).receiveResult(camera.getIntent(), Activity.RESULT_CANCELED, null);
        waitLoaded(list);
    }

    static void waitLoaded(ANListInvoicesActivity list) {
        Screens.idle(200);
        Screens.waitFor(() -> !list.findViewById(R.id.progressbar_listinvoices_progress).isShown());
        Screens.idle(500);
    }

    /** A photo of a paper receipt, as the camera's JPEG. */
    static byte[] receiptJpeg(String text) {
        Bitmap bitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(32);
        canvas.drawText(text, 40, 120, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Invoices of every kind for the list jobs, sent once per run through the app: a receipt
     * (processing), the NF-e 2 (processed) and the same NF-e again (invalid, already sent).
     */
    static void sendInvoicesOnce(ANListInvoicesActivity list) {
        if (System.getProperty("invoice.jobs.sent") != null) return;
        ANMultCameraActivity camera = openCamera(list);
        sendReceipt(camera, receiptJpeg("CUPOM FISCAL R$ 41,20"), "Ana");
        click(waitForDialog("Nota enviada com sucesso"), "Enviar mais notas");
        sendScanned(NFE_2, BarcodeFormat.CODE_128);
        click(waitForDialog("Nota enviada com sucesso"), "Enviar mais notas");
        sendScanned(NFE_2, BarcodeFormat.CODE_128);
        finishSending(list, camera);
        System.setProperty("invoice.jobs.sent", "yes");
    }
}
