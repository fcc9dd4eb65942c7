package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

// Stand-in for the Qiniu client's UpCompletionHandler: told the key and the cloud's answer.
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
