/*
 * Variant of the LAN device lookup that also fetches a connection password and reports each raw
 * search hit. require starts an asynchronous info query, then runs the parent's require one second
 * later. constructDevice builds a webrtc-configured Device carrying whatever password has arrived
 * by then.
 */
package com.brirolin.core.device.facade.connect

import androidx.core.util.Consumer
import com.appbase.custom.base.RtcIceServer
import com.appbase.custom.base.UDPDevice
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.Connection
import com.brirolin.core.device.facade.ConnectionInfo
import com.brirolin.core.device.facade.LANReq
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.tg.appcommon.android.TGLog

class LANSpecifyRtcDeviceConfigure(deviceId: String, lanReq: LANReq?, consumer: Consumer<Resp<Device>>, val searchUdpConsumer: Consumer<Resp<UDPDevice>>) :
    LANSpecifyDeviceConfigure(deviceId, lanReq, consumer) {
    /**
     * Set only when both queries in require succeed, and stays null if they fail or have not
     * answered before a search hit.
     */
    private var password: String? = null

    companion object {
        private const val TAG = "DeviceFacade_LANRtcDeviceConfigure_"

        private const val DELAYED_TIME = 1000L

        fun configureRtcDevice(device: Device, ipAddress: String): Device {
        device.attributes = "{\"category\":\"ipc\",\"network\":\"wifi\",\"os\":\"linux\",\"protocol\":\"tgwebrtc\"}"
        val rtcIceServer = RtcIceServer()
        rtcIceServer.ip = ipAddress
        device.iceServers = listOf(rtcIceServer)
        device.id = 4
        device.ip = ipAddress
        TGLog.i(TAG, "[configureRtcDevice] $device")
        return device
    }
    }

    /**
     * The password query is not awaited. The delayed call sits on timeoutHandler, so a cancel
     * within that second removes it and the search never starts. When lanReq matches, the parent
     * skips constructDevice, and the password goes unused.
     */
    override fun require() {
        DeviceInfoQuery.requireBasic(deviceId) _br@{ r ->
            if (!r.success || r.data == null) return@_br
            Connection.query(deviceId) { resp ->
                if (!resp.success || resp.data == null) return@query
                password = (resp.data as ConnectionInfo).password
                TGLog.i(TAG, "[DeviceFacade_][DeviceInfoQuery] $resp.data")
            }
        }
        timeoutHandler.postDelayed({
            super.require()
        }, DELAYED_TIME)
    }

    override fun constructDevice(udpDevice: UDPDevice): Device {
        // Forwards the raw search hit before any Device is built, whether or not it passes the
        // webrtc check.
        searchUdpConsumer?.accept(Resp.success(udpDevice))
        var device = super.constructDevice(udpDevice)
        if (udpDevice.setwifi.contains("tgwebrtc") && !udpDevice.ip.isNullOrEmpty()) {
            device = configureRtcDevice(device, udpDevice.ip!!)
            TGLog.i(TAG, "[DeviceFacade_][createDevice] configureRtcDevice for $udpDevice")
        }
        device.password = password
        TGLog.i(TAG, "[DeviceFacade_][createDevice] $device")
        return device
    }
}
