/*
 * Wraps a Camera to send stream-quality requests, logging a statistics event with the quality and
 * the device uid before each one; while camera is null nothing is logged or sent.
 */
package com.tg.app.camera;

import com.brirolin.iot.core.data.statistics.Statistics;

public class CameraCMDHelper {
    public Camera camera;

    public CameraCMDHelper(Camera camera){
        this.camera = camera;
    }

    public void setStreamCtrlCMD(int channel, int quality){
        if(camera != null){
            Statistics.INSTANCE.create("client_media_control", "设置视频码流")
                    .ext("清晰度 " + quality)
                    .deviceId(camera.uid)
                    .enqueue();
            camera.sendStreamCtrlReq(channel, quality); //发送码流控制请求
        }
    }
}
