/*
 * Routes ScanActivity's camera permission. requirePermissionWithCheck calls requirePermission at
 * once when CAMERA is held, and otherwise asks the system with request code 1.
 * onRequestPermissionsResult must receive the activity's callback: for code 1 it calls
 * requirePermission when every result is granted and onPermissionDenied otherwise, and it ignores
 * other codes.
 */
package com.jalberia.ailv.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ScanActivityPermissionsDispatcher {
    private ScanActivityPermissionsDispatcher() {
    }

    private static final int REQUEST_REQUIREPERMISSION = 1;

    private static final String[] PERMISSION_REQUIREPERMISSION = new String[] {"android.permission.CAMERA"};

    static void requirePermissionWithCheck(ScanActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUIREPERMISSION)) {
            target.requirePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUIREPERMISSION, REQUEST_REQUIREPERMISSION);
        }
    }

    static void onRequestPermissionsResult(ScanActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_REQUIREPERMISSION:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.requirePermission();
            } else {
                target.onPermissionDenied();
            }
            break;
        default:
            break;
        }
    }
}
