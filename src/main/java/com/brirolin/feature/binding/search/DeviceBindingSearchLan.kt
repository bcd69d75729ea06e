/*
 * Collects serial numbers of devices answering a UDP LAN search on client port 7997 and posts the
 * accumulated list to the listener on the main thread. start() clears old results before opening
 * the socket, and stop() sets a flag so replies arriving afterwards are ignored.
 */
package com.brirolin.feature.binding.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.tg.network.socket.UDPLanSocket

class DeviceBindingSearchLan(private val context: Context,
                             private val listener: Consumer<Resp<List<String>>>): DeviceBindingSearch {
    private var stop = false
    private val scannedList = ArrayList<String>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var udpSocket = UDPLanSocket(context).apply {
        setClientPort(7997)
        setOnReceiveUDPSocketLister {
            if (stop) return@setOnReceiveUDPSocketLister
            // Only replies with state 0 are kept, each serial number once.
            if (!scannedList.contains(it.sn) && it.state == 0) {
                scannedList.add(it.sn)
            }
            if (scannedList.size > 0) {
                mainHandler.post {
                    listener.accept(Resp.success(scannedList))
                }
            }
        }
    }

    override fun start() {
        stop = false
        scannedList.clear()
        udpSocket.startUDPSocket()
        udpSocket.startSearchDevice()
    }

    override fun stop() {
        stop = true
        udpSocket.stopUDPSocket()
    }
}
