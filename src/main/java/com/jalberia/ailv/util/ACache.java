/*
 * A file-backed key-value cache. get creates an ACache folder under the app's files directory; put
 * writes a value with Java serialization to a file named after the key; getAsObject reads it back.
 * Each call opens and closes its own stream and nothing is held in memory. I/O errors are printed,
 * not thrown.
 */
package com.jalberia.ailv.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地缓存：每个 key 存为应用目录下 ACache 文件夹中的一个文件
 */
public class ACache {

    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getFilesDir(), "ACache");
        // The result of mkdirs is ignored; it just returns false when the folder already exists.
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        // Casting to Serializable picks the other overload; without the cast this method would
        // call itself forever.
        put(key, (Serializable) value);
    }

    public void put(String key, Serializable value) {
        // The key is used directly as the file name, and an existing file for the key is
        // overwritten. A key with path separators points into a subfolder, and if that subfolder
        // is missing the write fails and the error is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        // A missing key returns null; a cached value that is not a String makes this cast throw
        // ClassCastException.
        return (String) getAsObject(key);
    }

    /**
     * 没有缓存或读取失败时返回 null
     */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        // Checking that the file exists first keeps a simple cache miss from going through the
        // exception path.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
