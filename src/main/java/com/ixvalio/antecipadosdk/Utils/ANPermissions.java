/*
 * Checks a list of Android runtime permissions and reports the outcome through an
 * ANPermissionCallback, as either onPermissionGranted or onPermissionDenied with the refused
 * names. checkPermission drops the permissions already held. If none remain, or the device is
 * below API 23, it reports granted at once. Otherwise it either shows a non-cancelable rationale
 * dialog whose button issues the system request, or issues the request directly.
 * onRequestPermissionsResult then reports granted when nothing was denied, and denied with the
 * refused names otherwise.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.ixvalio.antecipadosdk.Interfaces.ANPermissionCallback;
import com.ixvalio.antecipadosdk.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.M)
public class ANPermissions extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_PERMISSION = 0x01;
    /**
     * Set once in the constructor and notified exactly once at the end of each check or request
     * path.
     */
    private final ANPermissionCallback callback;

    public ANPermissions ( ANPermissionCallback callback ) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_TOUCHABLE keeps this window from receiving touch events, so touches go to
        // whatever window lies behind it.
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void checkPermission( List <String> permissions,
            ANPermissionCallback callback ) {
        // Each call builds a fresh instance, so callbacks from separate checks never share state.
        ANPermissions request = new ANPermissions (callback);
        request.checkPermission (permissions);
    }

    private void checkPermission (List <String> permissions) {
        // Below API 23 permissions are granted at install, so the callback hears granted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionNeeded = new ArrayList<> ();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission (this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionNeeded.add (permission);
                }
            }

            // Becomes true if any missing permission has shouldShowRequestPermissionRationale
            // false. For example, missing CAMERA with rationale true and LOCATION with rationale
            // false gives true, so the dialog is shown before the request.
            boolean needExplanation = false;
            for (String permission : permissionNeeded) {
                boolean show = ActivityCompat.shouldShowRequestPermissionRationale (this, permission);
                if(!show) {
                    needExplanation = true;
                }
            }

            // Order matters: an empty list reports granted before the rationale flag is even
            // considered.
            if (permissionNeeded.isEmpty ()) {
                permissionGranted ();
            }else if (needExplanation) {
                showRationaleDialog (permissionNeeded);
            }else {
                requestPermissions (permissionNeeded);
            }
        } else {
            permissionGranted ();
        }
    }

    private void requestPermissions (ArrayList< String > permissionNeeded) {
        // The empty array only supplies the element type; toArray allocates one sized to the list.
        ActivityCompat.requestPermissions (this,
                permissionNeeded.toArray (new String[]{}),
                REQUEST_PERMISSION);
    }

    private void permissionGranted () {
        callback.onPermissionGranted ();
    }

    private void permissionDenied (List<String> permissions) {
        callback.onPermissionDenied (permissions);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissions and grantResults are parallel arrays, so index i pairs a name with its
        // result. For example, [CAMERA, LOCATION] with [GRANTED, DENIED] collects only LOCATION.
        ArrayList<String> permissionsNeeded = new ArrayList<> ();
        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permissionsNeeded.add (permission);
            }
        }

        if (permissionsNeeded.isEmpty ()) {
            permissionGranted ();
        }else {
            showPermissionDenyDialog (permissionsNeeded);
        }
    }

    private void showRationaleDialog (final ArrayList<String> permissionNeeded) {
        // Not cancelable, so the single button is the only way out, and pressing it requests the
        // same list that was checked.
        new AlertDialog.Builder (this)
                .setMessage (R.string.request_permission)
                .setCancelable (false)
                .setNegativeButton ("OK", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        requestPermissions (permissionNeeded);
                    }
                })
                .show ();
    }

    private void showPermissionDenyDialog(List<String> permissions) {
        // No dialog is shown here; the denied names go straight to the callback.
        permissionDenied (permissions);
    }
}
