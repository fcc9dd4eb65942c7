/*
 * Hosts the home fragment, starts the MQTT connection and reacts to intents that carry a push type
 * or an order id. A type of 2 opens AuthActivity, both on first launch and on a new intent. A
 * nonzero orderid pushes an order detail fragment onto the back stack. A static instance lets
 * LoginActivity close this screen.
 */
package com.jalberia.ailv.activity;

import android.content.Context;
import android.content.Intent;

import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseActivity;
import com.jalberia.ailv.fragment.Fragment_Main;
import com.jalberia.ailv.fragment.Fragment_OrderDetail;
import com.jalberia.ailv.mqtt.MQTTHelper;
import com.jalberia.ailv.util.ToastUtil;

public class MainActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes activities stacked above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getIntExtra("type", 0) == 2) {
            AuthActivity.startActivity(this);
        }
        // 0 is the default when the extra is absent, so only a real id opens the detail.
        int orderId = intent.getIntExtra("orderid", 0);
        if (orderId != 0) {
            Fragment_OrderDetail fragment_orderFinish = Fragment_OrderDetail.newInstance(null, orderId);
            // commitAllowingStateLoss lets the transaction run even after state was saved, though
            // it may be lost if the activity is restored.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content_fragment, fragment_orderFinish, fragment_orderFinish.getClass().getSimpleName())
                    .addToBackStack(fragment_orderFinish.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    //连续两次返回APP退出
    private long exitTime = 0;

    @Override
    protected void initData() {
        instance = this;
        Fragment_Main fragment_main = Fragment_Main.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_fragment, fragment_main, fragment_main.getClass().getSimpleName())
                .commitAllowingStateLoss();
        MQTTHelper.getInstance().initMQTT();
        // a type-2 push opened while the app was not running: JPushReceiver hands it on here
        if (getIntent().getIntExtra("type", 0) == 2) {
            AuthActivity.startActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // Example: a press at time t sets exitTime to t. Another press at t+1500 ms (within
            // 2000) finishes, while one at t+2500 shows the toast again. With fragments on the
            // back stack, back pops them instead.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.showShort(this, "再按一次以退出");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    public static MainActivity instance;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public static MainActivity getInstance() {
        return instance;
    }
}
