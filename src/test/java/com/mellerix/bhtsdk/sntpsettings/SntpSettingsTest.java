/*
 * Robolectric tests for SntpSettingsLibrary against an SntpSettingService installed through
 * DeviceServices. Each test installs either the default service (passing null) or mAnswering,
 * whose answers are driven by the mCode and mText fields. It then gets a library through create,
 * which idles the main looper so the bind callback runs. The tests cover binding and destroy, the
 * version check, starting and stopping a sync, switching automatic time, and the last success
 * time. They also cover how each integer answer from the service becomes either a boolean result
 * or an SntpSettingsException with a code and a message.
 */
package com.mellerix.bhtsdk.sntpsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.mellerix.bhtsdk.sntpsettings.SntpSettingsException.ErrorCode;
import com.mellerix.sntpsettingsservice.SntpSettingService;
import com.mellerix.standins.DeviceServices;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SntpSettingsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The answer mAnswering returns from stopSntpSync and setAutoTimeOnOff. Each step of a test
     * sets it just before the call it checks.
     */
    private int mCode;
    /**
     * The error text mAnswering reports. A blank text is expected to be replaced by a generic
     * message.
     */
    private String mText;

    /** A service that answers stopSntpSync and setAutoTimeOnOff with mCode, and getErrorMsg with mText. */
    private final SntpSettingService mAnswering = new SntpSettingService(context.getContentResolver()) {
        @Override
        public int stopSntpSync() {
            return mCode;
        }

        @Override
        public int setAutoTimeOnOff(boolean onOff) {
            return mCode;
        }

        @Override
        public String getErrorMsg() {
            return mText;
        }
    };

    /**
     * Runs create and idles the main looper so the bind callback fills the one-slot array. It
     * returns null if the callback never ran.
     */
    private SntpSettingsLibrary create() throws SntpSettingsException {
        SntpSettingsLibrary[] created = new SntpSettingsLibrary[1];
        SntpSettingsLibrary.create(context, library -> created[0] = library);
        shadowOf(Looper.getMainLooper()).idle();
        return created[0];
    }

    /**
     * Asserts that the call throws SntpSettingsException and returns the exception, so its code
     * and message can be checked.
     */
    private static SntpSettingsException failure(ThrowingRunnable call) {
        return assertThrows(SntpSettingsException.class, call);
    }

    @Test
    public void createHandsTheLibraryOnceBoundAndDestroyMakesCallsFail() throws Exception {
        DeviceServices.installSntpSettingService(null);
        SntpSettingsLibrary library = create();
        // A freshly installed service reports the sync as not running.
        assertFalse(library.getSntpSetting().getSntpState());

        library.destroy();
        assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());
        // After destroy, four of the calls fail with UNKNOWN. getSntpSuccessTime instead fails
        // with SERVICE_DISABLE, the same code it gives when no sync is running.
        assertEquals(ErrorCode.UNKNOWN, failure(() -> library.startSntpSync("ntp.example", 60)).getErrorCode());
        assertEquals(ErrorCode.UNKNOWN, failure(library::stopSntpSync).getErrorCode());
        assertEquals(ErrorCode.UNKNOWN, failure(library::getSntpSetting).getErrorCode());
        assertEquals(ErrorCode.UNKNOWN, failure(() -> library.setAutoTimeOnOff(true)).getErrorCode());
        assertEquals(ErrorCode.SERVICE_DISABLE, failure(library::getSntpSuccessTime).getErrorCode());
    }

    @Test
    public void createRefusesAMissingOrOldService() {
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, failure(this::create).getErrorCode());
        // As the message below shows, version code 1000000 reads as 1.00.00, one step under the
        // required 1.00.01.
        DeviceServices.installPackage("com.mellerix.sntpsettingsservice", 1000000);
        SntpSettingsException e = failure(this::create);
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD, e.getErrorCode());
        assertEquals("SntpSettingService(1.00.00) is too old. 1.00.01 or newer is required.", e.getMessage());
    }

    @Test
    public void startAndStopTheSyncAndReadItsSetting() throws Exception {
        DeviceServices.installSntpSettingService(null);
        SntpSettingsLibrary library = create();
        // getSntpSetting reflects the server name and interval passed to startSntpSync, and
        // stopSntpSync clears its running state.
        assertTrue(library.startSntpSync("ntp.example", 60));
        SntpSettingInfo info = library.getSntpSetting();
        assertTrue(info.getSntpState());
        assertEquals("ntp.example", info.getServerNm());
        assertEquals(60, info.getIntervalTime());

        assertTrue(library.stopSntpSync());
        assertFalse(library.getSntpSetting().getSntpState());

        // The library itself rejects an empty server name, with UNKNOWN and its own message.
        SntpSettingsException e = failure(() -> library.startSntpSync("", 60));
        assertEquals(ErrorCode.UNKNOWN, e.getErrorCode());
        assertEquals("The server name must not be empty.", e.getMessage());
    }

    @Test
    public void setAutoTimeOnOffSwitchesAutoTimeAndComparesTheAnswer() throws Exception {
        DeviceServices.installSntpSettingService(null);
        SntpSettingsLibrary library = create();
        // Each switch is read back from Settings.Global.AUTO_TIME as 1 for on and 0 for off.
        assertTrue(library.setAutoTimeOnOff(true));
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME));
        assertTrue(library.setAutoTimeOnOff(false));
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME));
    }

    @Test
    public void getSntpSuccessTimeNeedsARunningSyncThatSucceeded() throws Exception {
        SntpSettingService service = DeviceServices.installSntpSettingService(null);
        SntpSettingsLibrary library = create();
        // Three stages: with no running sync the call gives SERVICE_DISABLE, with a running sync
        // that has not succeeded it gives SERVICE_NO_SUCCESS_TIME, and after reportSync it returns
        // the reported millisecond time.
        assertEquals(ErrorCode.SERVICE_DISABLE, failure(library::getSntpSuccessTime).getErrorCode());
        library.startSntpSync("ntp.example", 60);
        assertEquals(ErrorCode.SERVICE_NO_SUCCESS_TIME, failure(library::getSntpSuccessTime).getErrorCode());
        service.reportSync(1234567L);
        assertEquals(1234567L, library.getSntpSuccessTime());
    }

    @Test
    public void serviceAnswersMapToResultsAndErrors() throws Exception {
        DeviceServices.installSntpSettingService(mAnswering);
        SntpSettingsLibrary library = create();
        // Answer mapping for stopSntpSync: -2 gives true, while -1 and -3 give false.
        mCode = -2;
        assertTrue(library.stopSntpSync());
        mCode = -1;
        assertFalse(library.stopSntpSync());
        // Asking for on and hearing "done" is no match; asking for off and hearing false is.
        assertFalse(library.setAutoTimeOnOff(true));
        // With -3 stopSntpSync still returns false; only setAutoTimeOnOff compares the answer with
        // the state it asked for.
        mCode = -3;
        assertFalse(library.stopSntpSync());
        assertTrue(library.setAutoTimeOnOff(false));

        // An answer of 0 is an error. The exception carries the service's error text, and a blank
        // text is replaced by a generic message.
        mCode = 0;
        mText = "busy";
        assertEquals("busy", failure(library::stopSntpSync).getMessage());
        mText = " ";
        assertEquals("An unknown error occurred.", failure(library::stopSntpSync).getMessage());
        // Positive answers map to fixed codes: 1 to SERVICE_NOT_INSTALLED, 2 to
        // SERVICE_HAS_STOPPED and 3 to SERVICE_SNTP_STOP_FAILED. The message is the code's own,
        // not the service text "busy".
        mCode = 1;
        mText = "busy";
        SntpSettingsException e = failure(library::stopSntpSync);
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, e.getErrorCode());
        assertEquals("The SntpSettingsService must be installed.", e.getMessage());
        mCode = 2;
        assertEquals(ErrorCode.SERVICE_HAS_STOPPED, failure(library::stopSntpSync).getErrorCode());
        mCode = 3;
        assertEquals(ErrorCode.SERVICE_SNTP_STOP_FAILED, failure(library::stopSntpSync).getErrorCode());
    }
}
