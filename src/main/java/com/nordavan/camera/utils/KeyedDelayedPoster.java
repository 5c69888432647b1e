package com.nordavan.camera.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts {@link Runnable}s on the main looper. Runnables posted with the same non-empty key share
 * a reference-counted token, which is released once each of them has run. Runnables posted with
 * the "" key behave the same way as with a normal {@link android.os.Handler}.
 */
public final class KeyedDelayedPoster {

    private static final class RefCountedKey {
        final String key;
        int count = 0;

        private RefCountedKey(String key) {
            this.key = key;
        }
    }

    /**
     * Messages with a callback and a RefCountedKey from acquire in msg.obj run the callback first
     * and then release the key; the Handler runs any other message itself.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override public void dispatchMessage(Message msg) {
            Runnable cb = msg.getCallback();
            if (cb != null && msg.obj instanceof RefCountedKey) {
                cb.run();
                release((RefCountedKey) msg.obj);
            } else {
                super.dispatchMessage(msg);
            }
        }
    };

    private static final Map<String, RefCountedKey> keyedEntries = new HashMap<>();

    /**
     * At zero the entry is removed. If a different entry is now mapped to the key, it is put back
     * so only this entry leaves the map.
     */
    private static void release(RefCountedKey e) {
        synchronized (keyedEntries) {
            if (--e.count == 0) {
                String key = e.key;
                RefCountedKey x = keyedEntries.remove(key);
                // Put it back if it wasn't the same reference
                if (x != e) {
                    keyedEntries.put(key, x);
                }
            }
        }
    }

    /**
     * Each call adds one to the key's shared entry, so it stays mapped until every runnable posted
     * under that key has been released.
     */
    private static RefCountedKey acquire(String key) {
        synchronized (keyedEntries) {
            RefCountedKey e = keyedEntries.get(key);
            if (e == null) {
                e = new RefCountedKey(key);
                keyedEntries.put(key, e);
            }
            e.count++;
            return e;
        }
    }

    public static void post(String key, Runnable r, long delayMillis) {
        if ("".equals(key)) {
            mainHandler.postDelayed(r, delayMillis);
            return;
        }
        // postAtTime takes a time on the uptime clock, so the delay is added to uptimeMillis, not
        // to wall time.
        long when = SystemClock.uptimeMillis() + delayMillis;
        mainHandler.postAtTime(r, acquire(key), when);
    }


}
