/*
 * Setting checks that throw IllegalArgumentException naming the offending field and value, plus a
 * test of whether the process runs as the Android system user.
 */
package com.mellerix.bhtsdk.barcode;

import android.os.Process;

class Utils
{
    static void checkValidRange(int value, int min, int max, String valueName)
    {
        // Both bounds are inclusive: with min 1 and max 2, 1 and 2 pass while 0 or 3 throw.
        if (value < min || value > max)
        {
            throw new IllegalArgumentException(valueName + "(" + value + ")" + " must be " +
                    min + " to " + max + ".");
        }
    }

    static void checkValidStringFormat(String value, String regex, String valueName, String expectedFriendly)
    {
        // matches must cover the whole string, so the pattern "[NS]" rejects "NS".
        if (!value.matches(regex))
        {
            throw new IllegalArgumentException(valueName + "(" + value + ") must be \"" + expectedFriendly + "\".");
        }
    }

    static boolean isSystemApp()
    {
        int uid = Process.myUid();
        return uid == Process.SYSTEM_UID;
    }
}
