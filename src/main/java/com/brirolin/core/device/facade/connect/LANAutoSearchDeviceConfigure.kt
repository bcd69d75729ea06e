/*
 * Finds the device deviceId by LAN UDP search and answers consumer with a Device built from the
 * first result. require starts a 20 s main-looper timeout and then the search. A matching result
 * is cached in LANDeviceCache and answered as success. The timeout cancels and answers error -1.
 * cancel, reached from the base require, the timeout or a non-empty result, removes the timeout
 * and stops the search.
 */
package com.brirolin.core.device.facade.connect

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.appbase.custom.base.UDPDevice
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.feature.binding.search.DeviceBindingSearchApLan
import com.tg.appcommon.android.TGLog

/**
 * 该类已废弃
 */
@Deprecated("should be integrated to LANSpecifyDeviceConfigure")
internal class LANAutoSearchDeviceConfigure(deviceId: String, consumer: Consumer<Resp<Device>>) :
    DeviceConfigure(deviceId, consumer) {
    private companion object {
        private const val TAG = "DeviceFacade_LANDeviceConfigure_"
        private const val TIMEOUT = 20000L
    }

    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val lanSearch = DeviceBindingSearchApLan(
        GlobalApplicationContext.application()
    ) { deviceListResp ->
        if (this.canceled) {
            return@DeviceBindingSearchApLan
        }
        TGLog.i(TAG, "[Lan-Resp] $deviceListResp")


        if (deviceListResp.success) {
            // Only the first entry of a non-empty list is examined, and its sn must equal
            // deviceId.
            if ((deviceListResp.data as List<UDPDevice?>?)?.isNotEmpty() == true) {
                (deviceListResp.data as List<UDPDevice?>?)?.let {
                    val udp = it[0]
                    if (udp == null || udp.sn != deviceId) {
                        return@let
                    }

                    // An entry needs at least a p2pid or an ip to be used.
                    if (TextUtils.isEmpty(udp.p2pid) && TextUtils.isEmpty(udp.ip)) {
                        TGLog.i(TAG, "[Lan-Resp] p2pid is empty and ip is empty")
                        return@let
                    }

                    if (TextUtils.isEmpty(udp.p2pid)) {
                        udp.p2pid = ""
                    }
                    var device = createDevice(udp.sn, udp.p2pid)
                    // Only an entry with an ip whose setwifi contains "tgwebrtc" is turned into an
                    // RTC device through LANSpecifyRtcDeviceConfigure.
                    if (!TextUtils.isEmpty(udp.ip)) {
                        if (udp.setwifi.contains("tgwebrtc")) {
                            TGLog.i(TAG, "[Lan-Resp] configureRtcDevice for $udp")
                            device = LANSpecifyRtcDeviceConfigure.configureRtcDevice(device, udp.ip)
                        }
                    }

                    LANDeviceCache.putDevice(deviceId, device)
                    consumer.accept(Resp.success(device))
                }

                // Any non-empty result ends the search and its timeout, whether or not it matched.
                cancel()
            }
        }
    }

    fun createDevice(sn: String, p2pid: String): Device {
        val device = Device()
        device.uuid = sn
        device.p2pId = p2pid
        return device
    }


    override fun require() {
        super.require()
        TGLog.i(TAG, "[require] ")
        timeoutHandler.postDelayed({
            // 超时前没有通过身份信息找到设备，则返回错误
            TGLog.i(TAG, "[require] timeout while search lan connect info")
            cancel()
            consumer.accept(Resp.error(-1, "timeout while search lan connect info"))
        }, TIMEOUT)
        lanSearch.start()
    }

    override fun cancel() {
        super.cancel()
        TGLog.i(TAG, "[cancel] ")
        // Removing all callbacks drops the pending timeout, so a cancelled search does not report
        // the timeout error.
        timeoutHandler.removeCallbacksAndMessages(null)
        lanSearch.stop()
    }
}
