/*
 * On any broadcast it receives, logs the action and closes the platform websocket through
 * SocketIoManager.
 */
package com.brirolin.module.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tg.appcommon.android.TGLog;

/**
 * "com.brirolin.socket.io.SOCKET_DESTROY_ACTION": tears the persistent connection down.
 */
public class SocketIoDestroyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TGLog.i(SocketConnection.TAG, "[SocketIoDestroyReceiver] " + intent.getAction());
        // Only the remote connection and messenger key 1 are dropped; the LAN connection stays
        // open.
        SocketIoManager.destroyConnection(context);
    }
}
