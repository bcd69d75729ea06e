/*
 * Broadcast discovery socket bound to the phone's Wi-Fi interface address. The constructor keeps
 * the context and calls the inherited setCameraUseWifiData. startUDPSocket does nothing if a
 * socket already exists; otherwise it turns the DHCP-assigned address into an InetAddress, binds a
 * reusable socket to it on the inherited client port and starts the inherited socket thread.
 * getBroadcastAddress returns the limited broadcast address rather than a subnet one.
 */
package com.tg.network.socket;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class UDPWifiSocket extends TGUDPSocket {

    public static final String TAG = "UDPWifiSocket";

    public static final String BROADCAST_IP = "255.255.255.255";

    public UDPWifiSocket(Context context) {
        super();
        TGLog.i(TAG, "[UDPWifiSocket] new-instance");
        mContext = context;
        setCameraUseWifiData(mContext);
    }

    @Override
    public void startUDPSocket() {
        InetAddress iAddress = null;
        TGLog.i(TAG, "[startUDPSocket] client = " + client);
        if (client != null) {
            return;
        }
        try {
            WifiManager wifiMgr = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int ip = wifiMgr.getDhcpInfo().ipAddress;
            ByteBuffer wrappedbuffer = ByteBuffer.allocate(4);
            wrappedbuffer.putInt(ip);

            // Reverse the byte order of the DHCP address
            for (int i = 0; i < 2; i++) {
                byte tmp = wrappedbuffer.get(i);
                wrappedbuffer.put(i, wrappedbuffer.get(3 - i));
                wrappedbuffer.put(3 - i, tmp);
            }
            iAddress = InetAddress.getByAddress(wrappedbuffer.array());
            // Bound to the Wi-Fi interface address so traffic uses that interface. Reusable, so a
            // search restarted at once can bind while the stopped socket's receiving thread still
            // holds the port.
            client = new DatagramSocket(null);
            client.setReuseAddress(true);
            client.bind(new InetSocketAddress(iAddress, clientPort));
            if (receivePacket == null) {
                // The packet is built once, with the local address and port as its initial target,
                // and reused for each receive.
                receivePacket = new DatagramPacket(receiveByte, 1024, iAddress, clientPort);
            }
            startSocketThread();
        } catch (SocketException | UnknownHostException e) {
            // Failures are only logged, and no exception reaches the caller.
            TGLog.i(TAG, "[startUDPSocket] error = " + e);
        }
    }

    @Override
    public InetAddress getBroadcastAddress() throws IOException {
        // Limited broadcast reaches every host on the attached link whatever the netmask, so no
        // DHCP lookup is needed here.
        return InetAddress.getByName(BROADCAST_IP);
    }
}
