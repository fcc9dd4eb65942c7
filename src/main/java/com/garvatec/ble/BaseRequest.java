/*
 * Base type for queued BLE requests. It carries the operation kind, target string, error callback,
 * optional auth code source and retry policy, plus cancel and delivery flags that are guarded by
 * the instance lock. RequestQueue stamps sequence on add and orders requests through compareTo. It
 * then runs each request through BleNetwork, calls parseBleResponse and markDelivered, and finally
 * calls deliverResponse or deliverError. Subclasses supply the parsing and the success delivery,
 * and can override getWriteValue and getPriority.
 */
package com.garvatec.ble;

/**
 * 蓝牙请求: 按优先级, 同优先级按加入队列的先后执行
 */
public abstract class BaseRequest<T> implements Comparable<BaseRequest<?>> {

    /**
     * 优先级
     */
    public enum Priority {
        NORMAL,
        IMMEDIATE
    }

    private final int method;
    private final String target;
    /**
     * p.a callback that deliverError invokes; it may be null.
     */
    private final p.a errorListener;
    private AuthCodeCreator authCodeCreator;
    /**
     * Default policy: a 2500 ms timeout, one retry and a backoff of 1, so a retry doubles the
     * timeout to 5000 ms.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    /**
     * Both flags are read and written only inside synchronized methods, so cancel on one thread
     * and delivery on the dispatcher see each other's writes.
     */
    private boolean canceled;
    private boolean responseDelivered;
    /**
     * 加入队列的序号, 由队列设置
     */
    int sequence;

    /**
     * @param method 0 读特征, 1 写 {@link #getWriteValue()}, 其它只等待通知
     */
    public BaseRequest(int method, String target, p.a errorListener) {
        this.method = method;
        this.target = target;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getTarget() {
        return target;
    }

    public byte[] getWriteValue() {
        // Null unless a subclass overrides it, so a request of this base type has no payload to
        // write.
        return null;
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized boolean isCanceled() {
        return canceled;
    }

    public synchronized boolean hasHadResponseDelivered() {
        return responseDelivered;
    }

    /**
     * Marks the response delivered unless the request was cancelled first.
     *
     * @return whether the response may be delivered
     */
    synchronized boolean markDelivered() {
        // Checking and setting under one lock settles the race: a cancel before this call
        // suppresses delivery, and a cancel after it does not undo it.
        if (canceled) {
            return false;
        }
        responseDelivered = true;
        return true;
    }

    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        this.authCodeCreator = authCodeCreator;
    }

    public AuthCodeCreator getAuthCodeCreator() {
        return authCodeCreator;
    }

    public BaseRequest<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public int getTimeoutMs() {
        // Follows the policy as it changes, so after one DefaultRetryPolicy retry with a backoff
        // of 1 this returns 5000 instead of 2500.
        return retryPolicy.getCurrentTimeout();
    }

    public void addMarker(String tag) {
        // Writes nothing unless BleLog debug is on.
        BleLog.d("%s %s", tag, target);
    }

    protected abstract p<T> parseBleResponse(BleResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(BleError error) {
        // With a null listener the error is dropped silently.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(BaseRequest<?> other) {
        // A higher ordinal sorts first: IMMEDIATE (1) against NORMAL (0) gives -1, so the
        // IMMEDIATE request goes ahead. Ties fall back to ascending sequence, so a request added
        // as number 3 runs before number 7.
        int byPriority = other.getPriority().ordinal() - getPriority().ordinal();
        return byPriority != 0 ? byPriority : sequence - other.sequence;
    }
}
