package com.mellerix.bhtsdk.keyremap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.keyremap.IRemapAPI;

/**
 * Invoker class for KeyRemap API
 * <p>
 * This class is wrapper class for easy to use KeyRemap API.
 */
public class KeyRemapInvoker {
    // Constant value.
    /**
     * Key remap mode constant value
     */
    private static final int SET_KEY_MODE = 0;
    private static final int GET_KEY_MODE = 1;
    public static final int CLEAR_KEY_MODE = 2;

    // Variable.
    /**
     * Service connection object
     */
    private ServiceConnection mConnection = new RemapServiceConnection();
    /**
     * KeyRemapListener
     */
    private KeyRemapLibrary.KeyRemapListener mKeyRemapListener = null;

    /**
     * IRemapAPI binder
     */
    private IRemapAPI mIRemapAPI = null;
    /**
     * Context
     */
    private Context mContext = null;
    /**
     * Object for synchronization
     */
    private final Object mLock = new Object();

    /**
     * Key remap invoker constructor
     *
     * @param listener {@link KeyRemapLibrary.KeyRemapListener}
     */
    public KeyRemapInvoker(Context context, KeyRemapLibrary.KeyRemapListener listener) {
        // Binding is asynchronous. Until onServiceConnected stores the binder, every remap call
        // only logs and does nothing, and getRemap returns null.
        mContext = context;
        mKeyRemapListener = listener;
        //create binder
        Intent intent = new Intent(IRemapAPI.class.getName());
        intent.setComponent(new ComponentName(
                "com.mellerix.keyremap",
                "com.mellerix.keyremap.RemapService"));

        //start service
        boolean isBind = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // Dispose if failed service connection
        if (!isBind) {
            context.unbindService(mConnection);
        }
    }

    /**
     * This method is called when KeyRemapInvoker is ready to use.
     */
    private void onConnected() {
        // Unlike the settings library, the listener receives no reference to this object.
        synchronized (mLock) {
            if (mKeyRemapListener != null) {
                mKeyRemapListener.onKeyRemapCreated();
            }
        }
    }

    /**
     * Dispose KeyRemapInvoker object.
     */
    public void dispose() {
        // After the first call mContext is null, so a second dispose() does not unbind again.
        synchronized (mLock) {
            if (mContext != null) {
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                    mIRemapAPI = null;
                }
                mContext = null;
            }
        }
        mKeyRemapListener = null;
    }

    /**
     * Using to set keycode remap function
     *
     * @param p_index  Index of key on device
     * @param key_code Keycode (Android keycode format(ex. "KEYCODE_A")
     * @return true when the service took the remap
     */
    public boolean setRemap(int p_index, String key_code) {
        // A RemoteException is printed, and false tells the caller that the remap failed.
        synchronized (mLock) {
            if (mIRemapAPI != null) {
                try {
                    mIRemapAPI.setKey(p_index, key_code);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("KeyRemapInvoker", "SetRemap() : mIRemapAPI = null");
            }
        }
        return false;
    }

    /**
     * Using to set keycode remap to the shortcut
     *
     * @param p_index      Index of key on device
     * @param shortcut_uri shortcut intent link
     * @return true when the service took the remap
     */
    public boolean setRemapShortcut(int p_index, String shortcut_uri) {
        synchronized (mLock) {
            if (mIRemapAPI != null) {
                try {
                    mIRemapAPI.setShortcut(p_index, shortcut_uri);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("KeyRemapInvoker", "setRemapShortcut() : mIRemapAPI = null");
            }
        }
        return false;
    }

    /**
     * Using to get remap status
     * <p>
     * Return value
     * NONE : none remapping the key
     * Key - Android keycode format (ex. "KEYCODE_A")
     * Shortcut - ActivityTitle
     *
     * @param p_index Index of key on device
     * @return remap status string
     */
    public String getRemap(int p_index) {
        // This returns null when not connected or when a remote call fails. It returns "NONE" when
        // the key has status "Key" but an empty keycode. Any status other than "Key" or "Shortcut"
        // is returned unchanged.
        String str = null;
        synchronized (mLock) {
            if (mIRemapAPI != null) {
                try {
                    //get status
                    str = mIRemapAPI.getStatus(p_index);
                    if (str.equals("Key")) {
                        str = mIRemapAPI.getKey(p_index);
                        //if none remapping to Key
                        if (str.equals("")) {
                            str = "NONE";
                        }
                    } else if (str.equals("Shortcut")) {
                        String str_shortcut = mIRemapAPI.getShortcut(p_index);
                        String prefix = "TITLE=";
                        String suffix = ";";
                        // This takes the text between "TITLE=" and the next ";". For example,
                        // "...;TITLE=My%20App;..." yields "Shortcut - My App". If either marker is
                        // missing or the title is empty, the result stays "Shortcut".
                        int preidx = str_shortcut.indexOf(prefix);
                        if (preidx != -1) {
                            String str_title = str_shortcut.substring(prefix.length() + preidx);
                            int sufidx = str_title.indexOf(suffix);
                            if (sufidx != -1) {
                                str_title = str_title.substring(0, sufidx);
                                // Only "%20" is decoded, and any other percent escape is left as
                                // it is.
                                str_title = str_title.replace("%20", " ");
                                if (!str_title.equals("")) {
                                    str = str + " - " + str_title;
                                }
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    str = null;
                }
            } else {
                Log.d("KeyRemapInvoker", "GetRemap() : mIRemapAPI = null");
            }
            return str;
        }
    }

    /**
     * Using to clear key remap setting
     *
     * @param p_index Index of key on device
     * @return true when the service cleared the remap
     */
    public boolean clearRemap(int p_index) {
        synchronized (mLock) {
            if (mIRemapAPI != null) {
                try {
                    mIRemapAPI.clear(p_index);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("KeyRemapInvoker", "ClearRemap() : mIRemapAPI = null");
            }
        }
        return false;
    }

    /**
     * Service Connection
     */
    private class RemapServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                // The binder is stored under the lock before the listener is told, so calls made
                // from the listener find it set.
                mIRemapAPI = IRemapAPI.Stub.asInterface(service);
            }
            onConnected();
            Log.d("KeyRemapInvoker", "onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // After disconnection, calls behave as they did before connection: they only log
                // and do nothing until the system reconnects.
                mIRemapAPI = null;
            }
            Log.d("KeyRemapInvoker", "onServiceDisconnected()");
        }
    }
}
