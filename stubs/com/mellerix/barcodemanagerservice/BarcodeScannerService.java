package com.mellerix.barcodemanagerservice;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for one scanner of the device's BarcodeManagerService (not part of the SDK). It keeps
 * what it is told: the owner by unique id and priority, the settings of the last claim, listeners
 * and global settings. Barcodes that a test or the example puts in front of it are read on the
 * owner's trigger press when their symbology is enabled in the claimed settings.
 * Result codes: -1 done, 1 not claimed, 3 claimed by another, 4 lower priority, 5 file (version
 * not cached yet).
 */
public class BarcodeScannerService extends IBarcodeScanner.Stub {
    private static final String FIRMWARE_VERSION = "1.02.03";

    private final int mType;
    private final List<String> mCallRecord;
    private String mCachedVersion = null;
    private long mOwnerId = 0;
    private int mOwnerPriority = 0;
    private Map<String, Object> mClaimedSettings = new HashMap<>();
    private final Map<Long, List<IBarcodeDataListener>> mDataListeners = new HashMap<>();
    private final Map<Long, List<IScannerStatusListener>> mStatusListeners = new HashMap<>();
    private final Map<String, Object> mGlobalSettings = new HashMap<>();
    private final List<Barcode> mBarcodes = new ArrayList<>();

    /** A barcode in front of the scanner. */
    private static class Barcode {
        final String symbology;
        final String symbologyDenso;
        final String symbologyAim;
        final byte[] data;
        final int privateDataLength;

        Barcode(String symbology, String symbologyDenso, String symbologyAim, byte[] data, int privateDataLength) {
            this.symbology = symbology;
            this.symbologyDenso = symbologyDenso;
            this.symbologyAim = symbologyAim;
            this.data = data;
            this.privateDataLength = privateDataLength;
        }
    }

    BarcodeScannerService(int type, List<String> callRecord) {
        mType = type;
        mCallRecord = callRecord;
    }

    /** Answers null, so the SDK reaches this scanner through its Proxy and a Parcel. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    /**
     * Puts a barcode in front of the scanner.
     * @param symbology the settings name of its symbology, e.g. "qrCode" or "code128"
     */
    public synchronized void putBarcode(String symbology, String symbologyDenso, String symbologyAim, byte[] data, int privateDataLength) {
        mBarcodes.add(new Barcode(symbology, symbologyDenso, symbologyAim, data, privateDataLength));
    }

    /** @return the settings map of the last successful claim */
    public synchronized Map<String, Object> getClaimedSettings() {
        return mClaimedSettings;
    }

    /** -1 for the owner; otherwise 1 when nobody owns the scanner, 3 when another does. */
    private int ownerCheck(long id) {
        return id == mOwnerId ? -1 : mOwnerId == 0 ? 1 : 3;
    }

    private void notifyStatus(int status) throws RemoteException {
        // Copies, because a listener may add or remove listeners while it is called.
        for (List<IScannerStatusListener> listeners : new ArrayList<>(mStatusListeners.values())) {
            for (IScannerStatusListener listener : new ArrayList<>(listeners)) {
                listener.onStatusChanged(status, mOwnerId, mOwnerPriority);
            }
        }
    }

    private static <T extends IInterface> int add(Map<Long, List<T>> map, long id, T listener) {
        map.computeIfAbsent(id, k -> new ArrayList<>()).add(listener);
        return -1;
    }

    private static <T extends IInterface> int remove(Map<Long, List<T>> map, long id, T listener) {
        List<T> listeners = map.getOrDefault(id, new ArrayList<>());
        listeners.removeIf(l -> l.asBinder() == listener.asBinder());
        return -1;
    }

    @Override
    public int getScannerType() {
        return mType;
    }

    @Override
    public synchronized int getFirmwareVersion(long id, boolean cached, String[] version) {
        mCallRecord.add("getFirmwareVersion " + id + " " + cached);
        if (!cached) {
            int ret = ownerCheck(id);
            if (ret != -1) {
                return ret;
            }
            mCachedVersion = FIRMWARE_VERSION;
        } else if (mCachedVersion == null) {
            return 5;
        }
        version[0] = mCachedVersion;
        return -1;
    }

    @Override
    public synchronized int pressSoftwareTrigger(long id, boolean on) throws RemoteException {
        mCallRecord.add("pressSoftwareTrigger " + id + " " + on);
        int ret = ownerCheck(id);
        if (ret != -1 || !on) {
            return ret;
        }
        List<byte[]> data = new ArrayList<>();
        List<String> symbologyDenso = new ArrayList<>();
        List<String> symbologyAim = new ArrayList<>();
        List<Integer> privateDataLength = new ArrayList<>();
        for (Iterator<Barcode> it = mBarcodes.iterator(); it.hasNext(); ) {
            Barcode barcode = it.next();
            if (Boolean.TRUE.equals(mClaimedSettings.get("decode.symbologies." + barcode.symbology + ".enabled"))) {
                data.add(barcode.data);
                symbologyDenso.add(barcode.symbologyDenso);
                symbologyAim.add(barcode.symbologyAim);
                privateDataLength.add(barcode.privateDataLength);
                it.remove();
            }
        }
        if (!data.isEmpty()) {
            int[] lengths = privateDataLength.stream().mapToInt(Integer::intValue).toArray();
            for (IBarcodeDataListener listener : new ArrayList<>(mDataListeners.getOrDefault(id, new ArrayList<>()))) {
                listener.onDataReceived(data, symbologyDenso, symbologyAim, lengths);
            }
        }
        return -1;
    }

    @Override
    public synchronized int claim(long id, Map settings) throws RemoteException {
        int priority = (Integer) settings.get("claim.priority");
        mCallRecord.add("claim " + id + " " + priority);
        if (id != mOwnerId && mOwnerId != 0 && mOwnerPriority > priority) {
            return 4;
        }
        mOwnerId = id;
        mOwnerPriority = priority;
        mClaimedSettings = new HashMap<String, Object>(settings);
        notifyStatus(IScannerStatusListener.SCANNER_STATUS_CLAIMED);
        return -1;
    }

    @Override
    public synchronized int close(long id) throws RemoteException {
        mCallRecord.add("close " + id);
        int ret = ownerCheck(id);
        if (ret == -1) {
            notifyStatus(IScannerStatusListener.SCANNER_STATUS_CLOSED);
            mOwnerId = 0;
            mOwnerPriority = 0;
        }
        return ret;
    }

    @Override
    public synchronized int addDataListener(long id, IBarcodeDataListener listener) {
        return add(mDataListeners, id, listener);
    }

    @Override
    public synchronized int removeDataListener(long id, IBarcodeDataListener listener) {
        return remove(mDataListeners, id, listener);
    }

    @Override
    public synchronized int addStatusListener(long id, IScannerStatusListener listener) {
        return add(mStatusListeners, id, listener);
    }

    @Override
    public synchronized int removeStatusListener(long id, IScannerStatusListener listener) {
        return remove(mStatusListeners, id, listener);
    }

    @Override
    public synchronized int setGlobalSettings(Map settings) {
        mGlobalSettings.putAll(settings);
        return -1;
    }

    @Override
    public synchronized int getGlobalSettings(Map settings) {
        settings.putAll(mGlobalSettings);
        return -1;
    }
}
