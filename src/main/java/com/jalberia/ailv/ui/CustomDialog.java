/*
 * A dialog built with the given theme whose whole content is one ProgressBar made in code, with no
 * layout file.
 */
package com.jalberia.ailv.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中对话框
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(new ProgressBar(context));
    }
}
