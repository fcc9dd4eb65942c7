package com.umeng.socialize.media;

import android.content.Context;

// Stand-in for UMeng share's UMImage: an image (a drawable resource) shown with a share.
public class UMImage {
    final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
