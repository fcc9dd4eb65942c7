/*
 * Authenticates a BLE connection and judges which notifications answer the pending request.
 * dealAuth decodes the auth code and sets up the auth characteristic notification. Once that is
 * set up it writes the encoded code, and it turns the reply into an AuthResult published on
 * authResultSubject. Failures go through publishAuthFailure, which publishes an error result
 * instead, and success and failure paths alike release the semaphore that connect waits on and may
 * set throwable. effectiveResponse checks a notification's characteristic and request code against
 * the current request's characteristic.
 */
package com.garvatec.ble.toolbox.protocol;

import android.content.Context;

import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.IllegalAuthCodeError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.AuthCodeCodec;
import com.garvatec.ble.toolbox.BasicBle;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.subjects.PublishSubject;

public class Rk410Ble extends BasicBle {
    /**
     * A PublishSubject passes on only results emitted after a subscriber attaches, so a subscriber
     * must attach before dealAuth publishes to see its outcome.
     */
    private final PublishSubject<AuthResult> authResultSubject = PublishSubject.create();

    public Rk410Ble(Context context) {
        super(context);
    }

    /**
     * Every path, whether reply, write or notification failure or bad auth code, publishes one AuthResult
     * and releases the semaphore once; a path that skipped the release would leave the waiting
     * connect blocked. mMaxRetryCount is not read here.
     */
    protected void dealAuth(final String authCode, final int mMaxRetryCount, final Semaphore semaphore) {
        try {
            final byte[] authCodeEncoded = AuthCodeCodec.decode(authCode);
            // Whichever of the write error and notification error handlers fires first publishes
            // the failure and releases the semaphore; a later one returns early, so the semaphore
            // is not released twice by them.
            final AtomicBoolean authFailed = new AtomicBoolean(false);
            // The first flatMap yields the notification Observable, doOnNext starts the write as a
            // side effect, and the second flatMap flattens it so each notification payload reaches
            // the subscriber below.
            connectionObservable.flatMap(connection -> connection.setupNotification(UUID.fromString(CGGattAttributes.SPIRIT_AUTH_CODE))).doOnNext(notification -> {
                // once the notification is set up, write the auth code; the answer arrives through the notification
                connectionObservable.flatMap(connection -> connection.writeCharacteristic(UUID.fromString(CGGattAttributes.SPIRIT_AUTH_CODE), authCodeEncoded)).subscribe(written -> {
                }, error -> {
                    if (!authFailed.compareAndSet(false, true)) return;
                    publishAuthFailure(new AuthFailureError("写入鉴权码失败", error), authCode, semaphore);
                });

            }).flatMap(notificationObservable -> notificationObservable).subscribe(result -> {
                AuthResult model = null;
                try {
                    model = RkFieldConverter.bytes2entity(new AuthResult(), result);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                }
                // If conversion threw, model is still null and an error AuthResult for the
                // request's device address takes its place, so a result is still published and the
                // semaphore released.
                if(model == null) {
                    model = AuthResult.error(BleTarget.address(this.request.getTarget()), authCode.getBytes());
                }
                // An unsuccessful result is still published; throwable only records the device's
                // result description.
                if (!model.isSuccess()) {
                    this.throwable = new AuthFailureError(model.getResultDesc());
                }
                // The auth code fields are set from the original string, not from the parsed
                // bytes.
                model.setAuthCodeStr(authCode);
                model.setAuthCode(authCode.getBytes());
                model.setConnectedDeviceAddress(BleTarget.address(this.request.getTarget()));
                authResultSubject.onNext(model);

                // 解锁给connect连接使用
                semaphore.release();

            }, (t) -> {
                if (!authFailed.compareAndSet(false, true)) return;
                publishAuthFailure(new AuthFailureError("注册鉴权通知失败", t), authCode, semaphore);
            });
        } catch (IllegalAuthCodeError e) {
            // Raised when AuthCodeCodec.decode rejects the auth code, before any GATT traffic, so the notification
            // is never set up on this path.
            publishAuthFailure(new AuthFailureError("解密鉴权码失败", e), authCode, semaphore);
        }
    }

