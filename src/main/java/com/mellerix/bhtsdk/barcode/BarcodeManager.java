/*
 * Binds to the barcode service app and hands a ready manager to the caller once the binding
 * completes. create checks that the service package is installed and new enough, then the private
 * constructor starts the bind. When the connection comes up, the service stub is stored in
 * mBarcodeManagerService and the listener receives the manager. getBarcodeScanners and
 * saveTraceLog then call into that stub, and destroy unbinds and drops the references. mLock
 * guards the stub, context, connection and listener, because connection callbacks and API calls
 * may run on different threads.
 */
package com.mellerix.bhtsdk.barcode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.barcodemanagerservice.IBarcodeManagerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Manage BarcodeScanner device.
 */
public class BarcodeManager {

    private static final String TAG = "BarcodeManager";

    private static final String BIND_PACKAGE = "com.mellerix.barcodemanagerservice";
    private static final String BIND_CLASS = "com.mellerix.barcodemanagerservice.BarcodeManagerService";

    /**
     * Minimum service versionCode that isAvailable accepts; the name string is used only in the
     * error message.
     */
    private static final int SUPPORT_SERVICE_VERSION_CODE = 1000000;
    private static final String SUPPORT_SERVICE_VERSION_NAME = "1.00.00";

    private IBarcodeManagerService mBarcodeManagerService = null;
    private BarcodeManagerListener mBarcodeManagerListener = null;
    /**
     * Created for each instance, so each BarcodeManager owns its own binding and destroy releases
     * only that one.
     */
    private ServiceConnection mConnection = new BarcodeManagerServiceConnection();
    private Context mContext = null;
    private final Object mLock = new Object();

    /**
     * Construct a BarcodeManager, and return through a listener interface.
     * @param context Context
     * @param barcodeManagerListener Barcode manager listener
     */
    private BarcodeManager(Context context, BarcodeManagerListener barcodeManagerListener) {
        mContext = context;
        mBarcodeManagerListener = barcodeManagerListener;

        // The explicit component points the bind at the service class in BIND_PACKAGE only; the
        // action name is the interface's class name.
        Intent intent = new Intent(IBarcodeManagerService.class.getName());
        intent.setComponent(new ComponentName(BIND_PACKAGE, BIND_CLASS));
        boolean connected = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // When bindService returns false no connection callback follows, so the listener is never
        // called; the platform expects unbindService even after a failed bind.
        if(!connected) {
            context.unbindService(mConnection);
        }
    }

    /**
     * Whether BarcodeManagerService is installed and new enough.
     * @param context Context
     * @return true:Available
     * @throws BarcodeException
     */
    private static boolean isAvailable(Context context) throws BarcodeException {
        PackageManager manager = context.getPackageManager();
        Objects.requireNonNull(manager);

        PackageInfo packageInfo;
        try {
            // Flags 0 asks only for basic package data, which is enough for the version fields
            // read below.
            packageInfo = manager.getPackageInfo(BIND_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_NOT_INSTALLED);
        }

        // For example, a versionCode of 999999 fails and 1000000 passes. The method either returns
        // true or throws, never false.
        if(packageInfo.versionCode < SUPPORT_SERVICE_VERSION_CODE) {
            String message = "BarcodeManagerService(" + packageInfo.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required.";
            throw new BarcodeException(message, BarcodeException.ErrorCode.SERVICE_VERSION_TOO_OLD);
        }
        return true;
    }

    /**
     * Create a BarcodeManager, and return through BarcodeManagerListener.
     *
     * Each time you create, calls the Context#bindService(Intent, ServiceConnection, int) method every time.
     * @param context  Context which is required for {@link Context#bindService(Intent, ServiceConnection, int) Context.bindService}.
     * @param barcodeManagerListener BarcodeManagerListener
     * @throws BarcodeException
     */
    public static void create(Context context, BarcodeManagerListener barcodeManagerListener) throws BarcodeException {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(barcodeManagerListener, "BarcodeManagerListener must not be null.");

        if(isAvailable(context)) {
            // The new instance is neither returned nor stored here; it reaches the caller only
            // through onBarcodeManagerCreated once the service connects.
            new BarcodeManager(context, barcodeManagerListener);
        }
    }

