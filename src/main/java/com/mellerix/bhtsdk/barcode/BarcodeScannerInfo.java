package com.mellerix.bhtsdk.barcode;

import com.mellerix.barcodemanagerservice.IBarcodeScanner;

/**
 * Holds the same binder and unique id as the BarcodeScanner that created it.
 * BarcodeScanner.destroy() detaches it.
 */
public class BarcodeScannerInfo {
    public enum BarcodeScannerType{TYPE_UNKNOWN, TYPE_1D, TYPE_2D, TYPE_2D_LONG}

    ///////////////////////////
    // Constructor
    ///////////////////////////
    /**
     * <p>A default constructor.
     * <br>Client never creates this class instance.
     *
     * @param type barcode scanner type
     * @param iBarcodeScanner a binder to the barcode manager service
     * @param uniqueId a unique id
     */
    BarcodeScannerInfo(BarcodeScannerType type, IBarcodeScanner iBarcodeScanner, long uniqueId ){
        mType = type;
        mBarcodeScanner = iBarcodeScanner;
        mUniqueId = uniqueId;
    }

    ///////////////////////////
    // Public method
    ///////////////////////////

    /**
     * Get barcode scanner type.
     * @return barcode scanner type
     */
    public BarcodeScannerType getType(){ return mType; }

    /**
     * Get barcode scanner version.
     * @return version
     * @throws BarcodeException Thrown in cases listed below:<br>
     *             {@link ErrorCode.NOT_OPENED}
     */
    public String getVersion() throws BarcodeException {
        // Reads the stored version and does not query the hardware.
        return getVersion(true);
    }

    /**
     * Get barcode scanner version.
     * @param cached : true, the firmware version of barcode scanner that is saved on storage is returned.
     *               false, the firmware version of barcode scanner is taken from hardware and stored it on storage. Then the version is returned.
     *
     * @return version
     * @throws BarcodeException Thrown in cases listed below:<br>
     *             {@link ErrorCode.NOT_OPENED}
     */
    public String getVersion(boolean cached)throws BarcodeException{
        synchronized (mLock) {
            // Returned as-is once destroy() has detached the binder.
            String version = "";

            if (mBarcodeScanner != null) {
                try {
                    // A one-element array receives the version from the service call.
                    String[] versionTemp = {""};
                    int ret = mBarcodeScanner.getFirmwareVersion(mUniqueId, cached, versionTemp);
                    if (ret != -1) {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        // FILE_IO gets a hint message: the version may not be stored yet, so it
                        // has to be read from the hardware after claim().
                        if (errorCode == BarcodeException.ErrorCode.FILE_IO) {
                            throw new BarcodeException("The version of barcode scanner may be not cached. " +
                                    "Call BarcodeScanner#claim() and BarcodeScannerInfo#getVersion(false) to get version directly from barcode scanner.", errorCode);
                        } else {
                            throw new BarcodeException(errorCode);
                        }
                    }else{
                        version = versionTemp[0];
                    }
                } catch (android.os.RemoteException e) {
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            return version;
        }
    }

    ///////////////////////////
    // Private method
    ///////////////////////////
    /**
     * A destructor.
     */
    void destroy(){
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                // After this, getVersion() returns "" without calling the service.
                mBarcodeScanner = null;
            }
        }
    }
    ///////////////////////////
    // Private member
    ///////////////////////////
    private final BarcodeScannerType mType;
    private IBarcodeScanner mBarcodeScanner = null;
    private long mUniqueId;
    /**
     * This lock is separate from the owning BarcodeScanner's lock.
     */
    private final Object mLock = new Object();
}
