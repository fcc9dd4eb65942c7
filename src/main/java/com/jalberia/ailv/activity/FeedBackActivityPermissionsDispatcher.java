/*
 * Gates FeedBackActivity.requirePermission behind the camera and external-storage read
 * permissions. It runs the method at once when both are held; otherwise it requests them and runs
 * it from the result callback only if every one was granted. A denial does nothing.
 */
package com.jalberia.ailv.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class FeedBackActivityPermissionsDispatcher {
    /**
     * The request code matched in onRequestPermissionsResult; any other code is ignored.
     */
    private static final int REQUEST_REQUIREPERMISSION = 0;

    private static final String[] PERMISSION_REQUIREPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};

    private FeedBackActivityPermissionsDispatcher() {
    }

    static void requirePermissionWithCheck(FeedBackActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUIREPERMISSION)) {
            target.requirePermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUIREPERMISSION, REQUEST_REQUIREPERMISSION);
        }
    }

    static void onRequestPermissionsResult(FeedBackActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUIREPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requirePermission();
                }
                break;
            default:
                break;
        }
    }
}
