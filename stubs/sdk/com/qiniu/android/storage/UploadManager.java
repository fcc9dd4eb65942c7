/*
 * The hashing and copying run synchronously on the calling thread, unlike the real client, which
 * uploads in the background. Only the handler call is posted to the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Stand-in for the Qiniu client's UploadManager: the upload cloud is replaced by a local folder
// (system property qiniu.upload.dir, else <tmp>/qiniu-upload). The file is stored there under its
// key (without a key: the SHA-1 of its content, as the cloud names it by its hash) and the answer
// {"key", "hash"} reaches the handler on the main thread.
public final class UploadManager {

    public void put(String filePath, String key, String token, final UpCompletionHandler completionHandler, UploadOptions options) {
        ResponseInfo info;
        JSONObject response = null;
        // Only a missing or empty token is refused here. The real cloud also rejects a token whose
        // signature or scope does not match.
        if (token == null || token.isEmpty()) {
            info = new ResponseInfo(401, "no upload token");
        } else {
            try {
                File file = new File(filePath);
                String hash = sha1(file);
                key = key == null ? hash : key;
                File folder = new File(System.getProperty("qiniu.upload.dir",
                        new File(System.getProperty("java.io.tmpdir"), "qiniu-upload").getPath()));
                folder.mkdirs();
                copy(file, new File(folder, key));
                response = new JSONObject().put("key", key).put("hash", hash);
                info = new ResponseInfo(200, null);
            } catch (IOException | JSONException e) {
                info = new ResponseInfo(-3, e.toString());
            }
        }
        final String answerKey = key;
        final ResponseInfo answerInfo = info;
        final JSONObject answer = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.complete(answerKey, answerInfo, answer);
            }
        });
    }

    private static String sha1(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
