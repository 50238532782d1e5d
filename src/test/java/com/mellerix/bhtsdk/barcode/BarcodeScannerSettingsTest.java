/*
 * Unit tests for BarcodeScannerSettings. requireNonNull must report the first null field by its
 * dotted path. checkValidity must refuse bad values with a message that names the field and the
 * value, and it applies some checks only for some scanner types. convertToMap must flatten every
 * setting into dotted keys with String, Integer or Boolean values. Most tests change one default
 * settings object step by step, so each assertion relies on the values that earlier steps set or
 * repaired.
 */
package com.mellerix.bhtsdk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.mellerix.bhtsdk.barcode.BarcodeScannerInfo.BarcodeScannerType;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BarcodeScannerSettingsTest {

    /**
     * Runs checkValidity for the given type, requires an IllegalArgumentException and returns its
     * message so the tests can compare the exact text.
     */
    private static String refused(BarcodeScannerSettings settings, BarcodeScannerType type) {
        return assertThrows(IllegalArgumentException.class, () -> settings.checkValidity(type)).getMessage();
    }

    /** Settings with every symbology off but the ones the test enables. */
    private static BarcodeScannerSettings allDisabled() {
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        Symbologies s = settings.decode.symbologies;
        // Disabling these five must leave nothing readable, which the refusal test below depends
        // on; the other symbologies keep their defaults.
        s.ean13UpcA.enabled = false;
        s.ean8.enabled = false;
        s.upcE.enabled = false;
        s.qrCode.enabled = false;
        s.microQr.enabled = false;
        return settings;
    }

    @Test
    public void requireNonNullNamesTheFirstNullAndReturnsTheSettings() {
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        // With no null field, the same object comes back.
        assertSame(settings, BarcodeScannerSettings.requireNonNull(settings));

        // The expected messages name a symbology field from the symbology down, as in
        // qrCode.model1, and a decode field from settings down.
        settings.decode.symbologies.qrCode.model1 = null;
        assertEquals("qrCode.model1 must not be null.", assertThrows(NullPointerException.class,
                () -> BarcodeScannerSettings.requireNonNull(settings)).getMessage());
        // model1 is still null here, yet the message names charset, so charset is checked before
        // the symbologies.
        settings.decode.charset = null;
        assertEquals("settings.decode.charset must not be null.", assertThrows(NullPointerException.class,
                () -> BarcodeScannerSettings.requireNonNull(settings)).getMessage());
        // When decode itself is null, only the exception type is checked.
        settings.decode = null;
        assertThrows(NullPointerException.class, () -> BarcodeScannerSettings.requireNonNull(settings));
    }

    @Test
    public void checkValidityChecksRangesBeforeTheirOrder() {
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        // The default settings pass, and checkValidity returns the object it checked.
        assertSame(settings, settings.checkValidity(BarcodeScannerType.TYPE_2D));

        Symbologies.Interleaved2of5 itf = settings.decode.symbologies.itf;
        itf.enabled = true;
        // 1 is below the 2 to 99 range, so the range message comes.
        itf.lengthMin = 1;
        assertEquals("lengthMin(1) must be 2 to 99.", refused(settings, BarcodeScannerType.TYPE_1D));
        // Both 50 and 40 are in range, so the failure is the order of min and max.
        itf.lengthMin = 50;
        itf.lengthMax = 40;
        assertEquals("lengthMin must be less than or equal to lengthMax.", refused(settings, BarcodeScannerType.TYPE_1D));
        itf.lengthMax = 99;

        Symbologies.MicroQr microQr = settings.decode.symbologies.microQr;
        // 3 and 2 both lie in 1 to 4, so the order message comes.
        microQr.versionMin = 3;
        microQr.versionMax = 2;
        assertEquals("versionMin must be less than or equal to versionMax.", refused(settings, BarcodeScannerType.TYPE_2D));
        // Now 3 ≤ 5 holds, but 5 is outside 1 to 4, so the range message follows.
        microQr.versionMax = 5;
        assertEquals("versionMax(5) must be 1 to 4.", refused(settings, BarcodeScannerType.TYPE_2D));
    }

    @Test
    public void checkValidityChecksStringFormats() {
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        Symbologies s = settings.decode.symbologies;
        s.codabar.enabled = true;
        // On a 1D scanner a two-character value passes and a single character is refused.
        s.codabar.startStopCharacter = "A?";
        settings.checkValidity(BarcodeScannerType.TYPE_1D);
        s.codabar.startStopCharacter = "A";
        assertTrue(refused(settings, BarcodeScannerType.TYPE_1D).startsWith("startStopCharacter(A) must be"));
        s.codabar.startStopCharacter = "";

        // The ean8 checks run with TYPE_2D, so ean8 is checked for the 2D scanner as well.
        s.ean8.firstCharacter = "x";
        assertEquals("firstCharacter(x) must be \"0 to 9 or ?\".", refused(settings, BarcodeScannerType.TYPE_2D));
        s.ean8.firstCharacter = "?";
        // With add-ons enabled, at least one add-on length must be on.
        s.ean8.addOn.enabled = true;
        s.ean8.addOn.addOn2Digit = false;
        s.ean8.addOn.addOn5Digit = false;
        assertEquals("addOn2Digit or addOn5Digit must be enabled.", refused(settings, BarcodeScannerType.TYPE_2D));
    }

    @Test
    public void checkValidityFollowsTheScannerType() {
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        Symbologies s = settings.decode.symbologies;
        // STF's start-stop format and MSI's check digits are checked on a 1D scanner only.
        s.stf.enabled = true;
        s.stf.startStopCharacter = "NS";
        s.msi.enabled = true;
        s.msi.numberOfCheckDigitVerification = 3;
        settings.checkValidity(BarcodeScannerType.TYPE_2D);
        // The STF error is reported while MSI is still invalid, so STF is checked before MSI.
        assertTrue(refused(settings, BarcodeScannerType.TYPE_1D).startsWith("startStopCharacter(NS)"));
        s.stf.startStopCharacter = "N";
        assertEquals("numberOfCheckDigitVerification(3) must be 1 to 2.", refused(settings, BarcodeScannerType.TYPE_1D));
        s.msi.numberOfCheckDigitVerification = 2;

        // The 2D codes are checked on the 2D scanners only.
        s.qrCode.model1.enabled = false;
        s.qrCode.model2.enabled = false;
        settings.checkValidity(BarcodeScannerType.TYPE_1D);
        // Both 2D types refuse QR Code with neither model enabled, while the 1D check above
        // passes.
        assertEquals("model1 or model2 must be enabled.", refused(settings, BarcodeScannerType.TYPE_2D_LONG));
        assertEquals("model1 or model2 must be enabled.", refused(settings, BarcodeScannerType.TYPE_2D));
    }

    @Test
    public void checkValidityRefusesSettingsThatReadNothingOnTheScanner() {
        // The same message is expected whichever scanner type is checked.
        String nothing = "At least one symbology must be enabled.";
        BarcodeScannerSettings settings = allDisabled();
        assertEquals(nothing, refused(settings, BarcodeScannerType.TYPE_1D));
        assertEquals(nothing, refused(settings, BarcodeScannerType.TYPE_2D));

        // MSI is read by 1D scanners only; Micro QR by the 2D scanner, not the long-range one.
        settings.decode.symbologies.msi.enabled = true;
        settings.checkValidity(BarcodeScannerType.TYPE_1D);
        // MSI alone is enough on TYPE_1D but not on TYPE_2D.
        assertEquals(nothing, refused(settings, BarcodeScannerType.TYPE_2D));

        // A fresh object, so MSI is off again and Micro QR is the only symbology on.
        settings = allDisabled();
        settings.decode.symbologies.microQr.enabled = true;
        settings.checkValidity(BarcodeScannerType.TYPE_2D);
        assertEquals(nothing, refused(settings, BarcodeScannerType.TYPE_2D_LONG));
        assertEquals(nothing, refused(settings, BarcodeScannerType.TYPE_1D));
    }

    @Test
    public void convertToMapWritesEverySettingAsParcelableValues() {
        // Only four values are changed here; the other assertions read defaults, such as the 24
        // for dataMatrix.square.codeNumberMax.
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        settings.decode.charset = StandardCharsets.UTF_16LE;
        settings.decode.symbologies.qrCode.model1.versionMin = 7;
        settings.decode.symbologies.qrCode.splitMode = Symbologies.SplitModeQr.NON_EDIT;
        settings.decode.symbologies.codabar.startStopCharacter = "AB";

        // convertToMap fills the map the caller passes in, with every key starting at decode.
        Map<String, Object> map = new HashMap<>();
        settings.convertToMap(map);
        // A charset is stored by its name, and the enum NON_EDIT by the int 3.
        assertEquals("UTF-16LE", map.get("decode.charset"));
        assertEquals(7, map.get("decode.symbologies.qrCode.model1.versionMin"));
        assertEquals(3, map.get("decode.symbologies.qrCode.splitMode"));
        assertEquals("AB", map.get("decode.symbologies.codabar.startStopCharacter"));
        assertEquals(true, map.get("decode.symbologies.ean8.addOn.addOn5Digit"));
        assertEquals(false, map.get("decode.symbologies.dataMatrix.enabled"));
        assertEquals(24, map.get("decode.symbologies.dataMatrix.square.codeNumberMax"));
        for (Object value : map.values()) {
            assertTrue(value instanceof String || value instanceof Integer || value instanceof Boolean);
        }
    }
}
