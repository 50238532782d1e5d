package com.mellerix.keyremap;

import android.os.IInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's RemapService (not part of the SDK): keeps per key index a status
 * ("Key" or "Shortcut"), a key code and a shortcut URI. A key never set, or cleared, is "Key" with
 * the key code "".
 */
public class RemapService extends IRemapAPI.Stub {
    private final Map<Integer, String> mStatus = new HashMap<>();
    private final Map<Integer, String> mKey = new HashMap<>();
    private final Map<Integer, String> mShortcut = new HashMap<>();

    /** Answers null, so the SDK reaches this service through its Proxy and a Parcel. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    public synchronized void setKey(int index, String keyCode) {
        mStatus.put(index, "Key");
        mKey.put(index, keyCode);
    }

    @Override
    public synchronized void setShortcut(int index, String shortcutUri) {
        mStatus.put(index, "Shortcut");
        mShortcut.put(index, shortcutUri);
    }

    @Override
    public synchronized String getStatus(int index) {
        return mStatus.getOrDefault(index, "Key");
    }

    @Override
    public synchronized String getKey(int index) {
        return mKey.getOrDefault(index, "");
    }

    @Override
    public synchronized String getShortcut(int index) {
        return mShortcut.getOrDefault(index, "");
    }

    @Override
    public synchronized void clear(int index) {
        mStatus.remove(index);
        mKey.remove(index);
        mShortcut.remove(index);
    }
}
