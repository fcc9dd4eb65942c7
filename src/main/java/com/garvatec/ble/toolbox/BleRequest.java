package com.garvatec.ble.toolbox;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BaseRequest;
import com.garvatec.ble.p;

/**
 * A request whose response is converted by a {@link ResponseDataParser}.
 */
public class BleRequest<T> extends BaseRequest<T> {
    private p.b<T> mListener;
    private ResponseDataParser<T> mResponseDataParser;
    private final byte[] mWriteValue;

    /**
     * Creates a new request with the given method.
     *
     * @param method the request method to use
     * @param url target of the request
     * @param writeValue write value for write method
     * @param listener Listener to receive the parsed response
     * @param errorListener Error listener
     */
    public BleRequest(int method, String url, byte[] writeValue, p.b<T> listener, p.a errorListener) {
        super(method, url, errorListener);
        mWriteValue = writeValue;
        mListener = listener;
    }

    /**
     * Must be set before a response arrives; without it parsing always yields a ParseError.
     */
    public void setResponseDataParser(ResponseDataParser responseDataParser) {
        mResponseDataParser = responseDataParser;
    }

    /**
     * Any exception from the parser, including a missing parser, becomes a ParseError result
     * instead of propagating.
     */
    @Override
    protected p<T> parseBleResponse(BleResponse response) {
        p result;
        try {
            result = p.a(mResponseDataParser.parse(response));
        } catch (Exception e) {
            result = p.a(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener is allowed; the parsed response is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public byte[] getWriteValue() {
        return mWriteValue;
    }

    /**
     * 解析后的响应回调
     */
    public interface OnResponseListener<T> {
        void onResponse(T response);
    }

    /**
     * 请求失败回调
     */
    public interface OnErrorListener {
        void onError(com.garvatec.ble.toolbox.protocol.ErrorParams errorParams);
    }
}
