/*
 * Robolectric tests for ExpandedSystemSettingsLibrary. Each test installs the library service
 * through DeviceServices and then gets a library from the create helper. The tests check binding
 * and unbinding, the error codes for a stopped, missing or too-old service, and that the three
 * screen setters write Android system settings only for values inside their ranges. The service
 * must be installed before create runs, because create throws SERVICE_NOT_INSTALLED when nothing
 * is found.
 */
package com.mellerix.bhtsdk.expandedsystemsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import com.mellerix.bhtsdk.expandedsystemsettings.ExpandedSystemSettingsLibraryException.ErrorCode;
import com.mellerix.expandedsystemsettingsservice.LibraryService;
import com.mellerix.standins.DeviceServices;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpandedSystemSettingsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Runs create and then idles the main looper, so the posted bind completes and the callback
     * fills the one-slot array. The array is needed because a lambda can only capture effectively
     * final locals. If the callback never runs, the helper returns null.
     */
    private ExpandedSystemSettingsLibrary create() throws ExpandedSystemSettingsLibraryException {
        ExpandedSystemSettingsLibrary[] created = new ExpandedSystemSettingsLibrary[1];
        ExpandedSystemSettingsLibrary.create(context, library -> created[0] = library);
        shadowOf(Looper.getMainLooper()).idle();
        return created[0];
    }

    @Test
    public void createHandsTheLibraryOnceBoundAndDestroyUnbinds() throws Exception {
        DeviceServices.installLibraryService();
        ExpandedSystemSettingsLibrary library = create();
        assertEquals("1.00.00", library.getPackageVersion());
        library.destroy();
        // Destroying twice must unbind only once, so the count of unbound connections stays at 1.
        library.destroy();
        assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());
    }

    @Test
    public void callsAfterDestroyReportTheStoppedService() throws Exception {
        DeviceServices.installLibraryService();
        ExpandedSystemSettingsLibrary library = create();
        library.destroy();
        // Once the library is destroyed, every call, the version getter included, must throw
        // SERVICE_HAS_STOPPED rather than return false.
        for (ThrowingRunnable call : new ThrowingRunnable[] {library::getPackageVersion,
                () -> library.setScreenBrightness(1), () -> library.setScreenBrightnessMode(0),
                () -> library.setScreenAutoBrightnessAdj(0f)}) {
            assertEquals(ErrorCode.SERVICE_HAS_STOPPED,
                    assertThrows(ExpandedSystemSettingsLibraryException.class, call).getErrorCode());
        }
    }

    @Test
    public void createRefusesAMissingOrOldService() {
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED,
                assertThrows(ExpandedSystemSettingsLibraryException.class, this::create).getErrorCode());
        // With the package present under this version code, create now fails on the version check
        // instead of on the missing service.
        DeviceServices.installPackage("com.mellerix.expandedsystemsettingsservice", 999900);
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD,
                assertThrows(ExpandedSystemSettingsLibraryException.class, this::create).getErrorCode());
    }

    @Test
    public void screenSettingsReachTheSystemSettingsWithinTheirRanges() throws Exception {
        DeviceServices.installLibraryService();
        ExpandedSystemSettingsLibrary library = create();
        ContentResolver resolver = context.getContentResolver();

        // 200 is accepted and 256 refused. The read-back of 200 shows the refused call wrote
        // nothing.
        assertTrue(library.setScreenBrightness(200));
        assertFalse(library.setScreenBrightness(256));
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));

        // Mode 1 (automatic) is accepted and 2 is refused, and the stored mode stays 1.
        assertTrue(library.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        assertFalse(library.setScreenBrightnessMode(2));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));

        // The adjustment accepts -0.5 and refuses 1.5. It is stored as a float under the service's
        // own key rather than a platform constant, and the delta of 0 demands an exact match.
        assertTrue(library.setScreenAutoBrightnessAdj(-0.5f));
        assertFalse(library.setScreenAutoBrightnessAdj(1.5f));
        assertEquals(-0.5f, Settings.System.getFloat(resolver, LibraryService.SCREEN_AUTO_BRIGHTNESS_ADJ), 0);
    }
}
