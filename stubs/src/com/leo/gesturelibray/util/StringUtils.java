// Replacement for the gesture-lock library (com.leo.gesturelibray), written from the app's callers.
package com.leo.gesturelibray.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
