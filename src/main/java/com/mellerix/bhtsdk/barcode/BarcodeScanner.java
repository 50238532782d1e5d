package com.mellerix.bhtsdk.barcode;

import android.os.IBinder;
import android.os.RemoteException;

import com.mellerix.barcodemanagerservice.IBarcodeDataListener;
import com.mellerix.barcodemanagerservice.IBarcodeScanner;
import com.mellerix.barcodemanagerservice.IScannerStatusListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The class used to operate the barcode scanner.
 *
 */
public class BarcodeScanner {

    /**
     * The public interface to define the methods, which are called when a barcode data has been received.
     *
     */
    public interface BarcodeDataListener{

        /**
         * Called when barcode data has been received.
         * Notes;
         *  - This is called on the other thread.
         *
         * @param event a barcode data received event object
         */
        void onBarcodeDataReceived(BarcodeDataReceivedEvent event);
    }

    /**
     * The public interface to define the methods, which are called when a scanner status has been changed.
     *
     */
    public interface ScannerStatusListener{

        /**
         * Called when a scanner status has been changed.
         * Notes;
         *  - This is called on the other thread.
         *
         * @param event a scanner status changed event object
         */
        void onScannerStatusChanged(ScannerStatusChangedEvent event);
    }

    /**
     * Set to null by destroy(). Every method that checks it then returns without calling the
     * service and without throwing.
     */
    private IBarcodeScanner mBarcodeScanner = null; // A binder to the barcode manager service
    /**
     * Settings reach the service only through mSettingsMap, and only when claim() sends it.
     */
    private BarcodeScannerSettings mSettings = new BarcodeScannerSettings(); // Settings
    /**
     * Kept in step with mSettings by the constructor and setSettings(). claim() also writes
     * "claim.priority" into it. Set to null by destroy().
     */
    private Map<String,Object> mSettingsMap = new HashMap<>(); // Settings in map
    /**
     * Guarded by mLock. A null list means destroy() has run, and add/remove calls then do nothing.
     */
    private List<BarcodeDataListener> mListDataListener = new ArrayList<>(); // The list of data listeners
    private List<ScannerStatusListener> mListStatusListener= new ArrayList<>();// The list of status listeners
    private long mUniqueId; // The unique id
    /**
     * Starts as the platform default. It changes only after a successful claim(), so later
     * settings changes do not affect decoding until the next claim().
     */
    private Charset mCharset = Charset.defaultCharset();
    private BarcodeScannerInfo mInfo;

    ////////////////////////////////
    // Constructor
    ////////////////////////////////

    /**
     * <p>A default constructor.
     * <br>Client never creates this class instance.
     *
     * @param iBinder a binder to the barcode manager service
     * @param uniqueId a unique id
     */
    BarcodeScanner(IBinder iBinder, long uniqueId){
        // Register a binder to the barcode manager service.
        mBarcodeScanner = IBarcodeScanner.Stub.asInterface( iBinder );

        // Get the scanner type
        BarcodeScannerInfo.BarcodeScannerType scannerType;
        // The service codes 1, 2 and 3 map to scanner types. Any other code, or a failed call,
        // gives TYPE_UNKNOWN, so the constructor never throws.
        try {
            int type = mBarcodeScanner.getScannerType();
            switch(type){
                case 1:
                    scannerType = BarcodeScannerInfo.BarcodeScannerType.TYPE_1D;
                    break;
                case 2:
                    scannerType = BarcodeScannerInfo.BarcodeScannerType.TYPE_2D;
                    break;
                case 3:
                    scannerType = BarcodeScannerInfo.BarcodeScannerType.TYPE_2D_LONG;
                    break;
                default:
                    scannerType = BarcodeScannerInfo.BarcodeScannerType.TYPE_UNKNOWN;
                    break;
            }
        } catch (RemoteException e) {
            scannerType = BarcodeScannerInfo.BarcodeScannerType.TYPE_UNKNOWN;
        }

        // Set the unique id
        mUniqueId = uniqueId;
        // The info object shares this binder and id. destroy() detaches it.
        mInfo = new BarcodeScannerInfo(scannerType,mBarcodeScanner,mUniqueId);

        // Fills the map from the default settings, so claim() sends a complete map even if
        // setSettings() was never called.
        mSettings.convertToMap(mSettingsMap);
    }