    /**
     * Records the failure, publishes an error AuthResult for this attempt and releases the
     * semaphore for the waiting connect.
     */
    private void publishAuthFailure(AuthFailureError failure, String authCode, Semaphore semaphore) {
        this.throwable = failure;
        AuthResult model = AuthResult.error(BleTarget.address(this.request.getTarget()), authCode.getBytes());
        model.setAuthCode(authCode.getBytes());
        model.setConnectedDeviceAddress(BleTarget.address(this.request.getTarget()));
        authResultSubject.onNext(model);

        // 解锁给connect连接使用
        semaphore.release();
    }

    /**
     * Returns six characteristic UUIDs. SPIRIT_PARAM_RST is among them because effectiveResponse
     * accepts it as a reply to a SPIRIT_WRT_PARAM request.
     */
    protected String[] notificationUUIDs() {
        return new String[]{CGGattAttributes.SPIRIT_FAULTDATA, CGGattAttributes.SPIRIT_WRT_PARAM, CGGattAttributes.SPIRIT_PARAM_RST, CGGattAttributes.SPIRIT_KEYFUNC,
                CGGattAttributes.SPIRIT_UEUPGRADE, CGGattAttributes.SPIRIT_UEUPGRADE_DATA};
    }

    /**
     * The expected reply is chosen by the current request's characteristic. The notification UUID
     * must equal it, or be SPIRIT_PARAM_RST for SPIRIT_WRT_PARAM. reqCode must be 1 for
     * SPIRIT_SYNCDATA, 0 for SPIRIT_UEUPGRADE_DATA and 2 for the others. For example, a
     * SPIRIT_FAULTDATA request answered with reqCode 2 and 5 data bytes is rejected. Any
     * characteristic not listed gives false.
     */
    protected boolean effectiveResponse(String uuidStr, int reqCode, byte[] data) {
        boolean isSuccess = true;
        if (BleTarget.characteristic(this.request.getTarget()).equals(CGGattAttributes.SPIRIT_SYNCDATA)) {
            if (!uuidStr.equals(CGGattAttributes.SPIRIT_SYNCDATA) || reqCode != 1) {
                isSuccess = false;
            }
        } else if (BleTarget.characteristic(this.request.getTarget()).equals(CGGattAttributes.SPIRIT_FAULTDATA)) {
            // The null check comes before the length check, so a null payload is rejected rather
            // than throwing; fault data needs at least 6 bytes.
            if (!uuidStr.equals(CGGattAttributes.SPIRIT_FAULTDATA) || reqCode != 2 || data == null || data.length < 6) {
                isSuccess = false;
            }
        } else if (BleTarget.characteristic(this.request.getTarget()).equals(CGGattAttributes.SPIRIT_WRT_PARAM)) {
            if ((!uuidStr.equals(CGGattAttributes.SPIRIT_WRT_PARAM) && !uuidStr.equals(CGGattAttributes.SPIRIT_PARAM_RST)) || reqCode != 2) {
                isSuccess = false;
            }
        } else if (BleTarget.characteristic(this.request.getTarget()).equals(CGGattAttributes.SPIRIT_KEYFUNC)) {
            if (!uuidStr.equals(CGGattAttributes.SPIRIT_KEYFUNC) || reqCode != 2) {
                isSuccess = false;
            }
        } else if (BleTarget.characteristic(this.request.getTarget()).equals(CGGattAttributes.SPIRIT_UEUPGRADE)) {
            if (!uuidStr.equals(CGGattAttributes.SPIRIT_UEUPGRADE) || reqCode != 2) {
                isSuccess = false;
            }
        } else if (BleTarget.characteristic(this.request.getTarget()).equals(CGGattAttributes.SPIRIT_UEUPGRADE_DATA)) {
            if (!uuidStr.equals(CGGattAttributes.SPIRIT_UEUPGRADE_DATA) || reqCode != 0) {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Returns the subject itself, so a caller can subscribe to it and can also push values into
     * it.
     */
    public PublishSubject<AuthResult> getAuthResultSubject() {
        return authResultSubject;
    }
}
