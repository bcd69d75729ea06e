/*
 * Builds an 8-byte control header, with the type in bytes 0 to 3 and the length in bytes 4 to 7,
 * each converted by Packet.intToByteArray_Little.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.Packet;

public class IOCtrlHeaderMsg {
    public static byte[] parseContent(int type, int length){
        byte[] bytes = new byte[8];
        byte[] typeBytes = Packet.intToByteArray_Little(type);
        byte[] bufBytes = Packet.intToByteArray_Little(length);
        System.arraycopy(typeBytes, 0, bytes, 0, 4);
        System.arraycopy(bufBytes, 0, bytes, 4, 4);
        return bytes;
    }
}
