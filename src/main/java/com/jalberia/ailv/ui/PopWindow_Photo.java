/*
 * Full-width popup with local-picture, camera and cancel buttons that reports the user's choice to
 * a Handler the caller supplies. The constructor inflates the layout and wires the button clicks
 * and a touch listener. onClick posts a message with what 0x1111 and an int "type" of 1 for local
 * or 2 for camera, then dismisses the popup. Cancel, any other id and a tap above the content
 * panel only dismiss it, without sending a message.
 */
package com.jalberia.ailv.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jalberia.ailv.R;

public class PopWindow_Photo extends PopupWindow implements View.OnClickListener {
    private Button btn_local;
    private Button btn_camera;
    private Button btn_cancel;
    private View mMenuView;

    /**
     * Receives the selection message and must be non-null by the time a local or camera button is
     * clicked.
     */
    private Handler mHandler;


    public PopWindow_Photo(Activity context,Handler handler) {
        super(context);
        this.mHandler = handler;
        initValues(context);
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    private void initValues(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the width and height set below decide the popup's size.
        mMenuView = inflater.inflate(R.layout.popview_photo, null);
        btn_local = (Button) mMenuView
                .findViewById(R.id.btn_local);
        btn_camera = (Button) mMenuView
                .findViewById(R.id.btn_camera);
        btn_cancel = (Button) mMenuView
                .findViewById(R.id.btn_cancel);


        btn_local.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        this.setContentView(mMenuView);
        // 设置宽度为屏宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置高度为包含内容项高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.pop_window);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is the panel's offset inside mMenuView, and the event's y uses the same
                // coordinates. A y smaller than that offset means the touch landed on the
                // translucent area above the panel.
                int height = mMenuView.findViewById(R.id.layout_photo).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including touches that do
                // not dismiss the popup.
                return true;
            }
        });

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        int code = 0;
        switch (v.getId()) {
            case R.id.btn_local:
                code = 1;
                break;
            case R.id.btn_camera:
                code = 2;
                break;

            // Cancel and unknown ids return before a message is built, so the handler only ever
            // sees codes 1 and 2.
            case R.id.btn_cancel:
            default:
                dismiss();
                return;
        }

        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("type",code);
        msg.setData(bundle);
        msg.what=0x1111;
        mHandler.sendMessage(msg);
        dismiss();

    }
}
