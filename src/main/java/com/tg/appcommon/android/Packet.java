package com.tg.appcommon.android;

/**
 * Little-endian conversions between numbers and the bytes of the device's command frames.
 */
public class Packet {

    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    /** Reads up to four bytes; a shorter array gives the value of the bytes it holds. */
    public static int byteArrayToInt_Little(byte[] b, int from) {
        int value = 0;
        for (int i = 0; i < 4 && from + i < b.length; i++) {
            value |= (b[from + i] & 0xff) << (8 * i);
        }
        return value;
    }

    public static short byteArrayToShort_Little(byte[] b, int from) {
        return (short) ((b[from] & 0xff) | (b[from + 1] & 0xff) << 8);
    }

    /** The same two bytes read as an unsigned value. */
    public static int byteArrayToShort_Little2(byte[] b, int from) {
        return (b[from] & 0xff) | (b[from + 1] & 0xff) << 8;
    }

    public static byte byteArrayToByte_Little(byte[] b, int from) {
        return b[from];
    }

    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }
}
