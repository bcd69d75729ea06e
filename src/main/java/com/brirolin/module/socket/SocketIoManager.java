package com.brirolin.module.socket;

import android.content.Context;

import com.brirolin.module.camera.webrtc.RtcIProcess;
import com.tg.appcommon.android.TGLog;

/**
 * Starts and stops the two persistent connections: the platform websocket (PersistentConnection.url())
 * and the LAN one to the device (PersistentConnection.localServerUrl()). Each connection's Messenger
 * is handed to RtcIProcess under the key RtcIProcess uses for it (1 remote, 2 local), so WebRTC
 * signalling flows between them as if through a bound service.
 */
public class SocketIoManager {
    public static final String TAG = SocketConnection.TAG;
    public static final int REMOTE_FLAGS = 1;

    public static SocketConnection connection;
    public static SocketConnection localConnection;

    /**
     * Opens the platform websocket for userId, closing the open one first; type, extra1 and extra2
     * are not read.
     */
    public static synchronized void launchService(Context context, int userId, int type, String extra1, String extra2) {
        TGLog.i(TAG, "[SocketIoManager] launchService userId = " + userId);
        if (connection != null) {
            destroyConnection(context);
        }
        connection = new SocketConnection(context.getApplicationContext());
        connection.setUserId(userId);
        attach(connection, false);
        connection.create(PersistentConnection.url());
    }

    public static synchronized void destroyConnection(Context context) {
        TGLog.i(TAG, "[SocketIoManager] destroyConnection");
        if (connection != null) {
            connection.destroy();
            connection = null;
        }
        RtcIProcess.getInstance().messengers.remove(REMOTE_FLAGS);
    }

    public static void launchLocalServiceByIp(Context context, String ip) {
        PersistentConnection.setLocalDeviceIp(ip);
        launchLocalService(context);
    }

    public static synchronized void launchLocalService(Context context) {
        TGLog.i(TAG, "[SocketIoManager] launchLocalService");
        if (localConnection != null) {
            destroyLocalService(context);
        }
        localConnection = new SocketConnection(context.getApplicationContext());
        attach(localConnection, true);
        localConnection.create(PersistentConnection.localServerUrl());
    }

    public static synchronized void destroyLocalService(Context context) {
        TGLog.i(TAG, "[SocketIoManager] destroyLocalService");
        if (localConnection != null) {
            localConnection.destroy();
            localConnection = null;
        }
        RtcIProcess.getInstance().messengers.remove(RtcIProcess.BIND_LOCAL_FLAGS);
    }

    /**
     * Puts the connection's messenger in RtcIProcess.messengers (key 2 local, 1 remote) and gives the
     * connection RtcIProcess's reply messenger for that side.
     */
    public static void attach(SocketConnection socketConnection, boolean isLocal) {
        RtcIProcess rtcIProcess = RtcIProcess.getInstance();
        rtcIProcess.messengers.put(isLocal ? RtcIProcess.BIND_LOCAL_FLAGS : REMOTE_FLAGS, socketConnection.getMessenger());
        socketConnection.clientMessenger = isLocal ? rtcIProcess.mLocalReplyMessenger : rtcIProcess.mReplyMessenger;
    }
}
