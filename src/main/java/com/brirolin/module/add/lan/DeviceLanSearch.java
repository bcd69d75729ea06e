/*
 * Searches the LAN over UDP and reports the serial numbers of newly seen devices. The constructor
 * binds a UDPLanSocket to client port 7997. Its listener adds each new sn with state 0 to
 * deviceList and posts onRefresh on the main thread. start clears the list, opens the socket,
 * sends the search and arms a timeout of searchDuration ms. If the list is still empty when the
 * timeout fires, onSearchTimeout is called and the search stops. stop cancels pending posts, sets
 * isStop so late replies are dropped, and closes the socket.
 */
package com.brirolin.module.add.lan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tg.appcommon.android.TGLog;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPLanSocket;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索局域网设备
 * <ul>
 *     <li>获取搜索到的设备列表，以设备sn作为匹配的key</li>
 *     <li>搜索设备超时处理：默认超时时间为{@link #SEARCH_DURATION}</li>
 *     <li>搜索设备超时处理：用户可以设定超时时间</li>
 * </ul>
 */
@Deprecated
public class DeviceLanSearch {

    public static final String TAG = "DeviceLanSearch";
    /**
     * Default timeout of 30 s, also used when setSearchDuration is given 0 or less.
     */
    public static final int SEARCH_DURATION = 30 * 1000;

    public Context context;
    public Callback callback;
    public final List<String> deviceList = new ArrayList<>();
    public final Handler refreshHandler = new Handler(Looper.getMainLooper());
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public TGUDPSocket udpSocket;
    /**
     * Set by stop and cleared by start; the receive listener drops replies while it is true.
     */
    public boolean isStop = false;

    public int searchDuration = SEARCH_DURATION;

    /**
     * 回调接口
     */
    public interface Callback {


        /**
         * 设备列表更新
         *
         * @param list list
         */
        void onRefresh(List<String> list);

        /**
         * 超时后仍搜索不到任何设备
         */
        void onSearchTimeout();
    }


    /**
     * 构造
     *
     * @param context  上下文环境
     * @param callback 回调
     * @return 实例
     */
    @Deprecated
    public static DeviceLanSearch create(Context context, Callback callback) {
        return new DeviceLanSearch(context, callback);
    }

    public DeviceLanSearch(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        udpSocket = new UDPLanSocket(context);
        udpSocket.setClientPort(7997);
        udpSocket.setOnReceiveUDPSocketLister(device -> {
            if (isStop) {
                TGLog.i(TAG, "[onReceive] already stop , ignore.");
                return;
            }
            // 只收录 state 为 0 的新设备
            TGLog.i(TAG, "[onReceive] device = " + device);
            // A device that replies twice triggers only one refresh, and replies whose state is
            // not 0 are never listed.
            if (!deviceList.contains(device.sn) && device.state == 0) {
                deviceList.add(device.sn);
                // The callback gets deviceList itself, which later replies and start keep
                // changing.
                refreshHandler.post(() -> callback.onRefresh(deviceList));
            }
        });
    }

    /**
     * 设置搜索时间周期
     *
     * @param duration 时间周期 单位：毫秒
     *                 当值小于等于0时读取默认时间周期
     */
    @Deprecated
    public void setSearchDuration(int duration) {
        // For example, 0 or -5 gives 30000 and 10000 stays 10000; the value is read at the next
        // start.
        this.searchDuration = duration <= 0 ? SEARCH_DURATION : duration;
    }


    /**
     * 开始搜索
     * 开始搜索后，如果超过一定时间后仍然没有找到设备，那么就回调超时的处理
     * 时间从调用函数的时候就开始算起
     */
    @Deprecated
    public void start() {
        TGLog.i(TAG, "start: ");
        isStop = false;
        deviceList.clear();
        udpSocket.startUDPSocket();
        udpSocket.startSearchDevice();
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(() -> {
            TGLog.i(TAG, "timeout ! size = " + deviceList.size());
            // If any device was found, the timeout does nothing and the search keeps running until
            // stop is called.
            if (deviceList.size() < 1) {
                callback.onSearchTimeout();
                stop();
            }
        }, searchDuration);
    }

    /**
     * 停止搜索设备
     */
    @Deprecated
    public void stop() {
        TGLog.i(TAG, "stop: ");
        refreshHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        isStop = true;
        udpSocket.stopUDPSocket();
    }


}
