package com.mellerix.bhtsdk.sntpsettings;

/**
 * SNTP settings of the SNTPSetting Service.
 */
public class SntpSettingInfo {

    private final boolean mSntpState;

    private final String mServerNm;

    private final int mIntervalTime;

    /**
     * SntpSettingInfo Constructor
     *
     * @param sntpState    Whether SNTP synchronization runs
     * @param serverNm     The NTP server name
     * @param intervalTime Time synchronization interval
     */
    public SntpSettingInfo(boolean sntpState, String serverNm, int intervalTime) {
        mSntpState = sntpState;
        mServerNm = serverNm;
        mIntervalTime = intervalTime;
    }

    /**
     * @return Whether SNTP synchronization runs
     */
    public boolean getSntpState() {
        return mSntpState;
    }

    /**
     * @return The NTP server name
     */
    public String getServerNm() {
        return mServerNm;
    }

    /**
     * @return Time synchronization interval
     */
    public int getIntervalTime() {
        return mIntervalTime;
    }
}
