/*
 * Keeps one app-wide MQTT connection for the logged-in user and turns incoming messages into app
 * events. initMQTT must run first: it builds the client, connects, and on success subscribes to
 * the user's member topic, and subscribeCar can add the car topic afterwards. Member-topic
 * messages become a system notification that opens MainActivity. Car-topic messages of type 2
 * become a local broadcast with the car's coordinates. The callbacks share the client field and
 * subscribedCarId, so an automatic reconnect places the same subscriptions again.
 */
package com.jalberia.ailv.mqtt;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.MainActivity;
import com.umeng.socialize.utils.DeviceConfig;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT助手
 */

public class MQTTHelper {
    /**
     * Created eagerly when the class loads, so serverUri below is read from resources at that
     * moment and MyApplication must already exist by then.
     */
    private static MQTTHelper instance = new MQTTHelper();
    private String TAG = "MQTTHelper";
    /**
     * Null until initMQTT runs with a user present; subscribeCar dereferences it without a check,
     * so calling that earlier throws NullPointerException.
     */
    private MqttAndroidClient mqttAndroidClient;
    private String serverUri = MyApplication.getInstance().getString(R.string.mqtt_server_uri);
    /**
     * Null until subscribeCar is first called; connectComplete checks it to decide whether the car
     * subscription must be placed again after a reconnect.
     */
    private Integer subscribedCarId;

