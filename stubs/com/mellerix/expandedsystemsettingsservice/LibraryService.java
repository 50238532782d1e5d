package com.mellerix.expandedsystemsettingsservice;

import android.content.ContentResolver;
import android.os.IInterface;
import android.provider.Settings;

/**
 * Stand-in for the device's ExpandedSystemSettingsService (not part of the SDK): writes the screen
 * brightness (0 to 255), the brightness mode (0 or 1) and the auto brightness adjustment (-1 to 1)
 * into Settings.System, and answers false for a value outside those.
 */
public class LibraryService extends IExpandedSystemSettingsService.Stub {
    /** The Settings.System name of the auto brightness adjustment. */
    public static final String SCREEN_AUTO_BRIGHTNESS_ADJ = "screen_auto_brightness_adj";

    private final ContentResolver mResolver;
    private final String mPackageVersion;

    public LibraryService(ContentResolver resolver, String packageVersion) {
        mResolver = resolver;
        mPackageVersion = packageVersion;
    }

    /** Answers null, so the SDK reaches this service through its Proxy and a Parcel. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    @Override
    public String getPackageVersion() {
        return mPackageVersion;
    }

    @Override
    public boolean setScreenBrightness(int brightness) {
        return brightness >= 0 && brightness <= 255
                && Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    @Override
    public boolean setScreenBrightnessMode(int mode) {
        return (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL || mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                && Settings.System.putInt(mResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    @Override
    public boolean setScreenAutoBrightnessAdj(float adj) {
        return adj >= -1 && adj <= 1 && Settings.System.putFloat(mResolver, SCREEN_AUTO_BRIGHTNESS_ADJ, adj);
    }
}
