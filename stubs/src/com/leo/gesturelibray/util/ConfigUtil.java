// Replacement for the gesture-lock library (com.leo.gesturelibray), written from the app's callers: the
// SharedPreferences file in which CustomLockView keeps patterns under the key it is given.
package com.leo.gesturelibray.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigUtil {
    private static final ConfigUtil INSTANCE = new ConfigUtil();
    private static SharedPreferences sp;

    private ConfigUtil() {
    }

    /** Opens the file of the given context's application; the static calls use the last one opened. */
    public static ConfigUtil getInstance(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("gesture_lock", Context.MODE_PRIVATE);
        return INSTANCE;
    }

    /** "" when nothing is kept under the key. */
    public static String getString(String key) {
        return key == null ? "" : sp.getString(key, "");
    }

    /** Stores a value, or removes the key when the value is null. */
    public static void putString(String key, String value) {
        if (key != null) {
            SharedPreferences.Editor e = sp.edit();
            (value == null ? e.remove(key) : e.putString(key, value)).apply();
        }
    }
}
