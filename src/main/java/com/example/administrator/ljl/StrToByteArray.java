/*
 * Converts a string to bytes using the platform's default charset.
 */
package com.example.administrator.ljl;

class StrToByteArray {
    public static byte[] strToByteArray(String str) {

        return str.getBytes();
    }
}
