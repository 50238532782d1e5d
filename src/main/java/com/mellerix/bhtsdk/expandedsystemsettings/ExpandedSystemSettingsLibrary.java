package com.mellerix.bhtsdk.expandedsystemsettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.bhtsdk.expandedsystemsettings.ExpandedSystemSettingsLibraryException.ErrorCode;
import com.mellerix.expandedsystemsettingsservice.IExpandedSystemSettingsService;

import java.util.Objects;

/**
 * Class that provides an interface for reproducing the system settings enhancement function.
 */
public class ExpandedSystemSettingsLibrary {
    /**
     * Listener that listens ExpandedSystemSettingsLibrary is created.
     */
    public interface ExpandedSystemSettingsLibraryListener {
        void onExpandedSystemSettingsLibraryCreated(ExpandedSystemSettingsLibrary library);
    }

    private static final String TAG = "ExpandedSystemSettingsLibrary";
    private static final int SUPPORT_SERVICE_VERSION_CODE = 1000000;
    private static final String SUPPORT_SERVICE_VERSION_NAME = "1.00.00";
    private static final String BIND_SERVICE_PACKAGE = "com.mellerix.expandedsystemsettingsservice";
    private static final String BIND_SERVICE_CLASS = "com.mellerix.expandedsystemsettingsservice.LibraryService";
    private Context mContext;
    private ExpandedSystemSettingsLibraryListener mExpandedSystemSettingsLibraryListener;
    private IExpandedSystemSettingsService mExpandedSystemSettingsService = null;
    private ExpandedSystemSettingsLibraryServiceConnection mConnection = new ExpandedSystemSettingsLibraryServiceConnection();
    private final Object mLock = new Object();

