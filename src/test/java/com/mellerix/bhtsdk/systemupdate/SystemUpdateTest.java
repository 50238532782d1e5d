/*
 * Robolectric tests for SystemUpdate against a SystemUpdateService that DeviceServices installs,
 * returning the Context the tests pass to each call. startSystemUpdate reports completion through
 * a callback that increments completed once the main looper is idled, and getLastResult then reads
 * the recorded outcome. The tests cover a successful update, a missing package, reading a result
 * before any update, repeated and overlapping updates, and the SDK and service version checks.
 */
package com.mellerix.bhtsdk.systemupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.mellerix.bhtsdk.systemupdate.SystemUpdateException.ErrorCode;
import com.mellerix.standins.DeviceServices;
import com.mellerix.systemupdateservice.SystemUpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUpdateTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Created for each test instance, so a test can change it, for example its minimum SDK
     * version, before installing it.
     */
    private final SystemUpdateService service = new SystemUpdateService(application);
    /**
     * Counts calls of the completion callback.
     */
    private int completed;

    private static SystemUpdateException failure(ThrowingRunnable call) {
        return assertThrows(SystemUpdateException.class, call);
    }

    /**
     * Starts an update of packagePath with a new SystemUpdate each time; the two flags are true
     * and false in every use.
     */
    private void startUpdate(Context context, String packagePath) throws SystemUpdateException {
        new SystemUpdate().startSystemUpdate(context, () -> completed++, packagePath, true, false);
    }

    @Test
    public void anUpdateCompletesAndItsResultIsRead() throws Exception {
        Context context = DeviceServices.installSystemUpdateService(service);
        File updatePackage = new File(application.getFilesDir(), "update.zip");
        // The service accepts a file with these three bytes, so the result reports success with
        // error code "0".
        Files.write(updatePackage.toPath(), new byte[] {1, 2, 3});

        startUpdate(context, updatePackage.getPath());
        // Idling the main looper lets the update finish and the callback run before completed is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed);

        SystemUpdateResult result = new SystemUpdate().getLastResult(context);
        assertTrue(result.isSuccess());
        assertEquals("0", result.getErrorCode());
        // The finish time is only checked to be present.
        assertNotNull(result.getFinishTime());
    }

    @Test
    public void aMissingPackageGivesAFailedResult() throws Exception {
        Context context = DeviceServices.installSystemUpdateService(service);
        // A path to a file that was never written still completes, but its result fails with error
        // code "1".
        startUpdate(context, new File(application.getFilesDir(), "missing.zip").getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed);

        SystemUpdateResult result = new SystemUpdate().getLastResult(context);
        assertFalse(result.isSuccess());
        assertEquals("1", result.getErrorCode());
    }

    @Test
    public void getLastResultBeforeAnyUpdateFindsNoResult() {
        Context context = DeviceServices.installSystemUpdateService(service);
        // Before any update there is no result to read, so getLastResult throws
        // RESULT_FILE_NOT_FOUND.
        assertEquals(ErrorCode.RESULT_FILE_NOT_FOUND, failure(() -> new SystemUpdate().getLastResult(context)).getErrorCode());
    }

    @Test
    public void eachUpdateOfOneInstanceCompletesOnce() throws Exception {
        Context context = DeviceServices.installSystemUpdateService(service);
        SystemUpdate systemUpdate = new SystemUpdate();
        // One instance runs two updates in turn, and each must call back exactly once, so
        // completed equals the loop count after each idle. The path "/none" still completes.
        for (int update = 1; update <= 2; update++) {
            systemUpdate.startSystemUpdate(context, () -> completed++, "/none", true, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(update, completed);
        }
    }

    @Test
    public void aSecondUpdateWaitsForTheFirst() throws Exception {
        Context context = DeviceServices.installSystemUpdateService(service);
        startUpdate(context, "/none");
        // The second start comes before the looper is idled, while the first is still running. It
        // throws UPDATE_ALREADY_STARTED and is never counted, so only the first completes.
        assertEquals(ErrorCode.UPDATE_ALREADY_STARTED, failure(() -> startUpdate(context, "/none")).getErrorCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed);
    }

    @Test
    public void theServiceRefusesAnOldSdk() {
        // Raising the service's minimum above the SDK's own code, shown in the message as 1000800,
        // makes both startSystemUpdate and getLastResult refuse with SDK_VERSION_TOO_OLD.
        service.setMinimumSdkVerCode(1000900);
        Context context = DeviceServices.installSystemUpdateService(service);
        SystemUpdateException e = failure(() -> startUpdate(context, "/none"));
        assertEquals(ErrorCode.SDK_VERSION_TOO_OLD, e.getErrorCode());
        assertEquals("BHTSDK(1000800) is too old. 1000900 or newer is required.", e.getMessage());
        assertEquals(ErrorCode.SDK_VERSION_TOO_OLD, failure(() -> new SystemUpdate().getLastResult(context)).getErrorCode());
    }

    @Test
    public void aMissingOrOldServiceIsRefused() {
        // With nothing installed, the application context finds no service.
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, failure(() -> startUpdate(application, "/none")).getErrorCode());
        // As the message shows, version code 1000800 reads as 1.00.08, one step below the required
        // 1.00.09. getLastResult checks the service version too.
        DeviceServices.installPackage("com.mellerix.systemupdateservice", 1000800);
        SystemUpdateException e = failure(() -> new SystemUpdate().getLastResult(application));
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD, e.getErrorCode());
        assertEquals("SystemUpdateService(1.00.08) is too old. 1.00.09 or newer is required.", e.getMessage());
    }
}
