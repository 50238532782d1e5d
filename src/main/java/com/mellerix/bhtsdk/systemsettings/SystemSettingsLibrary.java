package com.mellerix.bhtsdk.systemsettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.sntpsettingsservice.ISntpSettingsAPI;

import java.util.Objects;

/**
 * Provides the ability to change the automatic time, automatic time zone
 * and current time settings using the SNTPSetting Service.
 * <p>
 */
public class SystemSettingsLibrary {

    /**
     * The name of the tag that is used for logging
     */
    private static final String TAG = SystemSettingsLibrary.class.getSimpleName();

    /**
     * SNTPSettingService package name
     */
    private static final String PACKAGE_NAME = "com.mellerix.sntpsettingsservice";

    /**
     * SNTPSettingService service name
     */
    private static final String SERVICE_NAME = "com.mellerix.sntpsettingsservice.SntpSettingService";

    /**
     * Support Version Code
     */
    private static final int SUPPORT_SERVICE_VERSION_CODE = 1000100;

    /**
     * Support Version Name
     * 1.00.01
     */
    private static final String SUPPORT_SERVICE_VERSION_NAME = "1.00.01";

    /**
     * Service return codes of -1 and below mean success, and only -2 turns into true. Codes of 0
     * and above raise an exception.
     */
    private final int RTN_FALSE = -3;

    private final int RTN_TRUE = -2;

    private final int RTN_SUCCESS = -1;

    private Context mContext = null;

    private SystemSettingsLibrary mlSystemSettingsLibrary = null;

    private ISntpSettingsAPI mISntpSettingsAPI = null;

    private SystemSettingsListener mSystemSettingsListener = null;

    private final Object mLock = new Object();

    /**
     * destroy unbinds this connection and sets it to null, so a destroyed instance cannot be bound
     * again.
     */
    private ServiceConnection mConnection = new SystemServiceConnection();

    /**
     * Delivers updates when a SystemSettingsLibrary object has been connected.
     */
    public interface SystemSettingsListener {
        /**
         * CallBack method called after SystemSettingsLibrary is connected
         *
         * @param systemSettingsLibrary SystemSettingsLibrary Object
         */
        void onSystemSettingsCreated(SystemSettingsLibrary systemSettingsLibrary);
    }

    /**
     * SystemSettingsLibrary Constructor
     * @param intent bind to SNTP intent
     * @param context SystemSettings Context
     * @param listener system setting service listener
     */
    public SystemSettingsLibrary(Intent intent, Context context, SystemSettingsListener listener) {
        mContext = context;
        mSystemSettingsListener = listener;
        // BIND_AUTO_CREATE starts the service if needed. On failure only a log entry is written,
        // and the listener is never called.
        boolean connected = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (!connected) {
            /*
             * try Service Unbind_ When the bindService fails, the service binding remains as it is
             * once you clear it if it fails.
             */
            context.unbindService(mConnection);
            Log.e(TAG, "SystemSettingsService bindService  Connection Err");
        }

    }

    /**
     * isAvailable Method ( Internal Check Method )
     * If there is a service for installing the SNTP setting,
     * Checks if the version is supported.
     *
     * @param context SystemSettings Context
     * @return boolean( true: Possible to use )
     */
    private static boolean isAvailable(Context context) throws SystemSettingsException {
        // Returns true or throws, never false. A versionCode below 1000100 raises
        // SERVICE_VERSION_TOO_OLD.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            // Get the package information of the SNTPSetting service using the PackageManager
            packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, there is no SNTPSetting service.
            throw new SystemSettingsException(e, SystemSettingsException.ErrorCode.SERVICE_NOT_INSTALLED);
        }

        // Compare versions of SNTPSetting service.
        if (packageInfo.versionCode < SUPPORT_SERVICE_VERSION_CODE) {
            // Throw an exception if it does not match the version
            throw new SystemSettingsException("SntpSettingService(" + packageInfo.versionName + ")" +
                    " is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required.",
                    SystemSettingsException.ErrorCode.SERVICE_VERSION_TOO_OLD);
        }

