/*
 * Robolectric tests for SystemSettingsLibrary, which binds to the same SntpSettingService package
 * as the SNTP library. Each test installs a service through DeviceServices and gets a library from
 * create. The tests check binding and destroy, the version check, and setting automatic time,
 * automatic time zone and the clock. They also check how setAutoTime's integer answer maps to
 * results and exceptions, driven by mCode and mText in an anonymous service subclass.
 */
package com.mellerix.bhtsdk.systemsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.mellerix.bhtsdk.systemsettings.SystemSettingsException.ErrorCode;
import com.mellerix.sntpsettingsservice.SntpSettingService;
import com.mellerix.standins.DeviceServices;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The answer the overriding setAutoTime returns in serviceAnswersMapToResultsAndErrors.
     */
    private int mCode;
    /**
     * The error text that service reports; both null and a real message are tested.
     */
    private String mText;

    /**
     * Runs create and idles the main looper so the bind callback fills the one-slot array. It
     * returns null if the callback never ran.
     */
    private SystemSettingsLibrary create() throws SystemSettingsException {
        SystemSettingsLibrary[] created = new SystemSettingsLibrary[1];
        SystemSettingsLibrary.create(context, library -> created[0] = library);
        shadowOf(Looper.getMainLooper()).idle();
        return created[0];
    }

    private static SystemSettingsException failure(ThrowingRunnable call) {
        return assertThrows(SystemSettingsException.class, call);
    }

    @Test
    public void createHandsTheLibraryOnceBoundAndDestroyMakesCallsFail() throws Exception {
        DeviceServices.installSntpSettingService(null);
        SystemSettingsLibrary library = create();
        // A working call comes first, so the failures below come from destroy and not from a bad
        // binding.
        assertTrue(library.setAutoTime(1));

        library.destroy();
        assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());
        // Once the library is destroyed, all three setters throw UNKNOWN.
        assertEquals(ErrorCode.UNKNOWN, failure(() -> library.setAutoTime(1)).getErrorCode());
        assertEquals(ErrorCode.UNKNOWN, failure(() -> library.setAutoTimeZone(1)).getErrorCode());
        assertEquals(ErrorCode.UNKNOWN, failure(() -> library.setCurrentTimeMillis(0)).getErrorCode());
    }

    @Test
    public void createRefusesAMissingOrOldService() {
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, failure(this::create).getErrorCode());
        // Version code 1000000 is refused here, as it is by the SNTP library.
        DeviceServices.installPackage("com.mellerix.sntpsettingsservice", 1000000);
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD, failure(this::create).getErrorCode());
    }

    @Test
    public void autoTimeAutoTimeZoneAndTheClockAreSet() throws Exception {
        SntpSettingService service = DeviceServices.installSntpSettingService(null);
        SystemSettingsLibrary library = create();
        // The false from setAutoTimeZone(0) does not mean the write failed: AUTO_TIME_ZONE still
        // reads back 0.
        assertTrue(library.setAutoTime(1));
        assertFalse(library.setAutoTimeZone(0));
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME));
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE));

        // Setting the time stops a running sync first.
        service.startSntpSync("ntp.example", 60);
        // One hour ahead of now. setCurrentTimeMillis returns false here, yet the service clock
        // takes the value and the running sync is stopped.
        long time = System.currentTimeMillis() + 3600000L;
        assertFalse(library.setCurrentTimeMillis(time));
        assertEquals(time, service.getCurrentTimeMillis());
        assertFalse(service.getSntpState());

        // The library rejects values other than 0 or 1 with UNKNOWN and a message naming the
        // setting and the value.
        SystemSettingsException e = failure(() -> library.setAutoTimeZone(2));
        assertEquals(ErrorCode.UNKNOWN, e.getErrorCode());
        assertEquals("auto_time_zone(2) must be 0 or 1.", e.getMessage());
    }

    @Test
    public void serviceAnswersMapToResultsAndErrors() throws Exception {
        // The subclass overrides only setAutoTime and getErrorMsg, so every other call keeps the
        // service's default behavior.
        DeviceServices.installSntpSettingService(new SntpSettingService(context.getContentResolver()) {
            @Override
            public int setAutoTime(int value) {
                return mCode;
            }

            @Override
            public String getErrorMsg() {
                return mText;
            }
        });
        SystemSettingsLibrary library = create();
        // The same mapping as in the SNTP library: -2 gives true, while -1 and -3 give false.
        mCode = -2;
        assertTrue(library.setAutoTime(1));
        mCode = -1;
        assertFalse(library.setAutoTime(1));
        mCode = -3;
        assertFalse(library.setAutoTime(1));

        // An answer of 0 is an error whose message is the service text, or a generic message when
        // that text is null.
        mCode = 0;
        mText = null;
        assertEquals("An unknown error occurred.", failure(() -> library.setAutoTime(1)).getMessage());
        mText = "busy";
        assertEquals("busy", failure(() -> library.setAutoTime(1)).getMessage());
        // Answers 1, 2 and 3 map to fixed codes, and the message is the code's own getErrorMessage
        // rather than the service text.
        mCode = 1;
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, failure(() -> library.setAutoTime(1)).getErrorCode());
        mCode = 2;
        assertEquals(ErrorCode.SERVICE_HAS_STOPPED, failure(() -> library.setAutoTime(1)).getErrorCode());
        mCode = 3;
        SystemSettingsException e = failure(() -> library.setAutoTime(1));
        assertEquals(ErrorCode.SERVICE_SNTP_STOP_FAILED, e.getErrorCode());
        assertEquals(ErrorCode.SERVICE_SNTP_STOP_FAILED.getErrorMessage(), e.getMessage());
    }
}
