/*
 * Listens for UDP device replies on client port 7997 and reports every distinct device found so
 * far, keyed by serial number, to the listener on the main thread. start() resets the list and
 * opens the socket before sending the search. stop() raises a flag that silences late replies,
 * then closes the socket.
 */
package com.brirolin.feature.binding.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.appbase.custom.base.UDPDevice
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog
import com.tg.network.socket.UDPWifiSocket

class DeviceBindingSearchApLan(
    private val context: Context,
    private val listener: Consumer<Resp<List<UDPDevice>>>
) : DeviceBindingSearch {

    private var stop = false
    private val scannedList = ArrayList<UDPDevice>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var udpSocket : UDPWifiSocket

    init {
        udpSocket = UDPWifiSocket(context).apply {
            setClientPort(7997)
            setOnReceiveUDPSocketLister {
                // Replies that arrive after stop() are dropped, so a stopped search never reaches
                // the listener.
                if (stop) return@setOnReceiveUDPSocketLister
                it?.let {d ->
                    TGLog.i(TAG, "searched:")
                    TGLog.i(TAG, "     |___ p2pId: ${d.p2pid}")
                    TGLog.i(TAG, "     |___ sn: ${d.sn}")
                    TGLog.i(TAG, "     |___ ip: ${d.ip}")

                    // Devices are de-duplicated by serial number
                    var contains = false
                    for (sn in scannedList)
                        if (sn.sn == d.sn)
                            contains = true
                    if (!contains) scannedList.add(d)

                    if (scannedList.size > 0) {
                        TGLog.i(TAG, "    |___ total: ${scannedList.size}")
                        // The listener receives the shared scannedList itself, which start() later
                        // clears and further replies keep extending.
                        mainHandler.post {
                            listener.accept(Resp.success(scannedList))
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing here means each run reports only devices found since this call.
     */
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

    companion object {
        private const val TAG = "DeviceBindingSearchLan_"
    }
}