        return true;
    }

    /**
     * SystemSettingsLibrary Callback
     * @param context        SystemSettingsLibrary Context
     * @param listener Callback method
     * @throws SystemSettingsException
     */
    public static void create(Context context, SystemSettingsListener listener) throws SystemSettingsException {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(listener, "SystemSettingsListener must not be null.");

        // The action is the AIDL interface name and the component is explicit, so only this
        // package's service is bound.
        Intent intent = new Intent(ISntpSettingsAPI.class.getName());
        intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));

        if (SystemSettingsLibrary.isAvailable(context)) {
            new SystemSettingsLibrary(intent, context, listener);
        }
    }

    /**
     * onConnected Method
     * connected after callback
     */
    private void onConnected() {
        // The listener runs under mLock, so destroy on another thread waits for it. destroy inside
        // the callback works because the lock is reentrant.
        synchronized (mLock) {
            // Create SystemSettings
            if (mSystemSettingsListener != null) {
                mSystemSettingsListener.onSystemSettingsCreated(this);
            }
        }
    }

    /**
     * destroy Method
     * disconnect the connection with the SNTP setting service.
     */
    public void destroy() {
        // A second call does nothing since mContext is already null. After it, every setter throws
        // UNKNOWN.
        synchronized (mLock) {

            if (mContext != null) {

                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                    mISntpSettingsAPI = null;
                }
                mContext = null;
            }

            mSystemSettingsListener = null;
        }
    }

    /**
     * setAutoTime Method
     * switch SetAutoTime a=0 off a=1 On
     * @param autoTime Device Time Setting
     * @throws SystemSettingsException
     */
    public boolean setAutoTime(int autoTime) throws SystemSettingsException {

        // The interface is null before the connection, after a disconnect and after destroy. It is
        // read once, as another thread may null the field meanwhile.
        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SystemSettingsException(SystemSettingsException.ErrorCode.UNKNOWN);
        }

        try {
            // autoTime is passed on unchanged; no range check is made here.
            int nRet = sntpSettingsAPI.setAutoTime(autoTime);

            // Substantive error code Error Code
            return this.errorCodeChkRtnBoolean(nRet);

        } catch (RemoteException ex) {
            throw new SystemSettingsException(ex, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }
    }

    /**
     * setAutoTimeZone Method
     * switch automatic time zone setting (1 = on 0 = Off)
     * @param autoTimeZone TimeZone Setting
     * @throws SystemSettingsException
     */
    public boolean setAutoTimeZone(int autoTimeZone) throws SystemSettingsException {

        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SystemSettingsException(SystemSettingsException.ErrorCode.UNKNOWN);
        }

        try {
            int nRet = sntpSettingsAPI.setAutoTimeZone(autoTimeZone);

            // Substantive error code Error Code
            return this.errorCodeChkRtnBoolean(nRet);

        } catch (RemoteException ex) {
            throw new SystemSettingsException(ex, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }
    }

    /**
     * setCurrentTimeMillis Method
     * Set the passed time to the device.
     * @param millis Time ... milliseconds
     * @throws SystemSettingsException
     */
    public boolean setCurrentTimeMillis(long millis) throws SystemSettingsException {

        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SystemSettingsException(SystemSettingsException.ErrorCode.UNKNOWN);
        }

        try {
            // The time in milliseconds is passed on unchanged.
            int nRet = sntpSettingsAPI.setCurrentTimeMillis(millis);

            // Substantive error code Error Code
            return this.errorCodeChkRtnBoolean(nRet);

        } catch (RemoteException ex) {
            throw new SystemSettingsException(ex, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }
    }

    /**
     * errorCodeChkRtnBoolean Method
     * code corresponding to processing succeed or fail
     *
     * @param nRet return code for service
     * @return Distinguish error codes by boolean . True: Reserved Flag False: Undefined Reserved Flag
     * @throws SystemSettingsException
     */
    private boolean errorCodeChkRtnBoolean(int nRet) throws SystemSettingsException {

        boolean bRet = false;
        String sErrMsg = "";

        // For example, -2 gives true, while -1, -3 or lower give false without an exception.
        if (nRet <= RTN_SUCCESS) {

            // Processing Success
            if (nRet == RTN_TRUE) {
                bRet = true;
            }

        } else {

            // Only code 0 fetches the service's text, and a failing fetch becomes
            // SERVICE_HAS_STOPPED.
            try {
                // error message Get
                ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
                if ((nRet == 0) && (sntpSettingsAPI != null)) {
                    sErrMsg = sntpSettingsAPI.getErrorMsg();
                }

            } catch (RemoteException ex) {
                throw new SystemSettingsException(ex, SystemSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
            }

            // Substantive error code
            SystemSettingsException.ErrorCode errorCode = SystemSettingsException.getErrorCode(nRet);

            // Null or blank text keeps the enum message. Otherwise the service text is used, with
            // code 0 reported as UNKNOWN.
            if (sErrMsg == null) {
                // Processing failed
                throw new SystemSettingsException(errorCode);

            } else if (sErrMsg.trim().length() == 0) {
                // Processing failed
                throw new SystemSettingsException(errorCode);

            } else {
                // Processing failed
                throw new SystemSettingsException(sErrMsg, errorCode);
            }
        }

        return bRet;
    }


    /**
     * SNTP Setting Service Connect
     */
    private class SystemServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            synchronized (mLock) {
                // This can run again after a service restart, calling the listener again for the
                // same instance.
                mISntpSettingsAPI = ISntpSettingsAPI.Stub.asInterface(service);
                Log.i(TAG, "SNTPServiceConnection");
            }

            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            synchronized (mLock) {
                Log.i(TAG, "SNTPServiceDisconnected");
                // The binding remains, so setters throw UNKNOWN until the system reconnects.
                mISntpSettingsAPI = null;
            }

        }
    }

}
