package com.mellerix.bhtsdk.sntpsettings;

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
 * Provides the ability to start, stop, get status, and change
 * automatic time settings bya SNTP synchronization using the SNTPSetting Service.
 * <p>
 */
public class SntpSettingsLibrary {

    /**
     * The name of the tag that is used for logging
     */
    private static final String TAG = SntpSettingsLibrary.class.getSimpleName();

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
     * and above are failures, which errorCodeChkRtnBoolean raises as exceptions.
     */
    private final int RTN_FALSE = -3;

    private final int RTN_TRUE = -2;

    private final int RTN_SUCCESS = -1;

    private Context mContext = null;

    private SntpSettingsLibrary mlSntpSettingsLibrary = null;

    private ISntpSettingsAPI mISntpSettingsAPI = null;

    private SntpSettingsListener mSntpSettingsListener = null;

    private final Object mLock = new Object();

    /**
     * One connection object per instance. destroy unbinds it and sets it to null, so a destroyed
     * instance cannot be bound again.
     */
    private ServiceConnection mConnection = new SNTPServiceConnection();

    /**
     * Delivers updates when a SNTPSettingsLibrary object has been connected.
     */
    public interface SntpSettingsListener {
        /**
         * CallBack method called after SNTPSettingsLibrary is connected
         *
         * @param sntpSettingsLibrary SntpSettingsLibrary Object
         */
        void onSntpSettingsCreated(SntpSettingsLibrary sntpSettingsLibrary);
    }

    /**
     * SNTPSettingLibrary Constructor
     *
     * @param intent bind to SNTP intent
     * @param context SntpSettings Context
     * @param listener SNTP setting service listener
     */
    public SntpSettingsLibrary(Intent intent, Context context, SntpSettingsListener listener) {

        // create returns nothing. The caller gets this instance only through the listener, once
        // the service connects.
        mContext = context;
        mSntpSettingsListener = listener;
        // BIND_AUTO_CREATE starts the service if needed. When binding fails, only a log entry is
        // written, so the caller gets neither a callback nor an exception.
        boolean connected = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        if (!connected) {
            /*
             * try Service Unbind_ When the bindService fails, the service binding remains as it is
             * once you clear it if it fails.
             */
            context.unbindService(mConnection);
            Log.e(TAG, "SntpSettingsService bindService  Connection Err");
        }
    }

    /**
     * isAvailable Method ( Internal Check Method )
     * If there is a service for installing the SNTP setting,
     * Checks if the version is supported.
     *
     * @param context SntpSettings Context
     * @return boolean( true: Possible to use )
     */
    private static boolean isAvailable(Context context) throws SntpSettingsException {

        // Returns true or throws, never false, so the check in create only decides whether an
        // exception comes out.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            // Get the package information of the SNTPSetting service using the PackageManager
            packageInfo = packageManager.getPackageInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, there is no SNTPSetting service.
            throw new SntpSettingsException(e, SntpSettingsException.ErrorCode.SERVICE_NOT_INSTALLED);
        }

