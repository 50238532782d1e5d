/*
 * Runs as a JUnit test under Robolectric. It installs a barcode manager service and obtains a
 * BarcodeManager through an asynchronous create callback. It then configures and claims the first
 * scanner, queues one QR barcode per text on the service side, and pulls the software trigger so
 * that the status and data events reaching the listeners are printed. Teardown closes and destroys
 * the scanner before destroying the manager.
 */
package com.mellerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellerix.barcodemanagerservice.BarcodeManagerService;
import com.mellerix.bhtsdk.barcode.BarcodeDataReceivedEvent;
import com.mellerix.bhtsdk.barcode.BarcodeManager;
import com.mellerix.bhtsdk.barcode.BarcodeScanner;
import com.mellerix.bhtsdk.barcode.BarcodeScannerSettings;
import com.mellerix.standins.DeviceServices;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: scans the barcodes given in the system property "barcodes" (comma-separated) as QR
 * codes with the first scanner of the BarcodeManagerService stand-in, decoded in Shift_JIS, and
 * prints each event. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeExample {
    @Test
    public void scan() throws Exception {
        BarcodeManagerService service = DeviceServices.installBarcodeManagerService(2);
        BarcodeManager[] created = new BarcodeManager[1];
        BarcodeManager.create(RuntimeEnvironment.getApplication(), manager -> created[0] = manager);
        // Runs the tasks queued on the main looper so the create callback can fill created[0]; if
        // it has not run by then, manager is null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        BarcodeManager manager = created[0];

        BarcodeScanner scanner = manager.getBarcodeScanners().get(0);
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        settings.decode.charset = Charset.forName("Shift_JIS");
        scanner.setSettings(settings);
        scanner.addStatusListener(event -> System.out.println("status " + event.getStatus()
                + ", owner " + event.getOwnerId() + ", priority " + event.getPriority()));
        scanner.addDataListener(event -> {
            for (BarcodeDataReceivedEvent.BarcodeData data : event.getBarcodeData()) {
                System.out.println("barcode " + data.getData() + " (" + data.getSymbologyDenso() + ", "
                        + data.getSymbologyAim() + ", " + data.getCharset() + ")");
            }
        });
        scanner.claim();

        // Without the property, the default yields two barcodes, "BHT-001" and "バーコード".
        for (String text : System.getProperty("barcodes", "BHT-001,バーコード").split(",")) {
            // Each text is encoded with the charset set above, so the scanner's Shift_JIS decoding
            // gives back the original string.
            service.getScanner(0).putBarcode("qrCode", "QR", "]Q1", text.getBytes(settings.decode.charset), 0);
        }
        scanner.pressSoftwareTrigger(true);
        scanner.pressSoftwareTrigger(false);

        scanner.close();
        scanner.destroy();
        manager.destroy();
    }
}
