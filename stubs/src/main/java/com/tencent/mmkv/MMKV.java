// Stand-in for com.tencent:mmkv's MMKV. The served AAR holds only Android native (JNI) libraries,
// which this JVM cannot load, so this small replacement keeps the members the app calls: a typed
// key-value store per id, kept in memory and written through to a file under the root directory
// given to initialize (<filesDir>/mmkv), so a new process reading the same directory sees it.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    private static String rootDir;
    private static final Map<String, MMKV> opened = new HashMap<>();

    private final File file;
    // Each value is kept as its type letter (b, i, l, f, s) followed by its text.
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    public static String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        synchronized (opened) {
            rootDir = dir.getAbsolutePath();
            opened.clear();
        }
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        synchronized (opened) {
            if (rootDir == null) {
                throw new IllegalStateException("MMKV.initialize has not run");
            }
            return opened.computeIfAbsent("mmkv.default", id -> new MMKV(new File(rootDir, id)));
        }
    }

    private synchronized boolean put(String key, char type, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, type + String.valueOf(value));
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    // The stored text when the key holds a value of the given type, else null.
    private synchronized String get(String key, char type) {
        String v = values.getProperty(key);
        return v != null && v.charAt(0) == type ? v.substring(1) : null;
    }

    public boolean encode(String key, boolean value) { return put(key, 'b', value); }
    public boolean encode(String key, int value) { return put(key, 'i', value); }
    public boolean encode(String key, long value) { return put(key, 'l', value); }
    public boolean encode(String key, float value) { return put(key, 'f', value); }
    public boolean encode(String key, String value) { return put(key, 's', value); }

    public boolean decodeBool(String key, boolean defaultValue) {
        String v = get(key, 'b');
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public long decodeLong(String key, long defaultValue) {
        String v = get(key, 'l');
        return v == null ? defaultValue : Long.parseLong(v);
    }

    public String decodeString(String key) { return decodeString(key, null); }

    public String decodeString(String key, String defaultValue) {
        String v = get(key, 's');
        return v == null ? defaultValue : v;
    }

    public boolean getBoolean(String key, boolean defaultValue) { return decodeBool(key, defaultValue); }

    public int getInt(String key, int defaultValue) {
        String v = get(key, 'i');
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    public float getFloat(String key, float defaultValue) {
        String v = get(key, 'f');
        return v == null ? defaultValue : Float.parseFloat(v);
    }

    public String getString(String key, String defaultValue) { return decodeString(key, defaultValue); }

    public MMKV putBoolean(String key, boolean value) { encode(key, value); return this; }
    public MMKV putInt(String key, int value) { encode(key, value); return this; }
    public MMKV putString(String key, String value) { encode(key, value); return this; }

    public synchronized boolean contains(String key) { return values.containsKey(key); }

    public void removeValueForKey(String key) { put(key, 's', null); }
}
