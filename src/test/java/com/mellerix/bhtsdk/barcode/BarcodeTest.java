/*
 * Robolectric tests of BarcodeManager and BarcodeScanner against a barcode manager service
 * installed through DeviceServices; the tests also drive its scanner objects directly with queued
 * barcodes. Each test gets a manager through create(), which idles the main looper so the binding
 * callback runs. Every scanner() call yields a new BarcodeScanner for the same first scanner, so
 * two instances can compete for ownership. The tests cover package and version checks, listing
 * scanners, claiming with priorities, settings sent at claim time, delivery of barcodes and status
 * events to listeners, a global setting, the trace log and destroy, with events collected in the
 * data and statuses lists.
 */
package com.mellerix.bhtsdk.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Process;

import com.mellerix.barcodemanagerservice.BarcodeManagerService;
import com.mellerix.barcodemanagerservice.BarcodeScannerService;
import com.mellerix.bhtsdk.barcode.BarcodeDataReceivedEvent.BarcodeData;
import com.mellerix.bhtsdk.barcode.BarcodeException.ErrorCode;
import com.mellerix.bhtsdk.barcode.BarcodeScannerInfo.BarcodeScannerType;
import com.mellerix.bhtsdk.barcode.ScannerStatusChangedEvent.ScannerStatus;
import com.mellerix.standins.DeviceServices;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
    /**
     * Used to encode a barcode and to check that it is decoded with the charset sent at claim.
     */
    private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set once per test, either by scanner() or by the test itself, and gives access to the
     * scanner devices.
     */
    private BarcodeManagerService service;
    /**
     * Filled by listeners added as data::add; it receives one event per trigger.
     */
    private final List<BarcodeDataReceivedEvent> data = new ArrayList<>();
    private final List<ScannerStatusChangedEvent> statuses = new ArrayList<>();

    /**
     * BarcodeManager.create hands the manager to the callback only after the service is bound.
     * Idling the main looper runs that pending work, so created[0] is set before it is read. A
     * failed create throws here, which the refusal test relies on.
     */
    private BarcodeManager create() throws BarcodeException {
        BarcodeManager[] created = new BarcodeManager[1];
        BarcodeManager.create(context, manager -> created[0] = manager);
        shadowOf(Looper.getMainLooper()).idle();
        return created[0];
    }

    /** A new BarcodeScanner (a new owner id) for the first scanner of a 2D service. */
    private BarcodeScanner scanner() throws BarcodeException {
        // Installing only on the first call keeps every scanner() of a test on the same service
        // and device, each through a new manager.
        if (service == null) {
            service = DeviceServices.installBarcodeManagerService(2);
        }
        return create().getBarcodeScanners().get(0);
    }

    /**
     * Runs the call, requires a BarcodeException and returns its error code.
     */
    private static ErrorCode errorOf(ThrowingRunnable call) {
        return assertThrows(BarcodeException.class, call).getErrorCode();
    }

    @Test
    public void createHandsTheManagerOnceBoundAndDestroyUnbinds() throws Exception {
        // The arguments list scanner types: 1, 2 and 3 give TYPE_1D, TYPE_2D and TYPE_2D_LONG, as
        // the listing test checks.
        service = DeviceServices.installBarcodeManagerService(1);
        BarcodeManager manager = create();
        assertEquals(1, manager.getBarcodeScanners().size());

        // Destroy unbinds the single connection and leaves the manager with no scanners.
        manager.destroy();
        assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());
        assertTrue(manager.getBarcodeScanners().isEmpty());
    }

    @Test
    public void createRefusesAMissingOrOldService() {
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, errorOf(this::create));
        // 999900 is the installed version code, and the expected message shows how it and the
        // required minimum are reported.
        DeviceServices.installPackage("com.mellerix.barcodemanagerservice", 999900);
        BarcodeException e = assertThrows(BarcodeException.class, this::create);
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD, e.getErrorCode());
        assertEquals("BarcodeManagerService(0.99.99) is too old. 1.00.00 or newer is required.", e.getMessage());
    }

    @Test
    public void getBarcodeScannersListsUniqueIdsAndTypes() throws Exception {
        service = DeviceServices.installBarcodeManagerService(1, 2, 3);
        List<BarcodeScanner> scanners = create().getBarcodeScanners();
        assertEquals(3, scanners.size());
        assertEquals(1, scanners.get(0).getUniqueId());
        assertEquals(3, scanners.get(2).getUniqueId());
        assertEquals(BarcodeScannerType.TYPE_1D, scanners.get(0).getInfo().getType());
        assertEquals(BarcodeScannerType.TYPE_2D, scanners.get(1).getInfo().getType());
        assertEquals(BarcodeScannerType.TYPE_2D_LONG, scanners.get(2).getInfo().getType());
    }

    @Test
    public void getBarcodeScannersRefusesAnOldSdkAndUnknownScanners() throws Exception {
        // Type 7 is not one of the three known types, so listing fails with SERVICE_HAS_STOPPED.
        service = DeviceServices.installBarcodeManagerService(7);
        BarcodeManager manager = create();
        assertEquals(ErrorCode.SERVICE_HAS_STOPPED, errorOf(manager::getBarcodeScanners));
        // Once the service requires a newer SDK, that error is reported instead of the
        // unknown-scanner one, and the message gives both the SDK's value and the required one.
        service.setSupportedSdkVersion(1000900);
        BarcodeException e = assertThrows(BarcodeException.class, manager::getBarcodeScanners);
        assertEquals(ErrorCode.SDK_VERSION_TOO_OLD, e.getErrorCode());
        assertEquals("BHTSDK(1000800) is too old. 1000900 or newer is required.", e.getMessage());
    }

    @Test
    public void getVersionReadsTheScannerOnceClaimedThenTheCache() throws Exception {
        BarcodeScanner owner = scanner();
        BarcodeScanner other = scanner();
        // No instance has read the version yet, so the unclaimed instance's read from the cache
        // fails with FILE_IO.
        BarcodeException e = assertThrows(BarcodeException.class, () -> other.getInfo().getVersion());
        assertEquals(ErrorCode.FILE_IO, e.getErrorCode());
        assertTrue(e.getMessage().startsWith("The version of barcode scanner may be not cached."));
        // getVersion(false) goes to the scanner and needs the claim.
        assertEquals(ErrorCode.SCANNER_NOT_CLAIMED, errorOf(() -> owner.getInfo().getVersion(false)));

        owner.claim();
        assertEquals("1.02.03", owner.getInfo().getVersion(false));
        // The other instance, still unclaimed, now finds the version that the owner's read left in
        // the cache.
        assertEquals("1.02.03", other.getInfo().getVersion());
    }

    @Test
    public void settingsReachTheScannerOnClaimAndTheClaimedCharsetDecodes() throws Exception {
        BarcodeScanner scanner = scanner();
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        settings.decode.charset = SHIFT_JIS;
        settings.decode.symbologies.qrCode.model1.versionMax = 10;
        // Settings set before the claim are kept as the same object, and claim sends them to the
        // device.
        scanner.setSettings(settings);
        assertSame(settings, scanner.getSettings());
        scanner.addDataListener(data::add);

        BarcodeScannerService device = service.getScanner(0);
        // The arguments are the settings key, the strings the two getSymbology methods return, the
        // raw bytes and the private data length.
        device.putBarcode("qrCode", "QR", "]Q1", "バーコード".getBytes(SHIFT_JIS), 0);
        scanner.claim();
        // The device receives the keys of convertToMap, with the charset given by name.
        assertEquals("Shift_JIS", device.getClaimedSettings().get("decode.charset"));
        assertEquals(10, device.getClaimedSettings().get("decode.symbologies.qrCode.model1.versionMax"));

        // A charset set after the claim waits for the next claim.
        BarcodeScannerSettings later = new BarcodeScannerSettings();
        later.decode.charset = StandardCharsets.UTF_16LE;
        scanner.setSettings(later);
        // The UTF-16LE settings came after the claim, so the barcode is still decoded as
        // Shift_JIS.
        scanner.pressSoftwareTrigger(true);
        assertEquals("バーコード", data.get(0).getBarcodeData().get(0).getData());
        assertEquals(SHIFT_JIS, data.get(0).getBarcodeData().get(0).getCharset());
    }

    @Test
    public void setSettingsRefusesBadSettingsAndKeepsTheOldOnes() throws Exception {
        BarcodeScanner scanner = scanner();
        BarcodeScannerSettings old = scanner.getSettings();
        BarcodeScannerSettings bad = new BarcodeScannerSettings();
        bad.decode.symbologies.microQr.versionMax = 5;
        assertThrows(IllegalArgumentException.class, () -> scanner.setSettings(bad));
        // With both faults present a NullPointerException is expected, so the null check runs
        // before checkValidity.
        bad.decode.charset = null;
        assertThrows(NullPointerException.class, () -> scanner.setSettings(bad));
        // Neither refused call replaced the settings.
        assertSame(old, scanner.getSettings());
    }

    @Test
    public void claimAndCloseFollowOwnership() throws Exception {
        BarcodeScanner first = scanner();
        BarcodeScanner second = scanner();
        // Closing needs a claim, and claiming twice from the same owner succeeds.
        assertEquals(ErrorCode.SCANNER_NOT_CLAIMED, errorOf(first::close));
        first.claim();
        first.claim();
        // A claim of the same priority takes the scanner over.
        second.claim(7);
        // Without the system uid, the requested 7 is recorded as 0, equal to first's priority, so
        // second takes the scanner over.
        assertEquals(0, service.getScanner(0).getClaimedSettings().get("claim.priority"));
        // first has lost the scanner; after second closes, nobody holds it, so a second close
        // fails.
        assertEquals(ErrorCode.ANOTHER_SCANNER_CLAIMED, errorOf(first::close));
        second.close();
        assertEquals(ErrorCode.SCANNER_NOT_CLAIMED, errorOf(second::close));
    }

    @Test
    public void aSystemAppsHigherPriorityHoldsTheScanner() throws Exception {
        // With the system uid the requested priorities are kept: 5 holds against 1 but not against
        // another 5.
        ShadowProcess.setUid(Process.SYSTEM_UID);
        BarcodeScanner first = scanner();
        BarcodeScanner second = scanner();
        first.claim(5);
        assertEquals(ErrorCode.SCANNER_LOW_PRIORITY, errorOf(() -> second.claim(1)));
        second.claim(5);
    }

    @Test
    public void triggerDeliversTheEnabledBarcodesToTheOwnersListeners() throws Exception {
        BarcodeScanner scanner = scanner();
        BarcodeScanner other = scanner();
        assertEquals(ErrorCode.SCANNER_NOT_CLAIMED, errorOf(() -> scanner.pressSoftwareTrigger(true)));
        // Keeping the reference lets removeDataListener get the same object that was added.
        BarcodeScanner.BarcodeDataListener listener = data::add;
        scanner.addDataListener(listener);
        // other's listener also appends to data, yet only one event arrives below, so only the
        // owner's listeners hear.
        other.addDataListener(data::add);
        scanner.claim();
        assertEquals(ErrorCode.ANOTHER_SCANNER_CLAIMED, errorOf(() -> other.pressSoftwareTrigger(true)));

        BarcodeScannerService device = service.getScanner(0);
        // code128 is off in the default settings, so its barcode is left out; the QR Code and
        // Micro QR barcodes come back in the order queued.
        device.putBarcode("code128", "CODE128", "]C0", "OFF".getBytes(StandardCharsets.US_ASCII), 0);
        device.putBarcode("qrCode", "QR", "]Q1", "ABC123".getBytes(StandardCharsets.US_ASCII), 2);
        device.putBarcode("microQr", "MICRO_QR", "]Q1", "X".getBytes(StandardCharsets.US_ASCII), 0);
        scanner.pressSoftwareTrigger(true);
        assertEquals(1, data.size());
        List<BarcodeData> barcodes = data.get(0).getBarcodeData();
        assertEquals(2, barcodes.size());
        BarcodeData qr = barcodes.get(0);
        assertEquals("ABC123", qr.getData());
        assertArrayEquals("ABC123".getBytes(StandardCharsets.US_ASCII), qr.getRawData());
        assertEquals("QR", qr.getSymbologyDenso());
        assertEquals("]Q1", qr.getSymbologyAim());
        assertEquals(2, qr.getPrivateDataLength());
        assertEquals("MICRO_QR", barcodes.get(1).getSymbologyDenso());

        scanner.removeDataListener(listener);
        // This barcode is queued, but no listener is left to record it, so data stays at one
        // event.
        device.putBarcode("qrCode", "QR", "]Q1", "DEF".getBytes(StandardCharsets.US_ASCII), 0);
        scanner.pressSoftwareTrigger(true);
        assertEquals(1, data.size());
    }

    @Test
    public void statusListenersHearClaimAndClose() throws Exception {
        BarcodeScanner owner = scanner();
        BarcodeScanner watcher = scanner();
        ScannerStatusChangedEvent[] last = new ScannerStatusChangedEvent[1];
        BarcodeScanner.ScannerStatusListener listener = event -> last[0] = event;
        // A listener on another instance hears the owner's claim and close, with the owner's id
        // and priority 0.
        watcher.addStatusListener(listener);
        owner.claim();
        assertEquals(ScannerStatus.CLAIMED, last[0].getStatus());
        assertEquals(owner.getUniqueId(), last[0].getOwnerId());
        assertEquals(0, last[0].getPriority());
        owner.close();
        assertEquals(ScannerStatus.CLOSED, last[0].getStatus());

        watcher.removeStatusListener(listener);
        last[0] = null;
        owner.claim();
        // After removal, the claim is no longer reported to it.
        assertNull(last[0]);
    }

    @Test
    public void aListenerThatRemovesItselfLeavesTheOthersHearing() throws Exception {
        BarcodeScanner scanner = scanner();
        BarcodeScanner.BarcodeDataListener[] once = new BarcodeScanner.BarcodeDataListener[1];
        // Each of these listeners removes itself while its event is being delivered, and the
        // listener added after it must still hear the same event. Checked exceptions are wrapped
        // because the listener cannot throw them.
        once[0] = event -> {
            try {
                scanner.removeDataListener(once[0]);
            } catch (BarcodeException e) {
                throw new AssertionError(e);
            }
        };
        scanner.addDataListener(once[0]);
        scanner.addDataListener(data::add);
        BarcodeScanner.ScannerStatusListener[] onceStatus = new BarcodeScanner.ScannerStatusListener[1];
        onceStatus[0] = event -> {
            try {
                scanner.removeStatusListener(onceStatus[0]);
            } catch (BarcodeException e) {
                throw new AssertionError(e);
            }
        };
        scanner.addStatusListener(onceStatus[0]);
        scanner.addStatusListener(statuses::add);

        scanner.claim();
        // One claim event reached statuses even though the self-removing listener ran before it.
        assertEquals(1, statuses.size());
        service.getScanner(0).putBarcode("qrCode", "QR", "]Q1", "A".getBytes(StandardCharsets.US_ASCII), 0);
        scanner.pressSoftwareTrigger(true);
        assertEquals(1, data.size());
    }

    @Test
    public void powerOffDelayTimeIsAGlobalSetting() throws Exception {
        BarcodeScanner scanner = scanner();
        // The delay is 0 before any change; the 30 set through one manager is read through a new
        // one, so the value is shared.
        assertEquals(0, scanner.getPowerOffDelayTime());
        scanner.setPowerOffDelayTime(30);
        assertEquals(30, scanner().getPowerOffDelayTime());
        assertThrows(IllegalArgumentException.class, () -> scanner.setPowerOffDelayTime(-1));
    }

    @Test
    public void saveTraceLogIsForSystemAppsOffTheMainThread() throws Exception {
        service = DeviceServices.installBarcodeManagerService(1);
        BarcodeManager manager = create();
        File log = new File(context.getFilesDir(), "barcode-trace.log");
        // Without the system uid, the call returns without error and writes no log.
        manager.saveTraceLog();
        assertFalse(log.exists());

        ShadowProcess.setUid(Process.SYSTEM_UID);
        assertEquals(ErrorCode.ON_MAIN_THREAD, errorOf(manager::saveTraceLog));
        // The array carries an exception out of the worker thread, and join makes the check wait
        // for that thread.
        Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                manager.saveTraceLog();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        assertNull(failure[0]);
        // The log lands in the app's files directory and includes a line reading saveTraceLog.
        assertTrue(Files.readAllLines(log.toPath()).contains("saveTraceLog"));
    }

    @Test
    public void destroyClosesDeregistersAndLeavesCallsDoingNothing() throws Exception {
        BarcodeScanner scanner = scanner();
        BarcodeScanner watcher = scanner();
        scanner.addStatusListener(statuses::add);
        scanner.addDataListener(data::add);
        scanner.claim();
        watcher.addStatusListener(statuses::add);
        // Drops the claim event heard before the watcher's listener was added, so counting starts
        // at zero.
        statuses.clear();

        // Both listeners hear the close; afterwards only the watcher's is registered.
        scanner.destroy();
        assertEquals(2, statuses.size());
        assertEquals(ScannerStatus.CLOSED, statuses.get(1).getStatus());
        // The watcher's claim adds only one event, because the destroyed scanner's listener no
        // longer hears.
        watcher.claim();
        assertEquals(3, statuses.size());

        // After destroy, getInfo is null, claim and trigger return without throwing, the delay
        // reads 0 and no status event follows.
        assertNull(scanner.getInfo());
        scanner.claim();
        scanner.pressSoftwareTrigger(true);
        assertEquals(0, scanner.getPowerOffDelayTime());
        assertEquals(3, statuses.size());
    }
}
