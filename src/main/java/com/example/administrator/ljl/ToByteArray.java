/*
 * Parses each pair of characters as one base-16 byte, so values above 7f wrap to negative Java
 * bytes, e.g. "ff" gives -1. A non-hex character throws NumberFormatException.
 */
package com.example.administrator.ljl;

/**
 * Digit (hex) string to bytes, two characters a byte: "00001234" gives 00 00 12 34. A string of odd
 * length is read as if it had a leading "0" (a 15-digit IMEI gives 8 bytes).
 */
public class ToByteArray {
    public static byte[] toByteArray(String s) {
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
