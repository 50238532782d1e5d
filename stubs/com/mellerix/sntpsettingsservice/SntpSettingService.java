package com.mellerix.sntpsettingsservice;

import android.content.ContentResolver;
import android.os.IInterface;
import android.provider.Settings;

/**
 * Stand-in for the device's SntpSettingService (not part of the SDK): keeps the SNTP server name,
 * interval, state and the time of the last successful sync (-1 until reportSync tells one), and
 * sets Settings.Global AUTO_TIME / AUTO_TIME_ZONE and its clock (the host's clock is left alone).
 * Answers: -2 true, -3 false, -1 done; 0 for a bad argument, with the reason in getErrorMsg.
 * Starting and stopping the sync answer -2 (executed), the auto time switches their new state,
 * and setting the time, which stops a running sync first, -1.
 */
public class SntpSettingService extends ISntpSettingsAPI.Stub {
    private static final int RTN_FALSE = -3;
    private static final int RTN_TRUE = -2;
    private static final int RTN_SUCCESS = -1;
    private static final int RTN_BAD_ARGUMENT = 0;

    private final ContentResolver mResolver;
    private String mServerNm = "";
    private int mIntervalTime = 0;
    private boolean mSntpState = false;
    private long mSuccessTime = -1;
    private String mErrorMsg = "";
    private long mCurrentTimeMillis = System.currentTimeMillis();

    public SntpSettingService(ContentResolver resolver) {
        mResolver = resolver;
    }

    /** Answers null, so the SDK reaches this service through its Proxy and a Parcel. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    /** Tells the service that a sync succeeded at the time. */
    public synchronized void reportSync(long time) {
        mSuccessTime = time;
    }

    private int badArgument(String reason) {
        mErrorMsg = reason;
        return RTN_BAD_ARGUMENT;
    }

    /** Puts 0 or 1 into Settings.Global and answers the new state. */
    private int putSwitch(String name, int value) {
        if (value != 0 && value != 1) {
            return badArgument(name + "(" + value + ") must be 0 or 1.");
        }
        Settings.Global.putInt(mResolver, name, value);
        return value == 1 ? RTN_TRUE : RTN_FALSE;
    }

    @Override
    public synchronized int startSntpSync(String serverNm, int intervalTime) {
        if (serverNm == null || serverNm.isEmpty()) {
            return badArgument("The server name must not be empty.");
        }
        if (intervalTime < 1) {
            return badArgument("The interval time(" + intervalTime + ") must be 1 or more.");
        }
        mServerNm = serverNm;
        mIntervalTime = intervalTime;
        mSntpState = true;
        return RTN_TRUE;
    }

    @Override
    public synchronized int stopSntpSync() {
        mSntpState = false;
        return RTN_TRUE;
    }

    @Override
    public synchronized boolean getSntpState() {
        return mSntpState;
    }

    @Override
    public synchronized int getIntervalTime() {
        return mIntervalTime;
    }

    @Override
    public synchronized String getServerNm() {
        return mServerNm;
    }

    @Override
    public synchronized int setAutoTimeOnOff(boolean onOff) {
        return putSwitch(Settings.Global.AUTO_TIME, onOff ? 1 : 0);
    }

    @Override
    public synchronized long getSntpSuccessTime() {
        return mSuccessTime;
    }

    @Override
    public synchronized String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public synchronized int setAutoTime(int value) {
        return putSwitch(Settings.Global.AUTO_TIME, value);
    }

    @Override
    public synchronized int setAutoTimeZone(int value) {
        return putSwitch(Settings.Global.AUTO_TIME_ZONE, value);
    }

    @Override
    public synchronized int setCurrentTimeMillis(long millis) {
        if (millis < 0) {
            return badArgument("The time(" + millis + ") must not be negative.");
        }
        mSntpState = false;
        mCurrentTimeMillis = millis;
        return RTN_SUCCESS;
    }

    /** @return the time that setCurrentTimeMillis set last */
    public synchronized long getCurrentTimeMillis() {
        return mCurrentTimeMillis;
    }
}