    /**
     * Get a list of BarcodeScanner.
     * @return List of BarcodeScanner
     * @throws BarcodeException
     */
    public List<BarcodeScanner> getBarcodeScanners() throws BarcodeException {
        List<BarcodeScanner> listBarcodeScanner = new ArrayList<BarcodeScanner>();

        synchronized (mLock) {
            // Before the connection arrives, or after a disconnect or destroy, the stub is null
            // and an empty list comes back without error.
            if(mBarcodeManagerService != null) {
                try {
                    // 1000800 is the version code of this SDK
                    int supportedVersionCode = mBarcodeManagerService.getSupportedSdkVersion();
                    // If the service reports 1000900, this SDK is older and the call fails; a
                    // report of 1000800 or lower passes.
                    if(1000800 < supportedVersionCode) {
                        String message = "BHTSDK(" + 1000800 + ") is too old. " + supportedVersionCode + " or newer is required.";
                        throw new BarcodeException(message, BarcodeException.ErrorCode.SDK_VERSION_TOO_OLD);
                    }

                    List<IBinder> listBarcodeScannerInterface = mBarcodeManagerService.getBarcodeScanners();
                    if(listBarcodeScannerInterface != null) {
                        for (IBinder barcodeScannerInterface : listBarcodeScannerInterface) {
                            // A fresh ID is fetched for every scanner binder, and a scanner whose
                            // ID is zero or negative is left out of the result without an error.
                            long uniqueId = mBarcodeManagerService.getUniqueId();
                            if (uniqueId > 0) {
                                BarcodeScanner bScanner = new BarcodeScanner(barcodeScannerInterface, uniqueId);
                                // An unknown type is taken as a sign that the service is no longer
                                // working, and it aborts the whole call instead of skipping one
                                // scanner.
                                if(bScanner.getInfo().getType()==BarcodeScannerInfo.BarcodeScannerType.TYPE_UNKNOWN) {
                                    throw new BarcodeException(BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                                }
                                listBarcodeScanner.add(bScanner);
                            }
                        }
                    }
                } catch (RemoteException e) {
                    listBarcodeScanner.clear();
                    // Every binder failure is reported as SERVICE_HAS_STOPPED, and the scanners
                    // built so far are dropped.
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
        return listBarcodeScanner;
    }

    /**
     * Unbind from the BarcodeManagerService.
     */
    public void destroy() {
        synchronized (mLock) {
            // Calling destroy twice is harmless: the first call nulls mContext and mConnection, so
            // the second only clears the listener.
            if (mContext != null) {
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    // After this the manager cannot rebind, and a new one must be obtained through
                    // create.
                    mConnection = null;
                    mBarcodeManagerService = null;
                }
                mContext = null;
            }
            mBarcodeManagerListener = null;
        }
    }

    /**
     * Save the trace log.
     */
    public void saveTraceLog() throws BarcodeException {
        // An app that is not a system app gets no trace log and no error; the call simply returns.
        if(Utils.isSystemApp()) {
            // Rejects the main thread before any lock is taken or the service is called.
            if (Looper.getMainLooper().isCurrentThread()) {
                throw new BarcodeException(BarcodeException.ErrorCode.ON_MAIN_THREAD);
            }

            synchronized (mLock) {
                if (mBarcodeManagerService != null) {
                    try {
                        int ret = mBarcodeManagerService.saveTraceLog();
                        // The service returns -1 for success. Any other value is mapped through
                        // getErrorCode, so 5 gives FILE_IO and 0 or 6 give UNKNOWN.
                        if (ret != -1) {
                            BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                            throw new BarcodeException(errorCode);
                        }
                    } catch (RemoteException e) {
                        throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                    }
                }
            }
        }
    }

    /**
     * The service connected.
     */
    private void onConnected() {
        synchronized (mLock) {
            // After destroy the listener is null and a late connection is ignored. The callback
            // runs while holding mLock, and because Java locks are reentrant it may call
            // getBarcodeScanners on the same thread.
            if (mBarcodeManagerListener != null) {
                mBarcodeManagerListener.onBarcodeManagerCreated(this);
            }
        }
    }

    /**
     * BarcodeManagerService's Connection interface class
     */
    private class BarcodeManagerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            synchronized (mLock) {
                // Stored under the lock so that getBarcodeScanners and saveTraceLog see either
                // null or a complete stub.
                mBarcodeManagerService = IBarcodeManagerService.Stub.asInterface(service);
            }

            // The listener is notified only after the stub is stored, so it can use the manager at
            // once.
            onConnected();

            Log.d(TAG, "onServiceConnected()");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            synchronized (mLock) {
                // Only the stub is cleared and the binding stays. Until the system reconnects and
                // onServiceConnected stores a new stub, which also calls the listener again, API
                // calls return empty or do nothing.
                mBarcodeManagerService = null;
            }

            Log.d(TAG, "onServiceDisconnected()");
        }
    }

    /**
     * Interface to receive barcode manager.
     */
    public interface BarcodeManagerListener {
        void onBarcodeManagerCreated(BarcodeManager barcodeManager);
    }
}
