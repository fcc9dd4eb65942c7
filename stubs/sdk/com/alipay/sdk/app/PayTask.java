/*
 * Nothing blocks for a cashier here, while Alipay's payV2 waits for the payer and so must not run
 * on the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

// Stand-in for the Alipay client's PayTask. No payment is made here: payV2 answers "6001" (the
// payer left) unless a test has called succeedNextPayment(); then it answers "9000" and, as
// Alipay's server notice would, first posts the paid order (out_trade_no, total_amount, trade_no,
// trade_status) to the backend at the system property pay.notify.url
// (default http://127.0.0.1:18080/notify/pay).
public class PayTask {
    private static final AtomicBoolean succeedNext = new AtomicBoolean();

    /**
     * The activity is ignored: no cashier page opens over it, whereas Alipay's client shows its
     * app or a web page.
     */
    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the next payment, and only that one, succeeds.
     */
    public static void succeedNextPayment() {
        succeedNext.set(true);
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        try {
            Map<String, String> order = new HashMap<>();
            for (String pair : orderInfo.split("&")) {
                int equals = pair.indexOf('=');
                order.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
            String charset = URLDecoder.decode(order.containsKey("charset") ? order.get("charset") : "utf-8", "utf-8");
            JSONObject bizContent = new JSONObject(URLDecoder.decode(order.get("biz_content"), charset));
            if (!succeedNext.getAndSet(false)) {
                result.put("resultStatus", "6001");
                result.put("memo", "用户中途取消");
                result.put("result", "");
                return result;
            }
            String tradeNo = UUID.randomUUID().toString().replace("-", "");
            String outTradeNo = bizContent.getString("out_trade_no");
            String totalAmount = bizContent.getString("total_amount");
            notifyPaid("channel=alipay&trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(outTradeNo, "utf-8")
                    + "&total_amount=" + URLEncoder.encode(totalAmount, "utf-8") + "&trade_no=" + tradeNo);
            JSONObject response = new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", outTradeNo).put("total_amount", totalAmount).put("trade_no", tradeNo);
            result.put("resultStatus", "9000");
            result.put("memo", "");
            // Alipay's result JSON also carries sign and sign_type beside this response object;
            // this one holds only the response.
            result.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | UnsupportedEncodingException | RuntimeException e) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
            result.put("result", "");
        }
        return result;
    }

    private static void notifyPaid(String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("pay.notify.url",
                    "http://127.0.0.1:18080/notify/pay")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("utf-8"));
            }
            Log.d("PayTask", "notify answered " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.e("PayTask", "notify failed", e);
        }
    }
}
