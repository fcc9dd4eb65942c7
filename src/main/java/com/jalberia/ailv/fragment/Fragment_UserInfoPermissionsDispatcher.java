/*
 * Runs openCamera on Fragment_UserInfo only when both the camera and external-storage read
 * permissions are held; it requests them with code 4 when they are missing, and checks again when
 * the fragment forwards the permission result.
 */
package com.jalberia.ailv.fragment;

import permissions.dispatcher.PermissionUtils;

final class Fragment_UserInfoPermissionsDispatcher {
  private static final int REQUEST_OPENCAMERA = 4;

  private static final String[] PERMISSION_OPENCAMERA = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"};

  private Fragment_UserInfoPermissionsDispatcher() {
  }

  static void openCameraWithCheck(Fragment_UserInfo target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA)) {
      target.openCamera();
    } else {
      target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
    }
  }

  static void onRequestPermissionsResult(Fragment_UserInfo target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_OPENCAMERA:
        // A denial or a partial grant ends here silently; openCamera runs only when every
        // requested permission was granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.openCamera();
        }
        break;
      default:
        break;
    }
  }
}
