/*
 * Captures each screen of the app's start as an image file. A Robolectric run starts the
 * replacement servers, grants location and builds IntroActivity. Then, up to MAX_SCREENS times, it
 * idles, draws the current activity's window into a PNG and asks Screens for the next activity.
 * save renders the decor view and prints the texts that collect gathers from it and from any
 * dialog that is showing.
 */
package com.ixvalio.antecipado;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: opens the manifest's LAUNCHER activity in Robolectric against the
 * replacement servers, follows each screen the app opens, saves it as target/screens/NN-Name.png
 * and prints its visible texts. Not part of the test suite (its name does not end in Test).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Caps the walk at eight files, 01 to 08, even if the app keeps opening screens.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void start() throws IOException {
        ReplacementServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // The user accepts the location request, as a new user would.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The folder is relative to the working directory, and mkdirs leaves an existing folder as
        // it is.
        File dir = new File("target/screens");
        dir.mkdirs();

        Activity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Stops early once Screens.next() yields null. File names pad the count, so a third screen
        // that is an IntroActivity is saved as "03-IntroActivity.png".
        for (int n = 1; activity != null && n <= MAX_SCREENS; n++) {
            Screens.idle(300);
            save(activity, new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
            activity = Screens.next();
        }
    }

    private static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out reports 0 for width or height, which createBitmap rejects, so
        // each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // A dialog draws in its own window outside the activity's decor view, so its texts are
        // gathered separately and printed after the screen's own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        System.out.println("screen " + file.getName() + ": " + String.join(" | ", texts));
    }

    /**
     * Walks the views depth-first in child order. isShown is false when the view or any ancestor
     * is hidden, so a hidden subtree is skipped whole. Texts are trimmed, and blank ones are
     * dropped.
     */
    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