        // Compare versions of SNTPSetting service.
        if (packageInfo.versionCode < SUPPORT_SERVICE_VERSION_CODE) {
            // Throw an exception if it does not match the version
            throw new SntpSettingsException("SntpSettingService(" + packageInfo.versionName + ")" +
                    " is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required.",
                    SntpSettingsException.ErrorCode.SERVICE_VERSION_TOO_OLD);
        }
        // Reaching here means the installed versionCode is at least 1000100.
        return true;
    }

    /**
     * SNTPSettingLibrary Callback
     *
     * @param context  SNTPSettingLibrary Context
     * @param listener Callback method
     * @throws SntpSettingsException
     */
    public static void create(Context context, SntpSettingsListener listener) throws SntpSettingsException {

        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(listener, "SntpSettingsListener must not be null.");

        // The action is the AIDL interface name and the component is set explicitly, so the bind
        // targets only this package's service.
        Intent intent = new Intent(ISntpSettingsAPI.class.getName());
        intent.setComponent(new ComponentName(PACKAGE_NAME, SERVICE_NAME));

        if (SntpSettingsLibrary.isAvailable(context)) {
            new SntpSettingsLibrary(intent, context, listener);
        }
    }

    /**
     * onConnected Method
     * connected after callback
     */
    private void onConnected() {

        // The listener runs while holding mLock, so destroy from another thread waits until the
        // callback returns. Calling destroy inside the callback works because the lock is
        // reentrant.
        synchronized (mLock) {

            // Create SNTP Setting
            if (mSntpSettingsListener != null) {
                mSntpSettingsListener.onSntpSettingsCreated(this);
            }
        }
    }

    /**
     * destroy Method
     * disconnect the connection with the SNTP setting service.
     */
    public void destroy() {

        // A second call does nothing because mContext is already null. Afterwards the interface is
        // null, so every API method throws UNKNOWN.
        synchronized (mLock) {

            if (mContext != null) {

                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                    mISntpSettingsAPI = null;
                }
                mContext = null;
            }

            mSntpSettingsListener = null;
        }
    }

    /**
     * startSNTPSync Method
     * Start Sync
     *
     * @param serverName The NTP server name
     * @param interval   Time synchronization interval
     * @return boolen（true: Executed service, false: Service fail）
     * @throws SntpSettingsException
     */
    public boolean startSntpSync(String serverName, int interval) throws SntpSettingsException {

        // The interface is null before the connection, after a disconnect and after destroy, and
        // in each case UNKNOWN is thrown. It is read once, as another thread may null the field.
        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
        }

        try {
            int nRet = sntpSettingsAPI.startSntpSync(serverName, interval);

            // Substantive error code Error Code
            return this.errorCodeChkRtnBoolean(nRet);

        } catch (RemoteException ex) {
            // A RemoteException is reported as SERVICE_HAS_STOPPED. Its message asks the caller to
            // destroy this instance and create a new one.
            throw new SntpSettingsException(ex, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }
    }

    /**
     * stopSNTPSync Method
     * Stop Sync
     *
     * @return boolean（true: Executed service, false: Service fail）
     * @throws SntpSettingsException
     */
    public boolean stopSntpSync() throws SntpSettingsException {

        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
        }

        try {
            int nRet = sntpSettingsAPI.stopSntpSync();

            // Substantive error code Error Code
            return this.errorCodeChkRtnBoolean(nRet);

        } catch (RemoteException ex) {
            throw new SntpSettingsException(ex, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }
    }

    /**
     * getSNTPSetting Method
     * Get SNTP Setting
     *
     * @return SntpSettingInfo
     * @throws SntpSettingsException
     */
    public SntpSettingInfo getSntpSetting() throws SntpSettingsException {

        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
        }

        try {
            // These are three separate remote calls, so a setting the service changes between them
            // can show up mixed in the result.
            boolean servicesntpflg = sntpSettingsAPI.getSntpState();
            int serviceinvtime = sntpSettingsAPI.getIntervalTime();
            String serviceserverNm = sntpSettingsAPI.getServerNm();

            return new SntpSettingInfo(servicesntpflg, serviceserverNm, serviceinvtime);

        } catch (RemoteException ex) {
            Log.e(TAG, "remote exception", ex);
            throw new SntpSettingsException(ex, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }
    }

    /**
     * setAutoTimeOnOff Method
     * switch automatic time setting on or off
     *
     * @param bOnOffFlg Device Time Setting
     * @return true if the service result matches the requested setting
     * @throws SntpSettingsException
     */
    public boolean setAutoTimeOnOff(boolean bOnOffFlg) throws SntpSettingsException {

        boolean bRet = false;

        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
        }

        // The requested flag is compared with the service result, which is true only for code -2.
        // For example, asking for false and getting -1 or -3 gives false == false, so true. Asking
        // for true and getting -1 gives false.
        boolean bOldFlg = bOnOffFlg;

        try {
            int nRet = sntpSettingsAPI.setAutoTimeOnOff(bOnOffFlg);

            // Substantive error code Error Code
            bOnOffFlg = this.errorCodeChkRtnBoolean(nRet);

        } catch (RemoteException ex) {
            throw new SntpSettingsException(ex, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }

        if (bOnOffFlg == bOldFlg) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * getSntpSuccessTime Method
     * Get the time when was successful sync.
     *
     * @return success time
     * @throws SntpSettingsException
     */
    public long getSntpSuccessTime() throws SntpSettingsException {

        // chkServiceStay returns false when the interface is null, so a disconnected instance
        // reports SERVICE_DISABLE here rather than UNKNOWN. SNTP being off also gives
        // SERVICE_DISABLE.
        if (!chkServiceStay()) {
            throw new SntpSettingsException(SntpSettingsException.ErrorCode.SERVICE_DISABLE);
        }

        ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
        if (sntpSettingsAPI == null) {
            throw new SntpSettingsException(SntpSettingsException.ErrorCode.UNKNOWN);
        }

        try {
            long lSntpSuccessTime = sntpSettingsAPI.getSntpSuccessTime();

            // A negative time means no sync has succeeded yet.
            if(lSntpSuccessTime < 0){
                throw new SntpSettingsException(SntpSettingsException.ErrorCode.SERVICE_NO_SUCCESS_TIME);
            }

            return lSntpSuccessTime;

        } catch (RemoteException ex) {
            throw new SntpSettingsException(ex, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }

    }

    /**
     * chkServiceStay Private Method
     * check to stay Service
     * @return boolean(true: success false: fail)
     * @throws SntpSettingsException
     */
    private boolean chkServiceStay() throws SntpSettingsException{

        boolean bRet = false;

        try {
            ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
            if (sntpSettingsAPI != null) {
                bRet = sntpSettingsAPI.getSntpState();
            }
        } catch (RemoteException ex) {
            throw new SntpSettingsException(ex, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
        }

        return bRet;
    }

    /**
     * errorCodeChkRtnBoolean Method
     * code corresponding to processing succeed or fail
     *
     * @param nRet return code for service
     * @return Distinguish error codes by boolean . True: Reserved Flag False: Undefined Reserved Flag
     * @throws SntpSettingsException
     */
    private boolean errorCodeChkRtnBoolean(int nRet) throws SntpSettingsException{

        boolean bRet = false;
        String sErrMsg = "";

        // For example, -2 returns true, while -1, -3 and any value below -3 return false without
        // an exception.
        if (nRet <= RTN_SUCCESS) {

            // Processing Success
            if (nRet == RTN_TRUE) {
                bRet = true;
            }

        } else {

            // Only code 0 asks the service for its error text; codes 1 to 3 keep the enum's
            // message. A failing getErrorMsg call is reported as SERVICE_HAS_STOPPED instead of
            // the original code.
            try {
                // error message Get
                ISntpSettingsAPI sntpSettingsAPI = mISntpSettingsAPI;
                if ((nRet == 0) && (sntpSettingsAPI != null)) {
                    sErrMsg = sntpSettingsAPI.getErrorMsg();
                }

            } catch (RemoteException ex) {
                throw new SntpSettingsException(ex, SntpSettingsException.ErrorCode.SERVICE_HAS_STOPPED);
            }

            // Substantive error code
            SntpSettingsException.ErrorCode errorCode = SntpSettingsException.getErrorCode(nRet);

            // A null or blank service text falls back to the enum message. Otherwise the service
            // text becomes the message, with code 0 reported as UNKNOWN.
            if (sErrMsg == null) {
                // Processing failed
                throw new SntpSettingsException(errorCode);

            } else if (sErrMsg.trim().length() == 0) {
                // Processing failed
                throw new SntpSettingsException(errorCode);

            } else {
                // Processing failed
                throw new SntpSettingsException(sErrMsg, errorCode);
            }
        }

        return bRet;
    }

    /**
     * SNTP Setting Service Connect
     */
    private class SNTPServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            synchronized (mLock) {
                // onServiceConnected can run again after the service restarts, so the listener may
                // be called more than once for one instance.
                mISntpSettingsAPI = ISntpSettingsAPI.Stub.asInterface(service);
                Log.i(TAG, "SNTPServiceConnection");
            }

            // This call sits outside the synchronized block because onConnected takes mLock
            // itself.
            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            synchronized (mLock) {
                Log.i(TAG, "SNTPServiceDisconnected");
                // The binding stays in place, so calls throw UNKNOWN until the system reconnects
                // or destroy is called.
                mISntpSettingsAPI = null;
            }
        }
    }
}
