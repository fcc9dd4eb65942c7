/*
 * Bottom sheet dialog that only passes its context to the BottomSheetDialog constructor.
 */
package com.jalberia.ailv.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;

public class FeedBack_BottomSheetDialog extends BottomSheetDialog {

	public FeedBack_BottomSheetDialog(@NonNull Context context) {
		super(context);
	}
}
