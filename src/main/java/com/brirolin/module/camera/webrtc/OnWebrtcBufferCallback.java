/*
 * chn tells which channel a frame came from; command data carries no channel.
 */
package com.brirolin.module.camera.webrtc;

/**
 * DataChannel 收到的数据：0 通道为命令，其余为音视频帧
 */
public interface OnWebrtcBufferCallback {

    void onRevCmdData(byte[] data);

    void OnRevAVFrame(int chn, byte[] data);
}
