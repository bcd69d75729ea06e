/*
 * Finds devices on the local network by broadcasting a text search request over UDP and turning
 * the text replies into UDPDevice objects for a listener. receiveMessage reads through client and
 * receivePacket, which only subclasses can create in startUDPSocket, so both must exist before
 * startSocketThread runs the receive loop on its own thread and starts a one-second heartbeat that
 * repeats the search after ten silent seconds. Sends run on a thread pool. A send failing with
 * ENETUNREACH requests a Wi-Fi network, binds the process to it and restarts the socket.
 * stopUDPSocket closes the socket, which ends the loop, and cancels the heartbeat.
 */
package com.tg.network.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.appbase.custom.base.UDPDevice;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class TGUDPSocket {

    public static final String TAG = "TGUDPSocket";
    public static final int AP_CLIENT_PORT = 7997;
    public static final int DEFAULT_CLIENT_PORT = 7998;
    /**
     * Destination port for every broadcast; switch between AP_CLIENT_PORT and DEFAULT_CLIENT_PORT
     * with setClientPort before sending.
     */
    protected int clientPort = 7998;

    protected static final String search = "SEARCH * CTP/1.0\r\n\r\n";
    protected DatagramSocket client;
    protected DatagramPacket receivePacket;
    protected Thread clientThread;
    protected HeartbeatTimer timer;

    protected static final int BUFFER_LENGTH = 1024;
    protected final byte[] receiveByte = new byte[BUFFER_LENGTH];
    protected boolean isThreadRunning = false;

    /**
     * Two minutes of silence counts as the peer going offline; the ten-second duration is both the
     * resend threshold and the minimum gap between network-unreachable restarts.
     */
    protected static final long TIME_OUT = 2 * 60 * 1000l;
    protected static final long HEARTBEAT_MESSAGE_DURATION = 10 * 1000l;
    /**
     * Refreshed each time a receive returns; the heartbeat measures silence from this value.
     */
    protected long lastReceiveTime = System.currentTimeMillis();

    protected Context mContext;
    protected OnReceiveUDPSocketLister onReceiveUDPSocketLister;

    /**
     * Static, so all instances share at most one pending Wi-Fi request.
     */
    private static volatile ConnectivityManager.NetworkCallback sWifiCallback;
    private long lastUnreachableRestartTime = 0;

    /**
     * Synchronized because send failures arrive on pool threads at once; only the first within ten
     * seconds wins. Example: failures at 0 s and 4 s give true then false, and one at 11 s gives
     * true again.
     */
    private synchronized boolean claimUnreachableRestart() {
        long now = System.currentTimeMillis();
        if (now - lastUnreachableRestartTime < HEARTBEAT_MESSAGE_DURATION) {
            return false;
        }
        lastUnreachableRestartTime = now;
        return true;
    }

    public void setOnReceiveUDPSocketLister(OnReceiveUDPSocketLister onReceiveUDPSocketLister) {
        this.onReceiveUDPSocketLister = onReceiveUDPSocketLister;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public void startSearchDevice() {
        sendMessage(search);
    }

    /**
     * Interrupting does not unblock a pending DatagramSocket.receive; closing client does. The
     * exception that follows calls this method again from receiveMessage (unless a restart has
     * replaced the socket meanwhile), so each step here must tolerate repeat calls.
     */
    public void stopUDPSocket() {
        TGLog.i(TAG, "[stopUDPSocket] ");
        // Clearing the flag first makes the loop stop, not retry, when closing the socket makes
        // the pending receive throw.
        isThreadRunning = false;
        receivePacket = null;
        if (clientThread != null) {
            clientThread.interrupt();
        }

        closeClient();
        exitTimer();
    }

    /**
     * Asks the system for a Wi-Fi network and, once one is available, binds the whole process to
     * it so later sockets route over Wi-Fi. A SecurityException from the request is only logged.
     */
    public static void setCameraUseWifiData(Context context) {
        TGLog.i(TAG, "[setCameraUseWifiData] ");
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        try{
            // A request still pending from an earlier call is withdrawn first.
            if (sWifiCallback != null) {
                try {
                    cm.unregisterNetworkCallback(sWifiCallback);
                } catch (IllegalArgumentException ignored) {
                }
                sWifiCallback = null;
            }
            final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    TGLog.i(TAG, "[setCameraUseWifiData][onAvailable] ");
                    // A callback that a later call has replaced ignores its network, so only the
                    // newest request can bind the process.
                    if (sWifiCallback != this) {
                        return;
                    }
                    sWifiCallback = null;
                    cm.unregisterNetworkCallback(this);
                    // bindProcessToNetwork exists from API 23; older releases use the static
                    // setProcessDefaultNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cm.bindProcessToNetwork(network);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }
            };
            sWifiCallback = callback;
            cm.requestNetwork(request, callback);
        }catch (SecurityException ex){
            TGLog.i(TAG, "[setCameraUseWifiData] error = " + ex);
        }

    }

    public void sendMessage(final String message) {
        TGThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DatagramPacket sendPacket = null;
                try {
                    // The length comes from the string, which equals the byte count for
                    // single-byte text such as the search request.
                    sendPacket = new DatagramPacket(message.getBytes(), message.length(), getBroadcastAddress(), clientPort);
                    // With no socket open nothing is sent, yet the send is still logged.
                    if (client != null)
                        client.send(sendPacket);
                    TGLog.i(TAG, "发送请求 message = " + message);
                    TGLog.i(TAG, "发送请求 clientPort = " + clientPort);
                } catch (IOException e) {
                    TGLog.i(TAG, "发送请求 e = " + e);
                    // Check for Network unreachable error
                    if (e.getMessage() != null && e.getMessage().contains("ENETUNREACH") && mContext != null
                            && claimUnreachableRestart()) {
                        TGLog.i(TAG, "[sendMessage] Network is unreachable, calling setCameraUseWifiData...");
                        setCameraUseWifiData(mContext);
                        // Stop and restart UDP socket, then search again
                        stopUDPSocket();
                        startUDPSocket();
                        startSearchDevice();
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Starts the receive thread and the heartbeat together; client and receivePacket must already
     * be set.
     */
    public void startSocketThread() {
        TGLog.i(TAG, "[startSocketThread] ");
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TGLog.i(TAG, "[startSocketThread] clientThread is running...");
                receiveMessage();
                TGLog.i(TAG, "[startSocketThread] clientThread is stop");
            }
        });
        // Set before the thread starts so the loop condition is already true on its first check.
        isThreadRunning = true;
        clientThread.start();
        startHeartbeatTimer();
    }

    /**
     * Ticks every second after one second. Example: 15 s since the last packet resends the search;
     * 130 s logs the peer as offline and resets lastReceiveTime, so resends pause for another ten
     * seconds.
     */
    public final void startHeartbeatTimer() {
        timer = new HeartbeatTimer();
        timer.setOnScheduleListener(new HeartbeatTimer.OnScheduleListener() {
            @Override
            public void onSchedule() {
                TGLog.d(TAG, "timer is onSchedule...");
                long intervalTime = System.currentTimeMillis() - lastReceiveTime;
                TGLog.d(TAG, "duration:" + intervalTime);
                if (intervalTime > TIME_OUT) {
                    TGLog.d(TAG, "超时，对方已经下线");
                    lastReceiveTime = System.currentTimeMillis();
                } else if (intervalTime > HEARTBEAT_MESSAGE_DURATION) {
                    sendMessage(TGUDPSocket.search);
                }
            }
        });
        timer.startTimer(1000L, 1000L);
    }

    public abstract void startUDPSocket();

    public abstract InetAddress getBroadcastAddress() throws IOException;

    public void receiveMessage() {
        // Captured once so the catch block can tell whether a restart replaced the socket.
        final DatagramSocket socket = client;

        while (isThreadRunning) {
            try {

                //1.接收服务器端的响应，阻塞
                if(client!=null&&!client.isClosed())
                    client.receive(receivePacket);
                // Any returned datagram counts as activity, even one that is not a reply, keeping
                // the heartbeat quiet.
                lastReceiveTime = System.currentTimeMillis();
                if (receivePacket == null || receivePacket.getLength() == 0)
                    continue;
                String strReceive = new String(receivePacket.getData(), 0, receivePacket.getLength());
                //2.获取服务器响应的数据
                TGLog.i(TAG, "receiveMessage" + " = " + strReceive);
                // A reply is a header line followed by "\r\n"-separated lines of a flag and a
                // value. Matching uses contains in this order, so a line holding "-sn" anywhere is
                // treated as the serial.
                if (strReceive.contains("REPLY * CTP/1.0")) {
                    strReceive = strReceive.replace("REPLY * CTP/1.0\r\n", "");
                    String[] data = strReceive.split("\r\n");
                    Log.d(TAG, strReceive);

                    UDPDevice UDPDevice = new UDPDevice();
                    for (String temp : data) {
                        if (temp.contains("-sn")) {
                            temp = temp.replace("-sn", "");
                            temp = temp.trim();
                            // A serial must be exactly 12 characters; otherwise parsing stops at
                            // this line, and without a serial the device is never delivered.
                            if (!TextUtils.isEmpty(temp) && temp.length() == 12)
                                UDPDevice.sn = temp;
                            else
                                break;
                        } else if (temp.contains("-state")) {
                            // The state is hex, e.g. "-state 0x1A" gives 26. Non-hex text is only
                            // logged and leaves the state unset.
                            temp = temp.replace("-state", "").replace("0x", "").trim();
                            if (!TextUtils.isEmpty(temp)) {
                                try {
                                    UDPDevice.state = Integer.parseInt(temp, 16);
                                } catch (NumberFormatException e) {
                                    TGLog.e(TAG, "invalid state: " + temp);
                                }
                            }
                        } else if (temp.contains("-ip")) {
                            temp = temp.replace("-ip", "").trim();
                            if (!TextUtils.isEmpty(temp))
                                UDPDevice.ip = temp;
                        } else if (temp.contains("-p2pid")) {
                            temp = temp.replace("-p2pid", "").trim();
                            if (!TextUtils.isEmpty(temp)){
                                int pos = temp.indexOf(",");
                                // Keeps only the text before the first comma, e.g. "AB12,xyz"
                                // gives "AB12"; a comma at position 0 leaves the value whole.
                                if (pos > 0)
                                    temp = temp.substring(0,pos);
                                UDPDevice.p2pid = temp;
                            }
                        } else if (temp.contains("-setwifi")) {
                            temp = temp.replace("-setwifi", "").trim();
                            if (!TextUtils.isEmpty(temp))
                                UDPDevice.setwifi = temp;
                        }
                    }
                    TGLog.i(TAG, "[receiveMessage] device = " + UDPDevice);
                    // Only replies with a serial reach the listener, which runs on this receive
                    // thread.
                    if (!TextUtils.isEmpty(UDPDevice.sn) && onReceiveUDPSocketLister != null)
                        onReceiveUDPSocketLister.onReceive(UDPDevice);
                }
                // receive shrinks the packet length to the last datagram, so without this reset
                // later, longer datagrams would be cut short.
                if (receivePacket != null)
                    receivePacket.setLength(BUFFER_LENGTH);
            } catch (Exception e) {
                //1.接收错误释放udp socket
                //接收唤起信息错误，udp socket 需要断开释放。
                TGLog.e(TAG, "UDP数据包接收失败！线程停止 " + e);

                //sockete exit;
                // Only while client is still this thread's socket: after a stop and an immediate
                // restart (a repeated search), stopping here would close the new one.
                if (socket == client) {
                    stopUDPSocket();
                }
                e.printStackTrace();
                // Any failure ends this thread; a new one comes only from another
                // startSocketThread call.
                return;
            }
        }
        // Reached only when isThreadRunning was found false at the loop check.
        TGLog.e(TAG, "UDP数据包接收失败！线程停止");
    }

    /**
     * Cancels only the most recent heartbeat, the one held in timer.
     */
    public final void exitTimer() {
        TGLog.i(TAG, "[exitTimer] ");
        if (timer != null)
            timer.exit();
    }

    public final void closeClient() {
        TGLog.i(TAG, "[closeClient] ");
        // Closing makes a blocked receive throw, and nulling client makes sendMessage skip sending
        // until a new socket is set.
        if (client != null) {
            client.close();
            client = null;
        }

    }

    public interface OnReceiveUDPSocketLister {
        /**
         * 此方法时udp socket接收到数据后调用。会在非ui主线程调用。
         *
         * @param device
         */
        void onReceive(UDPDevice device);
    }

}
