/*
 * Parses a fixed-layout frame info buffer into public fields. Bytes 0 to 2 give the codec, subtype
 * and frame type, byte 4 gives a record flag, and bytes 5 to 7 give a 24-bit sequence number with
 * byte 5 lowest. Offsets 8 and 12 give the received size and the timestamp.
 */
package com.tg.app.camera;

import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;

public class AVFrameHeader {
    public String TAG = "AVFrameHeader";
    public int nCodecId;
    public int subType;
    public int frameType;
    public byte recordEnable;

    public int seqno;//bit24 当前帧的序号
    public int recvSize;//接收长度
    public int timestamp;//时间戳

    public AVFrameHeader(byte[] frmInfoBuf)
    {
        nCodecId = frmInfoBuf[0] & 255;
        subType = frmInfoBuf[1] & 255;
        frameType = frmInfoBuf[2] & 255;
        recordEnable = frmInfoBuf[4];

        // A raw flag of 0 is stored as 1 and a raw 1 as 2, while any other value is kept as read.
        if(recordEnable == 0) {
            recordEnable = 1;
        } else if(recordEnable == 1) {
            recordEnable = 2;
        }
        TGLog.d(TAG, "receiveIOCtrlData enable ==  " + recordEnable);
        int seq1,seq2,seq3;
        seq1 = frmInfoBuf[5] & 255;
        seq2 = (frmInfoBuf[6] & 255) << 8;
        // Example: bytes 0x01, 0x02, 0x03 give 0x01 | 0x0200 | 0x030000 = 0x030201.
        seq3 = (frmInfoBuf[7] & 255) << 16;
        seqno = seq1 | seq2 | seq3;

        recvSize = Packet.byteArrayToInt_Little(frmInfoBuf, 8);
        timestamp = Packet.byteArrayToInt_Little(frmInfoBuf, 12);
    }
}
