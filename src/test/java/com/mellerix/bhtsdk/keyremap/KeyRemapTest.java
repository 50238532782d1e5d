/*
 * Robolectric tests for KeyRemapLibrary. Before each test the remap service is installed and
 * createKeyRemap binds to it, counting callbacks in created. The tests remap the M1 key to a scan
 * code name or to a shortcut intent and read back the text getRemapKey reports. They also check
 * that disposal unbinds and leaves later calls failing.
 */
package com.mellerix.bhtsdk.keyremap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mellerix.bhtsdk.keyremap.KeyRemapLibrary.KeyCode;
import com.mellerix.bhtsdk.keyremap.KeyRemapLibrary.ScanCode;
import com.mellerix.standins.DeviceServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyRemapTest {
    /**
     * The integer value of M1, used as the key in most calls below.
     */
    private static final int M1 = KeyCode.KEY_CODE_M1.getValue();

    private final Application context = RuntimeEnvironment.getApplication();
    private final KeyRemapLibrary library = new KeyRemapLibrary();
    /**
     * Incremented by the createKeyRemap callback; it stays 0 if the binding never completes.
     */
    private int created;

    @Before
    public void createKeyRemap() {
        DeviceServices.installRemapService();
        library.createKeyRemap(context, () -> created++);
        // Idling the main looper delivers the service connection, so the callback has run before
        // any test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createKeyRemapCallsBackAndDisposeUnbinds() {
        assertEquals(1, created);
        library.disposeKeyRemap();
        assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());
        // After disposal, setRemapKey answers false and getRemapKey answers an empty string
        // instead of a key name.
        assertFalse(library.setRemapKey(M1, "A"));
        assertEquals("", library.getRemapKey(M1));
    }

    @Test
    public void setRemapKeyRemapsAndNoneClears() {
        // An unmapped key reads as NONE. Mapping M1 must leave GT unchanged, and mapping M1 to
        // SCAN_CODE_NONE's string restores NONE.
        assertEquals("NONE", library.getRemapKey(M1));
        assertTrue(library.setRemapKey(M1, ScanCode.SCAN_CODE_F1.getString()));
        assertEquals("F1", library.getRemapKey(M1));
        assertEquals("NONE", library.getRemapKey(KeyCode.KEY_CODE_GT.getValue()));
        assertTrue(library.setRemapKey(M1, ScanCode.SCAN_CODE_NONE.getString()));
        assertEquals("NONE", library.getRemapKey(M1));
    }

    @Test
    public void unknownKeysNamesAndEmptyShortcutsAreRefused() {
        // 283 and 292 are refused as key codes, and a lowercase name is refused, so names are
        // case-sensitive; an empty shortcut is refused too. An unknown key reads back as an empty
        // string while M1 still reads NONE, so none of the refused calls wrote anything.
        assertFalse(library.setRemapKey(283, "A"));
        assertFalse(library.setRemapKey(M1, "a"));
        assertFalse(library.setRemapShortcut(292, "intent:#Intent;TITLE=X;end"));
        assertFalse(library.setRemapShortcut(M1, ""));
        assertEquals("", library.getRemapKey(283));
        assertEquals("NONE", library.getRemapKey(M1));
    }

    @Test
    public void aShortcutShowsItsTitle() {
        // The TITLE extra is shown URL-decoded after "Shortcut - ", so My%20App becomes My App.
        assertTrue(library.setRemapShortcut(M1, "intent:#Intent;component=com.example/.Main;TITLE=My%20App;end"));
        assertEquals("Shortcut - My App", library.getRemapKey(M1));
        // Without a title, or without the ';' that ends it, only the status is shown.
        library.setRemapShortcut(M1, "intent:#Intent;component=com.example/.Main;end");
        assertEquals("Shortcut", library.getRemapKey(M1));
        library.setRemapShortcut(M1, "intent:#Intent;TITLE=Open");
        assertEquals("Shortcut", library.getRemapKey(M1));
    }
}
