package com.mellerix.standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.mellerix.barcodemanagerservice.BarcodeManagerService;
import com.mellerix.expandedsystemsettingsservice.LibraryService;
import com.mellerix.keyremap.RemapService;
import com.mellerix.sntpsettingsservice.SntpSettingService;
import com.mellerix.systemupdateservice.SystemUpdateService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Installs the stand-ins for the device's services into Robolectric, as the device has them
 * installed: the package with its versionCode in the package manager, and the binder that a bind to
 * the service's component gets.
 */
public final class DeviceServices {
    private DeviceServices() {
    }

    /** Puts a package with the versionCode into the package manager. */
    public static void installPackage(String packageName, int versionCode) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionCode = versionCode;
        packageInfo.versionName = String.format("%d.%02d.%02d", versionCode / 1000000, versionCode / 10000 % 100, versionCode / 100 % 100);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    /** Installs the package and hands the binder to binds of packageName/className. */
    public static void installService(String packageName, int versionCode, String className, IBinder binder) {
        installPackage(packageName, versionCode);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(packageName, className), binder);
    }

    /**
     * Installs a BarcodeManagerService stand-in with scanners of the given types (1:1D, 2:2D,
     * 3:2D long range) and returns it.
     */
    public static BarcodeManagerService installBarcodeManagerService(int... scannerTypes) {
        Application application = RuntimeEnvironment.getApplication();
        BarcodeManagerService service = new BarcodeManagerService(
                new File(application.getFilesDir(), "barcode-trace.log"), scannerTypes);
        installService("com.mellerix.barcodemanagerservice", 1000000,
                "com.mellerix.barcodemanagerservice.BarcodeManagerService", service);
        return service;
    }

    /** Installs an ExpandedSystemSettingsService stand-in and returns it. */
    public static LibraryService installLibraryService() {
        LibraryService service = new LibraryService(RuntimeEnvironment.getApplication().getContentResolver(), "1.00.00");
        installService("com.mellerix.expandedsystemsettingsservice", 1000000,
                "com.mellerix.expandedsystemsettingsservice.LibraryService", service);
        return service;
    }

    /** Installs a RemapService stand-in and returns it. */
    public static RemapService installRemapService() {
        RemapService service = new RemapService();
        installService("com.mellerix.keyremap", 1000000, "com.mellerix.keyremap.RemapService", service);
        return service;
    }

    /** Installs the given SntpSettingService, or a new stand-in when null, and returns it. */
    public static SntpSettingService installSntpSettingService(SntpSettingService service) {
        if (service == null) {
            service = new SntpSettingService(RuntimeEnvironment.getApplication().getContentResolver());
        }
        installService("com.mellerix.sntpsettingsservice", 1000100,
                "com.mellerix.sntpsettingsservice.SntpSettingService", service);
        return service;
    }

    /**
     * Installs the SystemUpdateService package and returns a Context whose startService hands
     * intents for the service to the stand-in, as the system would; all else goes to the
     * application.
     */
    public static Context installSystemUpdateService(SystemUpdateService service) {
        installPackage("com.mellerix.systemupdateservice", 1000900);
        ComponentName component = new ComponentName("com.mellerix.systemupdateservice",
                "com.mellerix.systemupdateservice.SystemUpdateService");
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ComponentName startService(Intent intent) {
                if (!component.equals(intent.getComponent())) {
                    return super.startService(intent);
                }
                service.onStartCommand(intent);
                return component;
            }
        };
    }
}
