package com.mellerix.barcodemanagerservice;

import android.os.IBinder;
import android.os.IInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's BarcodeManagerService (not part of the SDK): hands out its scanners,
 * unique ids counting from 1, and a supported SDK version that a test may set; saveTraceLog writes
 * the record of the calls it took to a file.
 */
public class BarcodeManagerService extends IBarcodeManagerService.Stub {
    private final List<BarcodeScannerService> mScanners = new ArrayList<>();
    private final List<String> mCallRecord;
    private final File mTraceLogFile;
    private int mSupportedSdkVersion = 1000800;
    private long mLastUniqueId = 0;

    /**
     * @param traceLogFile where saveTraceLog writes
     * @param scannerTypes the type of each scanner (1:1D, 2:2D, 3:2D long range)
     */
    public BarcodeManagerService(File traceLogFile, int... scannerTypes) {
        mTraceLogFile = traceLogFile;
        mCallRecord = new ArrayList<>();
        for (int type : scannerTypes) {
            mScanners.add(new BarcodeScannerService(type, mCallRecord));
        }
    }

    /** Answers null, so the SDK reaches this service through its Proxy and a Parcel. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    public BarcodeScannerService getScanner(int index) {
        return mScanners.get(index);
    }

    public void setSupportedSdkVersion(int supportedSdkVersion) {
        mSupportedSdkVersion = supportedSdkVersion;
    }

    @Override
    public synchronized int getSupportedSdkVersion() {
        mCallRecord.add("getSupportedSdkVersion");
        return mSupportedSdkVersion;
    }

    @Override
    public synchronized List<IBinder> getBarcodeScanners() {
        mCallRecord.add("getBarcodeScanners");
        return new ArrayList<>(mScanners);
    }

    @Override
    public synchronized long getUniqueId() {
        mCallRecord.add("getUniqueId");
        return ++mLastUniqueId;
    }

    @Override
    public synchronized int saveTraceLog() {
        mCallRecord.add("saveTraceLog");
        try (FileWriter writer = new FileWriter(mTraceLogFile)) {
            for (String call : mCallRecord) {
                writer.write(call + "\n");
            }
            return -1;
        } catch (IOException e) {
            return 5;
        }
    }
}
