/*
 * A CountDownTimer for a verification-code button: while it counts, the button is disabled and
 * shows the seconds left; on finish it gets back the given text and is enabled again.
 */
package com.jalberia.ailv.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复文字
 */
public class CodeCountDownTimer extends CountDownTimer {

    private Button button;
    private String finishText;

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, Button button, String finishText) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Disabling the button on every tick keeps it locked for the whole countdown.
        button.setEnabled(false);
        // Integer division rounds down, so 59,800 ms left shows as 59秒.
        button.setText(millisUntilFinished / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        button.setText(finishText);
        button.setEnabled(true);
    }
}
