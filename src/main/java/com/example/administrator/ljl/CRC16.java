/*
 * Computes the checksum bit by bit, with no lookup table.
 */
package com.example.administrator.ljl;

/**
 * CRC-16/X-25 (CRC-ITU): reflected polynomial 0x8408, start 0xFFFF, result inverted. Used on the
 * 0x78 0x78 frames from the length byte through the serial number; the result is sent high byte
 * first. It reproduces the CRCs of the fixed Bluetooth frames in Bluetooth.java.
 */
public class CRC16 {
    public static int calcCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // The & 0xFF keeps a negative byte from sign-extending: byte 0x80 adds 0x80 to the
            // register, not 0xFFFFFF80.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return ~crc & 0xFFFF;
    }
}
