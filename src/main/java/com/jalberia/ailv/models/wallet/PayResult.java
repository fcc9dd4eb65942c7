/*
 * Wraps the raw result map of an Alipay payment call and keeps only its resultStatus entry.
 */
package com.jalberia.ailv.models.wallet;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果，resultStatus 为 "9000" 表示支付成功
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // A missing "resultStatus" key leaves the field null.
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