    /**
     * Does nothing when no user model is present. Otherwise each call builds a fresh client with a
     * new id, replaces the field and starts an asynchronous connect, returning before the
     * connection is up.
     */
    public void initMQTT() {
        if(MyApplication.getInstance().getUserModel()!=null){
            // The timestamp suffix gives a different id per call, e.g. a call at 1500000000000 ms
            // yields android1500000000000.
            String clientId = "android" + System.currentTimeMillis();
            final MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            // Paho retries by itself after a lost connection and then calls connectComplete with
            // reconnect set to true.
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setUserName("admin");
            String pwd = "YOUR_MQTT_PASSWORD";
            mqttConnectOptions.setPassword(pwd.toCharArray());

            mqttAndroidClient = new MqttAndroidClient(MyApplication.getInstance(), serverUri, clientId);
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Log.d(TAG, "connectComplete");
                    if (reconnect) {
                        Log.d(TAG, "Reconnected to : " + serverURI);
                        // Because Clean Session is true, we need to re-subscribe
                        subscribeToMember();
                        // The car topic is repeated only if subscribeCar ran before the drop,
                        // reusing the stored id.
                        if (subscribedCarId != null) {
                            subscribeCar(subscribedCarId);
                        }
                    } else {
                        Log.d(TAG, "Connected to: " + serverURI);
                    }

                }

                @Override
                public void connectionLost(Throwable cause) {
                    Log.d(TAG, "connectionLost");
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    String msg = new String(message.getPayload());
                    Log.d(TAG, "Incoming message: " + msg);
                    Gson gson = new Gson();
                    RuturnSuccessMQTTModel model = gson.fromJson(msg, RuturnSuccessMQTTModel.class);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.d(TAG, "deliveryComplete");
                }
            });

            try {
                // The outcome arrives later on this listener, not as a return value.
                mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.d(TAG, "onSuccess");
                        // While offline, up to 100 outgoing messages are kept in memory only;
                        // since old ones are not deleted, further publishes are refused once the
                        // buffer is full. These options are applied only after a successful
                        // connect.
                        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                        disconnectedBufferOptions.setBufferEnabled(true);
                        disconnectedBufferOptions.setBufferSize(100);
                        disconnectedBufferOptions.setPersistBuffer(false);
                        disconnectedBufferOptions.setDeleteOldestMessages(false);
                        mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                        // First subscription to the member topic; later ones come from
                        // connectComplete on reconnect.
                        subscribeToMember();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.d(TAG, "Failed to connect to: " + serverUri);
                    }
                });
            } catch (MqttException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * 订阅到用户的还车MQTT信息.
     */
    private void subscribeToMember() {
        // Skips silently when the user model is gone at the time of a subscribe or reconnect.
        if(MyApplication.getInstance().getUserModel()!=null) {
            // The user id is appended to member, e.g. id 42 gives member42; both calls below use
            // QoS 0.
            String subscriptionTopic = "member" + MyApplication.getInstance().getUserModel().getId();
            try {
                // This first call only logs whether the subscription succeeded; the second call on
                // the same topic attaches the listener that handles its messages.
                mqttAndroidClient.subscribe(subscriptionTopic, 0, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.d(TAG, "Subscribed");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.d(TAG, "Failed to subscribe");
                    }
                });
                mqttAndroidClient.subscribe(subscriptionTopic, 0, new IMqttMessageListener() {
                    @Override
                    public void messageArrived(String topic, MqttMessage message) throws Exception {
                        Log.d(TAG, "Message: " + topic + " : " + new String(message.getPayload()));
                        Gson gson = new Gson();
                        // 还车成功消息, data 的 id 为订单ID
                        RuturnSuccessMQTTModel returnSuccessModel = gson.fromJson(new String(message.getPayload()), RuturnSuccessMQTTModel.class);
                        // Expects the payload's data object to be present; its id is the order id
                        // that the notification carries into MainActivity.
                        showNotify(returnSuccessModel.getData().getId());
                    }
                });
            } catch (MqttException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 订阅到汽车的位置信息.
     */
    public void subscribeCar(int carId){
        subscribedCarId = carId;
        String subscriptionTopic = "car";
        try {
            mqttAndroidClient.subscribe(subscriptionTopic, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "car"+"Subscribed");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "Failed to subscribe");
                }
            });
            mqttAndroidClient.subscribe(subscriptionTopic, 0, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.d(TAG, "Message: " + topic + " : " + new String(message.getPayload()));
                    Gson gson = new Gson();
                    CarPositionMQTTModel carPositionMQTTModel = gson.fromJson(new String(message.getPayload()),CarPositionMQTTModel.class);
                    // Only type 2 messages are forwarded; any other type is just logged above.
                    if (carPositionMQTTModel.getType() == 2) {
                        Intent br = new Intent();
                        br.putExtra("id", carPositionMQTTModel.getData().getId());
                        br.putExtra("baidu_lat", carPositionMQTTModel.getData().getBaidu_lat());
                        br.putExtra("baidu_lng", carPositionMQTTModel.getData().getBaidu_lng());
                        br.setAction("CARPOSITION_RECEIVED_ACTION");
                        // Receivers must register for CARPOSITION_RECEIVED_ACTION with
                        // LocalBroadcastManager, which delivers only inside this app process; the
                        // extras are id, baidu_lat and baidu_lng.
                        LocalBroadcastManager.getInstance(DeviceConfig.context).sendBroadcast(br);
                    }
                }
            });
        } catch (MqttException ex) {
            ex.printStackTrace();
        }
    }

    private void showNotify(int orderId) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(MyApplication.getInstance())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentText("还车成功通知");
        Intent intent = new Intent(DeviceConfig.context, MainActivity.class);
        intent.putExtra("orderid",orderId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so after orders 7 then 9 a tap carries orderid 9.
        PendingIntent pendingIntent = PendingIntent.getActivity(DeviceConfig.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager)MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id 0 makes each new notice replace the previous one instead of
        // stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }

    public MqttAndroidClient getMqttAndroidClient() {
        return mqttAndroidClient;
    }

    public void setMqttAndroidClient(MqttAndroidClient mqttAndroidClient) {
        this.mqttAndroidClient = mqttAndroidClient;
    }

    public static MQTTHelper getInstance() {
        return instance;
    }

    public static void setInstance(MQTTHelper instance) {
        MQTTHelper.instance = instance;
    }
}
