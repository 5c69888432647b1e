/*
 * Answers whether runtime permissions are denied to the stored context; anyDenied stops at the
 * first denied one.
 */
package com.nordavan.camera.ui.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * With no arguments the loop never runs, so the result is false.
     */
    public boolean anyDenied(String... permission) {
        for (String perm : permission) {
            if (isDenied(perm)) {
                return true;
            }
        }
        return false;
    }

    public boolean isDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
