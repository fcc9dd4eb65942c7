/*
 * Gates two Fragment_Main actions behind Android runtime permission checks. Each WithCheck method
 * runs its action at once when every listed permission is already held; otherwise it asks the
 * fragment to request them under a fixed request code. onRequestPermissionsResult maps that code
 * back to the action. The action after a prompt only runs if the fragment passes its permission
 * results here.
 */
package com.jalberia.ailv.fragment;

import permissions.dispatcher.PermissionUtils;

final class Fragment_MainPermissionsDispatcher {

    /**
     * These codes link a request to its result, so they must not match any other request code the
     * fragment uses.
     */
    private static final int REQUEST_INITLOCATION = 2;
    private static final int REQUEST_SHAREONCLICK = 3;
    /**
     * Both location permissions must already be held for the check to pass without a prompt.
     */
    private static final String[] PERMISSION_INITLOCATION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static final String[] PERMISSION_SHAREONCLICK = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};


    private Fragment_MainPermissionsDispatcher() {
    }

    static void initLocationWithCheck(Fragment_Main target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITLOCATION)) {

            target.initLocation();


        } else {

            target.requestPermissions(PERMISSION_INITLOCATION, REQUEST_INITLOCATION);

        }
    }

    static void shareOnClickWithCheck(Fragment_Main target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHAREONCLICK)) {

            target.shareOnClick();


        } else {

            target.requestPermissions(PERMISSION_SHAREONCLICK, REQUEST_SHAREONCLICK);

        }
    }

    static void onRequestPermissionsResult(Fragment_Main target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_INITLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {

                    target.initLocation();


                } else {


                    target.onLocationPermissionDenied();

                }
                break;
            // A denied share request is dropped silently, unlike location, which reports denial to
            // the fragment.
            case REQUEST_SHAREONCLICK:
                if (PermissionUtils.verifyPermissions(grantResults)) {

                    target.shareOnClick();

                }
                break;
            // Codes not issued by this class are ignored.
            default:
                break;
        }
    }
}
