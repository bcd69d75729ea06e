/*
 * Discovers devices on the local Wi-Fi network over UDP broadcast. startUDPSocket opens a
 * broadcast-enabled socket on the inherited client port and starts the inherited socket thread.
 * getBroadcastAddress works out the subnet broadcast address from the Wi-Fi DHCP lease.
 * receiveMessage loops while isThreadRunning, turning each "REPLY * CTP/1.0" datagram into a
 * UDPDevice built from its "-key value" lines, and hands it to the listener when it has a serial
 * number. The socket, the receive packet and the running flag are shared base-class state.
 */
package com.tg.network.socket;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.appbase.custom.base.UDPDevice;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UDPLanSocket extends TGUDPSocket {

    public final static String TAG = UDPLanSocket.class.getSimpleName();

    public final WifiManager mWifi;

    public UDPLanSocket (Context context){
        super();
        mWifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void startUDPSocket() {
        // 设置广播
        if (client != null) {
            // A non-null client means a socket is already open, so a repeated start keeps the
            // existing socket rather than binding the port twice.
            return;
        }
        try {
            // If the socket constructor throws, client stays null and a later call tries again.
            client = new DatagramSocket(clientPort);
            client.setBroadcast(true);

            // The packet is created once and reused for every datagram; the receive loop resets
            // its length after each parse.
            if (receivePacket == null) {
                receivePacket = new DatagramPacket(receiveByte, 1024);
            }
            startSocketThread();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public InetAddress getBroadcastAddress() throws IOException {
        DhcpInfo dhcp = mWifi.getDhcpInfo();
        // With no DHCP information this returns null, so callers must handle a null address.
        if (dhcp == null) {
            Log.d(TAG, "Could not get dhcp info");
            return null;
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        // DhcpInfo keeps the first octet in the lowest byte, so shifting by k*8 takes the octets
        // out in address order.
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    @Override
    public void receiveMessage() {
        while (isThreadRunning) {
            try {
                // 接收服务器信息
                if (client != null && !client.isClosed()) {
                    // receive blocks until a datagram arrives and shrinks the packet length to
                    // that datagram's size.
                    client.receive(receivePacket);
                }
                lastReceiveTime = System.currentTimeMillis();
            } catch (IOException e) {
                TGLog.e(TAG, "UDP数据包接收失败！线程停止");
                // Any receive error, including the socket being closed elsewhere, stops the socket
                // and ends this loop.
                stopUDPSocket();
                e.printStackTrace();
                return;
            }

            // 解析服务器返回的数据
            if (receivePacket != null && receivePacket.getLength() != 0) {
                String strReceive = new String(receivePacket.getData(), 0, receivePacket.getLength());
                TGLog.d(strReceive);

                if (strReceive.contains("REPLY * CTP/1.0")) {
                    // With the header removed, one "-key value" field is left on each
                    // CRLF-separated line.
                    strReceive = strReceive.replace("REPLY * CTP/1.0\r\n", "");
                    String[] data = strReceive.split("\r\n");
                    Log.d(TAG, strReceive);
                    UDPDevice device = new UDPDevice();
                    for (String s : data) {
                        String value;
                        // Keys are tested with contains in this order, so a line holding several
                        // keys fills only the first matching field.
                        if (s.contains("-sn")) {
                            value = s.replace("-sn", "").trim();
                            // A bad serial ends parsing of the whole packet; device.sn then stays
                            // unset unless an earlier line set it, so no callback fires.
                            if (TextUtils.isEmpty(value) || value.length() != 12) {
                                //过滤掉解析有序列号但序列号不对的数据 Filter out data whose serial number is invalid
                                break;
                            }
                            device.sn = value;
                        } else if (s.contains("-state")) {
                            // "-state 0x1F" becomes "1F" and parses as hex to 31; an unparsable
                            // value leaves the state unchanged.
                            value = s.replace("-state", "").replace("0x", "").trim();
                            if (!TextUtils.isEmpty(value)) {
                                try {
                                    int state = Integer.parseInt(value, 16);
                                    device.state = state;
                                } catch (NumberFormatException e) {
                                    TGLog.e(TAG, "invalid state: " + value);
                                }
                            }
                        } else if (s.contains("-ip")) {
                            value = s.replace("-ip", "").trim();
                            if (!TextUtils.isEmpty(value)) {
                                device.ip = value;
                            }
                        } else if (s.contains("-p2pid")) {
                            value = s.replace("-p2pid", "").trim();
                            if (!TextUtils.isEmpty(value)) {
                                // Only the text before the first comma is kept, so "ABC,1" gives
                                // "ABC"; a comma at index 0 keeps the whole value.
                                int index = value.indexOf(",");
                                if(index > 0) {
                                    value = value.substring(0, index);
                                }
                                device.p2pid = value;
                            }
                        } else if (s.contains("-setwifi")) {
                            value = s.replace("-setwifi", "").trim();
                            if (!TextUtils.isEmpty(value)) {
                                device.setwifi = value;
                            }
                        }
                    }
                    // Replies without a valid serial are dropped without notifying the listener.
                    if (!TextUtils.isEmpty(device.sn)) {
                        if (onReceiveUDPSocketLister != null) {
                            onReceiveUDPSocketLister.onReceive(device);
                        }
                    }
                }
                if (receivePacket != null) {
                    // Restores full capacity, because receive left the length at the last
                    // datagram's size; without it, a later and longer reply would be cut short.
                    receivePacket.setLength(1024);
                }
            }
        }
        // Reached only after isThreadRunning is cleared.
        TGLog.e(TAG, "UDP数据包接收失败！线程停止");
    }
}
