/*
 * Helpers for packing and unpacking integers in byte arrays, plus a nested cursor that reads
 * fields from one byte array in sequence. The cursor's only state is mPos: each getter reads at
 * mPos through the static helpers and advances it by the field size, so fields must be read in the
 * order they appear. Byte order differs by helper: getShort and the int readers are big-endian,
 * while getUShort takes the low byte first.
 */
package com.brirolin.base.toolkit;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CustomInputStream {
    public static void putShort(byte[] b, int offset, short v) {
        // Big-endian, with the high byte at offset; for example, 0x1234 stores 0x12 then 0x34.
        b[offset + 0] = (byte) (v >> 8);
        b[offset + 1] = (byte) (v >> 0);
    }

    public static short getShort(byte[] b, int offset) {
        // The sign comes from the first byte, so the bytes 0xFF, 0xFE give -2.
        return (short) ((b[offset + 0] << 8) | (b[offset + 1] & 0xff));
    }

    public static byte[] intToByteArray(int a) {
        return new byte[] {
                (byte)((a >>> 24) & 0xff),
                (byte)((a >>> 16) & 0xff),
                (byte)((a >>> 8) & 0xff),
                (byte)((a >>> 0) & 0xff)
        };

    }
    public static int getUShort(byte[] b, int offset) {
        // The byte at offset+1 is the high byte, so 0x34, 0x12 give 0x1234; the result is always
        // between 0 and 65535.
        return (int) ((b[offset+1] & 0xff) << 8) | (b[offset+0] & 0xff);
    }

    /**
     * Reads four bytes from off as a big-endian int, and bytes past the end of b count as 0, so b
     * = {0x01, 0x02} with off 0 gives 0x01020000.
     */
    public static int byteArrayToInt(byte[] b,int off) {
        byte[] temp = new byte[4];
        for (int i = temp.length - 1, j = off +3; i >= 0; i--, j--) {
            if (j < b.length) {
                temp[i] = b[j];
            } else {
                temp[i] = 0;
            }
        }
        return ((temp[0] & 0xFF) << 24) + ((temp[1] & 0xFF) << 16) +
                ((temp[2] & 0xFF) << 8) + ((temp[3] & 0xFF) << 0);
    }
    public static int byteArrayToInt(byte[] b) {

        // Needs at least four bytes and reads only the first four, big-endian.
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }
    public static int bytesToInt(byte[] bytes) {
        int n = 0;
        // readInt needs four bytes; a shorter array raises EOFException, which is caught here, so
        // 0 is returned.
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            DataInputStream input = new DataInputStream(in);
            n = input.readInt(); //大端转换
            in.close();
            System.out.println("整数为： "+n);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return n;
    }

    public static class InputStream {
        /**
         * Index of the next byte to read. getByte, getShort and getUShort throw
         * ArrayIndexOutOfBoundsException past the end of mBa, while getInt pads missing bytes with
         * 0.
         */
        public int mPos;
        public byte[] mBa;
        public InputStream(byte[] ba)
        {
            mBa = ba;
            mPos = 0;
        }
        public byte getByte()
        {
            return mBa[mPos++];
        }
        public int getUnsignedByte()
        {
            byte v = mBa[mPos++];
            // Maps the signed byte to the range 0 to 255; for example, -1 becomes 255.
            return v >= 0 ? v : v & 0xFF;
        }
        public int getUShort()
        {
            int v = CustomInputStream.getUShort(mBa, mPos);
            mPos += 2;
            return v;
        }

        public short getShort()
        {
            short v = CustomInputStream.getShort(mBa, mPos);
            mPos += 2;
            return v;
        }

        public int getInt() {
            int v = CustomInputStream.byteArrayToInt(mBa, mPos);
            mPos += 4;
            return v;
        }

        /**
         * Decodes a fixed-length field. The bytes go to GuessEncoding, then are decoded with the
         * guessed charset and trimmed; an empty guess or an unsupported charset leaves the value
         * empty. The text is cut at the first NUL, so "ab\0cd" yields "ab", and mPos moves by len
         * whatever was decoded.
         */
        public String getString(int len)
        {
            byte[] array = new byte[len];
            System.arraycopy(mBa, mPos, array, 0, array.length);
            String coding  = StringUtils.GuessEncoding(array);
            String value = "";
            if (!TextUtils.isEmpty(coding)) {
                try {
                    value = new String(array, 0, len, coding).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            int pos = value.indexOf("\0");
            if (pos != -1) {
                value = value.substring(0, pos);
            }
            mPos+=len;
            return value;
        }

        /**
         * Advances without a bounds check, so later reads see the effect if this goes past the
         * end.
         */
        public void skip(int len)
        {
            mPos+=len;
        }
    }
}