    /**
     * Binding starts here, but create() discards the new object, so the caller receives the
     * instance only through the listener once the service connects.
     */
    private ExpandedSystemSettingsLibrary(
            Context context,
            ExpandedSystemSettingsLibraryListener expandedSystemSettingsLibraryListener) {
        mContext = context;
        mExpandedSystemSettingsLibraryListener = expandedSystemSettingsLibraryListener;
        // The intent action is the AIDL interface name, and the explicit component pins the bind
        // to the service package's LibraryService class.
        final Intent intent = new Intent(IExpandedSystemSettingsService.class.getName());
        intent.setComponent(new ComponentName(BIND_SERVICE_PACKAGE, BIND_SERVICE_CLASS));
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later, in
        // onServiceConnected, not from this call.
        boolean isBind = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!isBind) {
            context.unbindService(mConnection);
        }
    }

    /**
     * Makes the ExpandedSystemSettingsLibrary.
     * <p>
     * This method is asynchronous, and calls back onExpandedSystemSettingsLibraryCreated()
     * on the ExpandedSystemSettingsLibraryListener when the ExpandedSystemSettingsLibrary is
     * built and ready to use.
     *
     * @param context Context
     * @param expandedSystemSettingsLibraryListener {@link ExpandedSystemSettingsLibraryListener}
     * @throws ExpandedSystemSettingsLibraryException when the service is not installed or its version is too old
     */
    public static void create(
            Context context,
            ExpandedSystemSettingsLibraryListener expandedSystemSettingsLibraryListener)
            throws ExpandedSystemSettingsLibraryException {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(expandedSystemSettingsLibraryListener, "SystemLibraryListener must not be null.");

        // isAvailable either returns true or throws, so construction always happens when no
        // exception is raised.
        if (isAvailable(context)) {
            new ExpandedSystemSettingsLibrary(context, expandedSystemSettingsLibraryListener);
        }
    }

    /**
     * Gets the available state of the ExpandedSystemSettings.
     *
     * @param context {@link Context}
     * @return Available state of the Rapping library.
     * @throws ExpandedSystemSettingsLibraryException when the service is not installed or required version not satisfied.
     */
    private static boolean isAvailable(Context context) throws ExpandedSystemSettingsLibraryException {
        // This is a version gate that never returns false. A missing package throws
        // SERVICE_NOT_INSTALLED. An installed package below versionCode 1000000 (shown as
        // "1.00.00") throws SERVICE_VERSION_TOO_OLD, so 999999 is rejected and 1000000 passes.
        PackageManager pm = context.getPackageManager();
        Objects.requireNonNull(pm);

        try {
            final PackageInfo packageInfo = pm.getPackageInfo(BIND_SERVICE_PACKAGE, 0);
            // A null PackageInfo skips the version check and counts as available.
            if (packageInfo != null && packageInfo.versionCode < SUPPORT_SERVICE_VERSION_CODE) {
                String errorMsg = "RappingService(" + packageInfo.versionName + ") is too old. " +
                        SUPPORT_SERVICE_VERSION_NAME + " or newer is required.";
                Log.v(TAG, errorMsg);
                throw new ExpandedSystemSettingsLibraryException(errorMsg,
                        ErrorCode.SERVICE_VERSION_TOO_OLD);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.v(TAG, String.format("%s not found", BIND_SERVICE_PACKAGE), e);
            throw new ExpandedSystemSettingsLibraryException(e,
                    ErrorCode.SERVICE_NOT_INSTALLED);
        }
        return true;
    }

    /**
     * Destroys the ExpandedSystemSettingsLibrary instance.
     * The discarded objects can not be reused.
     */
    public void destroy() {
        // Clearing the listener under mLock keeps a late onConnected from handing out a destroyed
        // instance. After the first call mContext is null, so repeated calls do not unbind again.
        synchronized (mLock) {
            if (mContext != null) {
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                    mExpandedSystemSettingsService = null;
                }
                mContext = null;
            }
            mExpandedSystemSettingsLibraryListener = null;
        }
    }

    /**
     * Gets the version string of ExpandedSystemSettingsService package.
     *
     * @return The version string of ExpandedSystemSettingsService package.
     * @throws ExpandedSystemSettingsLibraryException (SERVICE_HAS_STOPPED)
     */
    public String getPackageVersion()
            throws ExpandedSystemSettingsLibraryException {
        // Every service call holds mLock, so it cannot interleave with the connection callbacks or
        // destroy() swapping the binder. A binder lost to a disconnect or destroy(), and a
        // RemoteException from a service process that is gone, become SERVICE_HAS_STOPPED, whose
        // message tells the caller to destroy and re-create.
        synchronized (mLock) {
            if (mExpandedSystemSettingsService == null) {
                throw new ExpandedSystemSettingsLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            try {
                return mExpandedSystemSettingsService.getPackageVersion();
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e,
                        ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }

    /**
     * Sets brightness of the screen.
     *
     * @param brightness Brightness to be set
     * @return Whether the setting succeeded.
     * @throws ExpandedSystemSettingsLibraryException (SERVICE_HAS_STOPPED)
     */
    public boolean setScreenBrightness(int brightness)
            throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            if (mExpandedSystemSettingsService == null) {
                throw new ExpandedSystemSettingsLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            try {
                // The value is passed through unchanged, so the service decides which range it
                // accepts.
                return mExpandedSystemSettingsService.setScreenBrightness(brightness);
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e,
                        ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }

    /**
     * Sets screen brightness mode.
     *
     * @param mode Screen brightness mode to be set
     * @return Whether the setting succeeded.
     * @throws ExpandedSystemSettingsLibraryException (SERVICE_HAS_STOPPED)
     */
    public boolean setScreenBrightnessMode(int mode)
            throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            if (mExpandedSystemSettingsService == null) {
                throw new ExpandedSystemSettingsLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            try {
                return mExpandedSystemSettingsService.setScreenBrightnessMode(mode);
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e,
                        ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }

    /**
     * Sets screen auto brightness Adj.
     *
     * @param adj Sets the auto brightness adjustment.
     * @return Whether the setting succeeded.
     * @throws ExpandedSystemSettingsLibraryException (SERVICE_HAS_STOPPED)
     */
    public boolean setScreenAutoBrightnessAdj(float adj)
            throws ExpandedSystemSettingsLibraryException {
        synchronized (mLock) {
            if (mExpandedSystemSettingsService == null) {
                throw new ExpandedSystemSettingsLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            try {
                return mExpandedSystemSettingsService.setScreenAutoBrightnessAdj(adj);
            } catch (RemoteException e) {
                Log.v(TAG, "remote exception", e);
                throw new ExpandedSystemSettingsLibraryException(e,
                        ErrorCode.SERVICE_HAS_STOPPED);
            }
        }
    }

    /**
     * The listener runs while mLock is held. Library calls made from inside it re-enter the lock
     * on the same thread, but other threads calling in wait until it returns.
     */
    private void onConnected() {
        synchronized (mLock) {
            if (mExpandedSystemSettingsLibraryListener != null) {
                mExpandedSystemSettingsLibraryListener.onExpandedSystemSettingsLibraryCreated(this);
            }
        }
    }

    private class ExpandedSystemSettingsLibraryServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                // The binder is stored before the listener fires, so calls made from the listener
                // reach the service.
                mExpandedSystemSettingsService = IExpandedSystemSettingsService.Stub.asInterface(service);
            }
            // This runs outside the block above because onConnected takes mLock itself.
            onConnected();
            Log.d(TAG, "onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // If the system later reconnects, onServiceConnected runs again, and the listener
                // is notified a second time with the same instance.
                mExpandedSystemSettingsService = null;
            }
            Log.d(TAG, "onServiceDisconnected()");
        }
    }
}
