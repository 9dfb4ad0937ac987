package com.example.administrator.ljl;

class StrToByteArray {
    public static byte[] strToByteArray(String str) {

        byte[] srtbyte = str.getBytes();

        return srtbyte;
    }
}
