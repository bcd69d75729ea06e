/*
 * Resolves connection details for one device over the LAN and hands them to the consumer as a
 * Device. require first checks the caller's LANReq, and when it is non-empty and its uuid matches
 * deviceId, the Device is built from it at once with no search. Otherwise a LAN search runs
 * against a main-thread timeout, and whichever finishes first calls cancel, which stops the search
 * and clears pending callbacks. Subclasses override constructDevice to shape the Device built from
 * a search hit.
 */
package com.brirolin.core.device.facade.connect

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.appbase.custom.base.RtcIceServer
import com.appbase.custom.base.UDPDevice
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.LANReq
import com.brirolin.feature.binding.search.DeviceBindingSearchApLan
import com.tg.appcommon.android.TGLog

open class LANSpecifyDeviceConfigure(deviceId: String, var lanReq: LANReq?, consumer: Consumer<Resp<Device>>) :
    DeviceConfigure(deviceId, consumer) {
    private companion object {
        private const val TAG = "DeviceFacade_LANDeviceConfigure_"
        /**
         * 20 * 1000 ms gives 20 seconds to find a matching search answer before error -1 is
         * reported.
         */
        private const val TIMEOUT = 20 * 1000L

    /**
     * Mutates and returns the same Device, marking it as a webrtc camera whose single ICE server
     * is the device's own LAN ip.
     */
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
     * Bound to the main looper, so the timeout and any task a subclass posts here run on the main
     * thread.
     */
    val timeoutHandler = Handler(Looper.getMainLooper())
    private val lanSearch = DeviceBindingSearchApLan(GlobalApplicationContext.application()) { resp ->
        if (canceled) return@DeviceBindingSearchApLan
        TGLog.i(TAG, "[Lan-Resp] $resp")
        // Only the first entry of a successful, non-empty result is examined, and it is delivered
        // only if its sn equals deviceId.
        if (resp.success && (resp.data?.size ?: 0) > 0) {
            val udpDevice = resp.data?.get(0)
            if (udpDevice != null && udpDevice.sn == deviceId) {
                // 获取到UDPDevice解析出Device 进行返回
                var device = constructDevice(udpDevice)
                if (!TextUtils.isEmpty(udpDevice.ip) && udpDevice.setwifi.contains("tgwebrtc")) {
                    TGLog.i(TAG, "[Lan-Resp] configureRtcDevice for $udpDevice")
                    device = configureRtcDevice(device, udpDevice.ip)
                }
                consumer.accept(Resp.success(device))
            }
            // Runs for every successful non-empty response, so the search and the timeout both
            // stop after the first such answer.
            cancel()
        }
    }

    open fun constructDevice(udpDevice: UDPDevice): Device {
        val device = Device()
        device.uuid = udpDevice.sn
        device.p2pId = udpDevice.p2pid
        return device
    }

    override fun require() {
        super.require()
        TGLog.i(TAG, "[require] ")
        // empty() == false also rules out a null lanReq, because the safe call yields null rather
        // than false.
        if (lanReq?.empty() == false && TextUtils.equals(lanReq?.uuid, deviceId)) {
            TGLog.i(TAG, "[require][$deviceId][lanReq] used by set")
            var device = Device()
            device.uuid = deviceId
            device.p2pId = lanReq?.p2pId
            device.ip = lanReq?.ip
            device.password = lanReq?.token
            if (lanReq?.mode == ConnectionMode.LANRTC) {
                TGLog.i(TAG, "[require][$deviceId][lanReq] configureRtcDevice for ${device}")
                device = configureRtcDevice(device, lanReq!!.ip)
            }
            consumer.accept(Resp.success(device))
            return
        }
        timeoutHandler.postDelayed({
            TGLog.i(TAG, "[require] timeout while search lan connect info")
            cancel()
            consumer.accept(Resp.error(-1, "timeout while search lan connect info"))
        }, TIMEOUT)
        lanSearch.start()
    }

    override fun cancel() {
        super.cancel()
        TGLog.i(TAG, "[cancel] ")
        // A null token removes every pending callback and message on this handler, not only the
        // timeout.
        timeoutHandler.removeCallbacksAndMessages(null)
        lanSearch.stop()
    }
}
