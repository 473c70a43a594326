/*
 * Static helpers with no shared state: detecting a CyanogenMod build, checking whether the app's
 * task is first in the running task list, and checking Google Play services. It also holds URL
 * validation, stripping mask punctuation, and a TextWatcher that rewrites an EditText to follow a
 * '#' digit mask. The mask watcher relies on unmask, so both must agree on which characters count
 * as mask punctuation.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

public abstract class ANUtils {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private ANUtils () {}

    public static String getPackageName (Context context) {
        return context.getPackageName ();
    }

    /**
     * Checks three sources in turn: the os.version property, the "com.cyanogenmod.android" system
     * feature, and the first line of /proc/version. Any exception, including one from a null line,
     * is logged and leaves the result false.
     */
    public static boolean isCyanogenMod (PackageManager packageManager) {

        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        boolean isCyanogenMod = false;
        try {
            String versionName = System.getProperty ("os.version");
            if(versionName.contains ("cyanogenmod") || packageManager.hasSystemFeature ("com.cyanogenmod.android")) {
                isCyanogenMod = true;
            }else {
                String PROC_VERSION_FILE = "/proc/version";
                File file = new File(PROC_VERSION_FILE);
                if( file.canRead ()) {
                    fileReader = new FileReader (file);
                    bufferedReader = new BufferedReader (fileReader, 256);
                    versionName = bufferedReader.readLine ();
                    if (versionName.contains ("cyanogenmod")) {
                        isCyanogenMod = true;
                    }
                }
            }
            Log.i ("ANTECIPADO", "Version: " + versionName );
        } catch (Exception exception) {
            ANLog.createLog (ANLog.LogType.ERROR, "isCyanogenMod", exception.getLocalizedMessage (), exception);
        }finally {
            // The BufferedReader is closed before the FileReader it wraps, each in its own try so
            // a failure on one still lets the other close.
            if(bufferedReader != null) {
                try {
                    bufferedReader.close ();
                } catch (IOException e) {
                    ANLog.createLog (ANLog.LogType.ERROR, "isCyanogenMod", "fileReader", e);
                }
            }
            if(fileReader != null) {
                try {
                    fileReader.close ();
                } catch (IOException exception) {
                    ANLog.createLog (ANLog.LogType.ERROR, "isCyanogenMod", "proc/version", exception);
                }
            }
        }
        return isCyanogenMod;
    }

    public static boolean isApplicationTaskOnTop(Context context) {
        final String packageName = getPackageName (context);
        ActivityManager activityManager = (ActivityManager) context.getSystemService (Context.ACTIVITY_SERVICE);
        // getRunningTasks lists the most recent task first, so index 0 is the current one.
        List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks (Integer.MAX_VALUE);
        if (appTasks != null && !appTasks.isEmpty ()) {
            // This compares the package of the task's root activity, not of the activity currently
            // on top of it.
            ComponentName topActivity = appTasks.get (0).baseActivity;
            return topActivity.getPackageName ().equals (packageName);
        }
        return false;
    }

    public static boolean checkPlayServices ( Activity activity ) {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // For recoverable errors the user is offered a fix dialog, and its result comes back
            // to the activity with request code 9000.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i ("***GCM_SERVICE***", "This device is not supported.");
            }
            // Any result other than SUCCESS returns false, whether or not a dialog was shown.
            return false;
        }
        return true;
    }

    /**
     * The URL constructor rejects unknown or missing protocols, and toURI then rejects URI syntax
     * errors. For example, "example.com" has no protocol and returns false.
     */
    public static boolean isValidUrl (String value) {
        try{
            URL url = new URL (value);
            url.toURI ();
            return true;
        }catch( MalformedURLException | URISyntaxException exception ) {
            ANLog.createLog (ANLog.LogType.ERROR, "isValidURL", exception.getLocalizedMessage (), exception);
            return false;
        }
    }

    /**
     * Removes only '.', '-', '/', '(' and ')'; spaces and other characters are kept. For example,
     * "123.456.789-01" becomes "12345678901".
     */
    public static String unmask(String string) {
        return string.replaceAll ("[.]", ""  )
                .replaceAll ("[-]", ""  )
                .replaceAll ("[/]", ""  )
                .replaceAll ("[(]", ""  )
                .replaceAll ("[)]", ""  );
    }

    /**
     * Each '#' in the mask takes the next raw character, and any other mask character is copied as
     * a literal. For example, mask "###.###" and input "1234" give "123.4".
     */
    public static TextWatcher insert(final String mask, final EditText editText ) {
        return new TextWatcher () {
            // Set just before setText so the nested onTextChanged that setText triggers is skipped
            // instead of reformatting again.
            boolean isUpdating;
            // Holds the unmasked text of the last formatted value; the deletion check compares
            // against it.
            String old = "";

            @Override public void beforeTextChanged ( CharSequence charSequence, int start, int count, int after ) {
            }

            @Override public void onTextChanged (CharSequence s, int start, int before, int count) {
                String str = ANUtils.unmask(s.toString ());
                String result = "";
                // On the nested call caused by setText, this records the new unmasked text and
                // returns, which ends the recursion.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                boolean shouldDeleteLastNumber = false;
                // A deletion that leaves the unmasked text unchanged removed only a literal. For
                // example, deleting the '.' from "123.4" leaves "1234" equal to old, so the last
                // digit is dropped and the result becomes "123".
                if(before > 0 & count == 0 && !TextUtils.isEmpty (
                        str ) && str.equals (old)) {
                    shouldDeleteLastNumber = true;
                }

                if( shouldDeleteLastNumber ) {
                    str = str.substring (0, str.length () - 1);
                }
                old = "";
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Stops as soon as the raw characters run out, so no trailing literal is added
                    // after the last digit.
                    if (i >= str.length()) break;
                    if (m != '#' && str.length() > old.length()) {
                        result += Character.toString(m);
                        continue;
                    }
                    try {
                        result += Character.toString(str.charAt(i));
                    } catch (Exception e) {
                        ANLog.createLog(ANLog.LogType.ERROR, "insert",
                                e.getLocalizedMessage(), e);
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                editText.setText(result);
                // Places the cursor at the end, since setText would otherwise reset its position.
                editText.setSelection(result.length());
            }

            @Override public void afterTextChanged ( Editable editable ) {
            }
        };
    }
}
