/*
 * Stores values with Java serialization in per-key files and reads them back, returning null for
 * anything missing or unreadable. get hands out one instance per cache directory path, and every
 * file access goes through synchronized methods of that instance, so reads and writes through it
 * do not interleave within the process. The encryption pair wraps put and getAsString around
 * Encryption.
 */
package com.seldato.app.cache;

import android.content.Context;

import com.seldato.app.util.Encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value cache on disk: one file per key under getCacheDir()/ACache, holding a string or a
 * serialized object. The *Encryption pair stores the string encrypted with the app's key.
 */
public class ACache {

    /**
     * Keyed by absolute directory path and guarded by the static synchronized get.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal, so the key text itself is not kept on
        // disk, and a null key throws.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // The cast picks the Serializable overload; without it this call would resolve to this
        // same method and recurse.
        put(key, (Serializable) value);
    }

    public synchronized void put(String key, Serializable value) {
        try {
            // The directory is created again on each write, since files under the cache directory
            // can be removed while the instance lives.
            dir.mkdirs();
            // Opening the stream truncates any previous value for this key before the new one is
            // written.
            FileOutputStream fos = new FileOutputStream(file(key));
            ObjectOutputStream out;
            // If the object stream header cannot be written, the raw stream is closed before the
            // exception is rethrown.
            try {
                out = new ObjectOutputStream(fos);
            } catch (Exception e) {
                fos.close();
                throw e;
            }
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Write errors are printed and swallowed, so put never throws.
            e.printStackTrace();
        }
    }

    /** Null when the key is absent or unreadable. */
    public synchronized Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(f);
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(fis);
            } catch (Exception e) {
                fis.close();
                throw e;
            }
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any I/O or class error yields null, the same as a missing key.
            return null;
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        // A stored object that is not a String also gives null.
        return value instanceof String ? (String) value : null;
    }

    /** A null value stores "". */
    public void putEncryption(String key, String value) {
        // A stored null therefore reads back as an empty string, which callers can tell apart from
        // the null returned for an absent key.
        put(key, Encryption.encrypt(value == null ? "" : value, Encryption.getRealkey("YOUR_ENCRYPTION_KEY")));
    }

    /** Null when the key is absent; never throws. */
    public String getAsStringDecryption(String key) {
        String value = getAsString(key);
        if (value == null) {
            return null;
        }
        try {
            // The decrypted text is trimmed, so any leading or trailing whitespace in the original
            // value is lost; a decryption error returns null.
            return Encryption.decrypt(value, Encryption.getRealkey("YOUR_ENCRYPTION_KEY")).trim();
        } catch (Exception e) {
            return null;
        }
    }
}
