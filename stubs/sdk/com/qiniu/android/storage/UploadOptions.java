package com.qiniu.android.storage;

// Stand-in for the Qiniu client's UploadOptions (the app passes none).
public final class UploadOptions {
}
