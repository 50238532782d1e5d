package com.mellerix.systemupdateservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the device's SystemUpdateService (not part of the SDK), started with intents.
 * START: answers CHECK_COMPLETED to the caller's PID (0 go ahead, 1 an update is running, 2 the
 * caller's SdkVerCode is below the minimum, which it sends), then applies the package at
 * PackagePath on the main looper: it succeeds when the file can be read (error code "0"),
 * otherwise it fails with "1". It records success, finish time and error code, and broadcasts
 * UPDATE_COMPLETED. The battery and storage flags are not looked at.
 * GET_RESULT: answers CHECK_COMPLETED, then GET_RESULT_COMPLETED with the record (existsResult
 * false before any update).
 */
public class SystemUpdateService {
    private static final String ACTION = "com.mellerix.systemupdateservice.action.";

    private final Context mContext;
    private int mMinimumSdkVerCode = 1000800;
    private boolean mUpdating = false;
    private Intent mResult = null;

    /** @param context the context the service broadcasts from */
    public SystemUpdateService(Context context) {
        mContext = context;
    }

    public void setMinimumSdkVerCode(int minimumSdkVerCode) {
        mMinimumSdkVerCode = minimumSdkVerCode;
    }

    /** Takes an intent that was started for this service. */
    public synchronized void onStartCommand(Intent intent) {
        boolean start = intent.getAction().equals(ACTION + "START");
        int checkErrorCode = start && mUpdating ? 1 : intent.getIntExtra("SdkVerCode", 0) < mMinimumSdkVerCode ? 2 : 0;
        mContext.sendBroadcast(new Intent(ACTION + "CHECK_COMPLETED")
                .putExtra("PID", intent.getIntExtra("PID", 0))
                .putExtra("SdkVerCode", mMinimumSdkVerCode)
                .putExtra("CheckErrorCode", checkErrorCode));
        if (checkErrorCode != 0) {
            return;
        }
        if (!start) {
            Intent result = mResult != null ? new Intent(mResult) : new Intent().putExtra("existsResult", false);
            mContext.sendBroadcast(result.setAction(ACTION + "GET_RESULT_COMPLETED"));
            return;
        }
        mUpdating = true;
        String packagePath = intent.getStringExtra("PackagePath");
        new Handler(Looper.getMainLooper()).post(() -> update(packagePath));
    }

    private synchronized void update(String packagePath) {
        boolean success = new File(packagePath).canRead();
        mResult = new Intent()
                .putExtra("existsResult", true)
                .putExtra("isSuccess", success)
                .putExtra("getFinishTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()))
                .putExtra("getErrorCode", success ? "0" : "1");
        mUpdating = false;
        mContext.sendBroadcast(new Intent(ACTION + "UPDATE_COMPLETED"));
    }
}
