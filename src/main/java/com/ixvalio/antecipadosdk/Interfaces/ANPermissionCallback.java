/*
 * Callback pair reporting that requested permissions were granted, or which ones were denied.
 */
package com.ixvalio.antecipadosdk.Interfaces;

import java.util.List;

public interface ANPermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied(final List<String> deniedPermissions);
}
