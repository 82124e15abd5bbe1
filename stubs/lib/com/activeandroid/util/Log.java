/*
 * Stand-in for ActiveAndroid's util.Log (the ORM library is not served): writes to android.util.Log
 * under the library's tag.
 */
package com.activeandroid.util;

public final class Log {
    private static final String TAG = "ActiveAndroid";

    private Log() {
    }

    public static int e(String msg) {
        return android.util.Log.e(TAG, msg);
    }
}
