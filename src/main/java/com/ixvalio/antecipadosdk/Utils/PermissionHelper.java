/*
 * Checks runtime permissions: one method lists those an activity has not been granted, and the
 * other checks the results of a request.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Returns only the permissions not yet granted, in input order; an empty array means all were
     * granted.
     */
    public static String[] checkSelfPermissions(AppCompatActivity activity, String[] permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String perms : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perms) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perms);
            }
        }
        return permissionList.toArray(new String[permissionList.size()]);
    }


    /**
     * Extra results beyond the permissions are ignored, and an empty permissions array returns
     * true.
     */
    public static boolean checkAllGranted(String[] permissions, int[] grantResults) {
        // Fewer results than permissions counts as not granted.
        if(permissions.length > grantResults.length)
            return false;

        for(int i = 0; i < permissions.length; i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }
}
