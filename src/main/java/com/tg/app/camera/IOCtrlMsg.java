/*
 * Pairs a control command number with its payload; the size is read from the payload once at
 * construction, so a null buffer throws there.
 */
package com.tg.app.camera;

import java.io.Serializable;

//会话传输消息
public class IOCtrlMsg implements Serializable {
    public int ioType; //iotype 控制命令编号
    public int ioCtrlBufSize; //协议缓存buffer的长度
    public byte[] ioCtrlBuf;

    public static int MSG_TYPE_BINARY = 0;

    public IOCtrlMsg(int ioType, byte[] ioCtrlBuf){
        this.ioType = ioType;
        this.ioCtrlBuf = ioCtrlBuf;
        this.ioCtrlBufSize = ioCtrlBuf.length;
    }
}