    ////////////////////////////////
    // Public methods
    ////////////////////////////////
    /**
     * <p>Press or Release a software trigger.
     * Must call after Claim() called with success.
     *
     * @param isOn button state
     * @throws BarcodeException
     */
    public void pressSoftwareTrigger(boolean isOn) throws BarcodeException{
        // All service calls follow one rule: -1 means success. Any other value is turned into an
        // ErrorCode, and a RemoteException becomes SERVICE_HAS_STOPPED.
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    int ret = mBarcodeScanner.pressSoftwareTrigger(mUniqueId, isOn);
                    if (ret != -1) {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        throw new BarcodeException(errorCode);
                    }
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * <p>Claim a lock on barcode scanner with priority = 0.
     * <br>After calling Claim() successfully and until calling Close() or Claim() for another consumer, no other applications can claim this BarcodeScanner object.
     * <br>Note that the same consumer can perform duplicated Claim() calls without Close().
     * <br>@see #claim(int) to claim with any priority.
     *
     * @throws BarcodeException Thrown in cases listed below: <br>
     *             {@link ErrorCode.ALREADY_OPENED}, {@link ErrorCode.INVALID_PARAMETER},
     *             {@link ErrorCode.SERVICE_HAS_STOPPED}, {@link ErrorCode.UNSPECIFIED_ERROR}
     */
    public void claim() throws BarcodeException{
        claim(0);
    }

    /**
     * <p>Claim a lock on barcode scanner with the priority.
     * <br>After calling Claim() successfully and until calling Close() or Claim() with the high priority for another consumer, no other applications can claim this BarcodeScanner object.
     * <br>Note that the same consumer can perform duplicated Claim() calls without Close().
     * <br>Note that Claim() with the high priority can be performed when caller application has a platform signature.
     *
     * @param priority 0:Claim for normal priority, [1-2^31):Claim for emergency priority
     * @throws BarcodeException Thrown in cases listed below: <br>
     *             {@link ErrorCode.ALREADY_OPENED}, {@link ErrorCode.INVALID_PARAMETER},
     *             {@link ErrorCode.SERVICE_HAS_STOPPED}, {@link ErrorCode.UNSPECIFIED_ERROR}
     */
    public void claim(int priority) throws BarcodeException{
        // A normal use has the normal priority
        if( priority != 0 && !Utils.isSystemApp()) {
            // A caller that is not a system app has a non-zero priority lowered to 0 without an
            // error.
            priority = 0;
        }

        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                // Set the priority to the settings map
                mSettingsMap.put("claim.priority", priority);
                try {
                    // This is the only call that sends mSettingsMap, so it delivers the current
                    // settings and priority.
                    int ret = mBarcodeScanner.claim(mUniqueId, mSettingsMap);
                    if (ret != -1) {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        throw new BarcodeException(errorCode);
                    }else{
                        // The charset is taken only on success. A failed claim keeps the previous
                        // charset.
                        mCharset = mSettings.decode.charset;
                    }

                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * <p>Release a lock on barcode scanner claimed by the claim method.
     * Must call after Claim() called with success.
     *
     * @throws BarcodeException Thrown in cases listed below: <br>
     *             {@link ErrorCode.NOT_OPENED}, {@link ErrorCode.SERVICE_HAS_STOPPED},
     *             {@link ErrorCode.UNSPECIFIED_ERROR}
     */
    public void close() throws BarcodeException{
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    int ret = mBarcodeScanner.close(mUniqueId);
                    if (ret != -1) {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        throw new BarcodeException(errorCode);
                    }
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * <p>Register a data listener.
     * If a data listener has been registered, a program will be notified barcode data they have received.
     *
     * @param listener a data listener
     * @throws BarcodeException Thrown in cases listed below: <br>
     *             {@link ErrorCode.NOT_OPENED}, {@link ErrorCode.SERVICE_HAS_STOPPED},
     *             {@link ErrorCode.UNSPECIFIED_ERROR}
     */
    public void addDataListener(BarcodeDataListener listener) throws BarcodeException{
        // A null listener is rejected before the lock is taken.
        Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock) {
            if (mListDataListener != null) {
                try {
                    // Register the listener for the service
                    if (mListDataListener.size() == 0 && mBarcodeScanner != null
                            && mServiceDataListener != null) {
                        // The service is registered only when the first local listener is added.
                        // The one mServiceDataListener stub then passes data to every local
                        // listener.
                        int ret = mBarcodeScanner.addDataListener(mUniqueId, mServiceDataListener);
                        if (ret != -1) {
                            BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                            throw new BarcodeException(errorCode);
                        }
                    }

                    // Runs only if registration did not throw, so a rejected first add leaves the
                    // list empty and the next add tries again. Duplicates are kept, and each copy
                    // is called.
                    mListDataListener.add(listener);
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * <p>Unregister a data listener.
     *
     * @param listener the data listener
     * @throws BarcodeException Thrown in cases listed below: <br>
     * {@link ErrorCode.NOT_OPENED}, {@link ErrorCode.SERVICE_HAS_STOPPED},
     * {@link ErrorCode.UNSPECIFIED_ERROR}
     */
    public void removeDataListener(BarcodeDataListener listener) throws BarcodeException{
        Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock) {
            if (mListDataListener != null) {
                // Only the first matching entry is removed. The local removal stands even if the
                // service call below fails.
                mListDataListener.remove(listener);

                try {
                    // The service listener is deregistered whenever the list is empty after
                    // removal. This includes removing a listener that was never added.
                    if (mListDataListener.size() == 0 && mBarcodeScanner != null
                            && mServiceDataListener != null) {
                        int ret = mBarcodeScanner.removeDataListener(mUniqueId, mServiceDataListener);
                        if (ret != -1) {
                            BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                            throw new BarcodeException(errorCode);
                        }
                    }
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * <p>Get a barcode scanner settings.
     * @return the barcode scanner settings object
     */
    public BarcodeScannerSettings getSettings(){
        return mSettings;
    }

    /**
     * <p>Set a barcode scanner settings.
     * @param value the barcode scanner settings object
     * @throws IllegalArgumentException param is null.
     */
    public void setSettings( BarcodeScannerSettings value){
        // Like the other methods, this does nothing after destroy().
        if (mSettingsMap == null) {
            return;
        }
        // Settings are checked against the scanner type before they replace the current ones.
        mSettings = BarcodeScannerSettings.requireNonNull(value).checkValidity( getInfo().getType() );
        // The service sees the new map only on the next claim().
        mSettings.convertToMap(mSettingsMap);
    }

    /**
     * <p>A destructor.
     *
     * @throws BarcodeException Thrown in cases listed below: <br>
     *             {@link ErrorCode.SERVICE_HAS_STOPPED}, {@link ErrorCode.UNSPECIFIED_ERROR}
     */
    public void destroy() throws BarcodeException {
        // Order: detach the info object, close and deregister both stubs on the service, then drop
        // all local state.
        synchronized (mLock) {
            if( mInfo != null ){
                mInfo.destroy();
                mInfo = null;
            }

            if (mBarcodeScanner != null) {
                try{
                    // Return codes are ignored here. Only a RemoteException stops destroy(), and
                    // it leaves the fields below unchanged.
                    mBarcodeScanner.close(mUniqueId);

                    if( mServiceDataListener != null ){
                        // Both stubs are removed no matter how many local listeners remain.
                        mBarcodeScanner.removeDataListener( mUniqueId, mServiceDataListener );
                    }

                    if( mServiceStatusListener != null ){
                        mBarcodeScanner.removeStatusListener( mUniqueId, mServiceStatusListener );
                    }

                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }

            // From here on, every public method does nothing. Callbacks that arrive late find null
            // lists and deliver nothing.
            mServiceDataListener = null;
            mServiceStatusListener = null;
            mBarcodeScanner = null;
            mSettingsMap = null;

            if (mListDataListener != null) {
                mListDataListener.clear();
                mListDataListener = null;
            }
            if (mListStatusListener != null) {
                mListStatusListener.clear();
                mListStatusListener = null;
            }
        }
    }

    /**
     * Same rules as addDataListener(): the service is registered only on the first add, and
     * duplicates are kept.
     */
    public void addStatusListener(ScannerStatusListener listener) throws BarcodeException{
        Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock) {
            if (mListStatusListener != null) {
                try {
                    // Register the listener for the service
                    if (mListStatusListener.size() == 0 && mBarcodeScanner != null
                            && mServiceStatusListener != null) {

                        int ret = mBarcodeScanner.addStatusListener(mUniqueId, mServiceStatusListener);
                        if (ret != -1) {
                            BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                            throw new BarcodeException(errorCode);
                        }
                    }

                    mListStatusListener.add(listener);
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Same rules as removeDataListener(): the service is deregistered whenever the list ends up
     * empty.
     */
    public void removeStatusListener(ScannerStatusListener listener) throws BarcodeException{
        Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock) {
            if (mListStatusListener != null) {
                mListStatusListener.remove(listener);

                try {
                    if (mListStatusListener.size() == 0 && mBarcodeScanner != null
                            && mServiceStatusListener != null) {
                        int ret = mBarcodeScanner.removeStatusListener(mUniqueId, mServiceStatusListener);
                        if (ret != -1) {
                            BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                            throw new BarcodeException(errorCode);
                        }
                    }
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * Get a barcode scanner unique id
     * @return an unique id
     */
    public long getUniqueId(){
        return mUniqueId;
    }

    public BarcodeScannerInfo getInfo(){return mInfo;}

    public void setPowerOffDelayTime(int powerOffDelayTime) throws BarcodeException {
        // A negative value fails with IllegalArgumentException, not BarcodeException, before any
        // service call.
        if(powerOffDelayTime < 0) {
            throw new IllegalArgumentException("powerOffDelayTime must be greater than or equal to 0.");
        }

        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    Map<String,Object> globalSettings = new HashMap<String, Object>();
                    globalSettings.put("scanner.powerOffDelayTime", powerOffDelayTime);

                    // Global settings are sent without the unique id.
                    int ret = mBarcodeScanner.setGlobalSettings(globalSettings);
                    if (ret != -1) {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        throw new BarcodeException(errorCode);
                    }
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    public int getPowerOffDelayTime() throws BarcodeException {
        synchronized (mLock) {
            // Returned as-is after destroy().
            int powerOffDelayTime = 0;

            if (mBarcodeScanner != null) {
                try {
                    Map<String,Object> globalSettings = new HashMap<String, Object>();
                    int ret = mBarcodeScanner.getGlobalSettings(globalSettings);
                    if (ret != -1) {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        throw new BarcodeException(errorCode);
                    }
                    // The value defaults to 0 when the service leaves the key out. The cast
                    // expects the service to store an Integer.
                    powerOffDelayTime = (Integer) globalSettings.getOrDefault("scanner.powerOffDelayTime", 0);
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            return powerOffDelayTime;
        }
    }
    ////////////////////////////////
    // Private member
    ////////////////////////////////

    /** A lock object*/
    private final Object mLock = new Object();

    /** The callback when 1D/2D scanner receives barcode data. */
    private IBarcodeDataListener mServiceDataListener = new IBarcodeDataListener.Stub() {
        // Runs on a binder thread. The three lists and the array are read by the same index, so
        // each must have at least listData.size() entries.
        @Override
        public void onDataReceived(List listData,
                                   List<String> listSymbologyDenso,
                                   List<String> listSymbologyAim,
                                   int[] privateDataLengthArray){

            // The maps are built outside the lock, so the time spent holding mLock covers only
            // delivery.
            List<Map<String,Object>> listMapBarcodeData = new ArrayList<>();
            for(int i = 0; i < listData.size(); i++){
                Map<String,Object>map = new HashMap<>();
                map.put(BarcodeDataReceivedEvent.BarcodeData.KEY_RAW_DATA,listData.get(i));
                map.put(BarcodeDataReceivedEvent.BarcodeData.KEY_SYMBOLOGY_DENSO, listSymbologyDenso.get(i));
                map.put(BarcodeDataReceivedEvent.BarcodeData.KEY_SYMBOLOGY_AIM, listSymbologyAim.get(i));
                map.put(BarcodeDataReceivedEvent.BarcodeData.KEY_PRIVATE_DATA_LENGTH, privateDataLengthArray[i]);
                listMapBarcodeData.add(map);
            }
            // Listeners run while mLock is held, over a copy of the list, so a listener may add or
            // remove listeners on this thread. Other threads calling this object wait until every
            // listener returns.
            synchronized (mLock) {
                // Call back to the clients
                if( mListDataListener != null ) {
                    for( BarcodeDataListener dataListener : new ArrayList<>(mListDataListener) ) {
                        // Each listener gets its own event, but all events share the same list of
                        // maps.
                        BarcodeDataReceivedEvent event = new BarcodeDataReceivedEvent(mCharset, listMapBarcodeData);
                        dataListener.onBarcodeDataReceived(event);
                    }
                }
            }
        }
    };

    /** The callback when the scanner status changes. */
    private IScannerStatusListener mServiceStatusListener = new IScannerStatusListener.Stub() {
        @Override
        public void onStatusChanged(int status, long ownerId, int priority) {
            synchronized ( mLock ) {
                // Call back to the clients
                if( mListStatusListener != null ) {
                    ScannerStatusChangedEvent.ScannerStatus scannerStatus;
                    switch (status){
                        // Codes 1 and 2 are mapped, and anything else becomes UNKNOWN. ownerId and
                        // priority are passed on unchanged.
                        case IScannerStatusListener.SCANNER_STATUS_CLOSED: scannerStatus = ScannerStatusChangedEvent.ScannerStatus.CLOSED; break;
                        case IScannerStatusListener.SCANNER_STATUS_CLAIMED: scannerStatus = ScannerStatusChangedEvent.ScannerStatus.CLAIMED; break;
                        default: scannerStatus = ScannerStatusChangedEvent.ScannerStatus.UNKNOWN; break;
                    }
                    // One event object is shared by all status listeners.
                    ScannerStatusChangedEvent event = new ScannerStatusChangedEvent( scannerStatus,ownerId,priority);
                    for( ScannerStatusListener scannerStatusListener : new ArrayList<>(mListStatusListener) ) {
                        scannerStatusListener.onScannerStatusChanged(event);
                    }
                }
            }
        }
    };
}
