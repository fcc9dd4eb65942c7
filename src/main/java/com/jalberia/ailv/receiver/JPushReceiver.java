/*
 * Handles push broadcasts from the JPush SDK by switching on the intent action in onReceive. A new
 * registration id is handed to LoginHelper.addJpush, custom messages go to processCustomMessage,
 * and received notifications are only logged. An opened notification has its extra JSON parsed for
 * type, content_id and content, which choose the screen to open or the local broadcast to send.
 * Navigation also depends on whether MainActivity.getInstance() returns an instance.
 */
package com.jalberia.ailv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.jalberia.ailv.activity.AuthActivity;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.util.LoginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush-Receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Actions that match none of the branches fall through and the broadcast is ignored.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            //send the Registration Id to your server...
            LoginHelper.addJpush(regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.e("接收到通知", extra);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // The extra is nested: its "data" field holds a JSON string that is parsed a second
            // time. For example {"data":"{\"type\":1,\"content_id\":7,\"content\":\"x\"}"} yields
            // type 1, content_id 7 and content "x". A missing field or malformed JSON throws
            // JSONException, which is only printed, so nothing opens.
            try {
                JSONObject json = new JSONObject(extra);
                String dataString = json.getString("data");
                JSONObject data = new JSONObject(dataString);
                int type = data.getInt("type");
                int content_id = data.getInt("content_id");
                String content = data.getString("content");
                // Types 1, 2, 4 and 5 are handled explicitly; every other value, including 3, goes
                // to default.
                switch (type) {
                    case 1:
                        // Opens the advert detail page for content_id, passing content along to
                        // WebViewActivity.
                        WebViewActivity.startActivity(context, "https://www.rental.example/api/advert/detail?id=" + content_id, content, null, 0);
                        break;
                    case 2:
                        // When MainActivity is already alive the auth screen opens directly.
                        // Otherwise MainActivity is launched with the original push extras plus
                        // type and id.
                        if (MainActivity.getInstance() != null) {
                            AuthActivity.startActivity(context);
                        } else {
                            Intent i = new Intent(context, MainActivity.class);
                            i.putExtras(bundle);
                            i.putExtra("type", type);
                            i.putExtra("id", content_id);
                            // NEW_TASK is needed because a receiver's context is not an Activity.
                            // CLEAR_TOP removes activities above an existing MainActivity in its
                            // task.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        break;
                    // Types 4 and 5 send the same local action and differ only in the type extra,
                    // so listeners registered with LocalBroadcastManager tell them apart by that
                    // extra. Nothing happens if no listener is registered.
                    case 4:
                        Intent i = new Intent();
                        i.putExtra("type", 4);
                        i.setAction("BREAKDOWN_RECEIVED_ACTION");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                        break;
                    case 5:
                        Intent lowPowerIntent = new Intent();
                        lowPowerIntent.putExtra("type", 5);
                        lowPowerIntent.setAction("BREAKDOWN_RECEIVED_ACTION");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(lowPowerIntent);
                        break;
                    default:
                        // For other types a launch happens only when no MainActivity instance
                        // exists; if one is running, the tap leads to no navigation.
                        if (MainActivity.getInstance() == null) {
                            Intent i1 = new Intent(context, MainActivity.class);
                            i1.putExtras(bundle);
                            i1.putExtra("type", type);
                            i1.putExtra("id", content_id);
                            i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i1);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
