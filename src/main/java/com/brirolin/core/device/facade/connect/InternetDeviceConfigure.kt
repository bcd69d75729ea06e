/*
 * Builds a connectable Device for the internet path and hands it to consumer. require first checks
 * ConnectionTokenStore. When both basic info and token are cached, it answers at once. When only
 * basic info is cached, it fetches the token through Connection.query. Otherwise it fetches basic
 * info from DeviceInfoQuery and then the token. Each asynchronous callback returns without
 * answering if canceled is set when it arrives.
 */
package com.brirolin.core.device.facade.connect

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.Connection
import com.brirolin.core.device.facade.ConnectionInfo
import com.brirolin.core.device.manage.ConnectionTokenStore
import com.brirolin.core.device.manage.DeviceInfoBasic
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.tg.appcommon.android.TGLog

class InternetDeviceConfigure(deviceId: String, consumer: Consumer<Resp<Device>>) :
    DeviceConfigure(
        deviceId,
        consumer
    ) {
    companion object {
        private const val TAG = "DeviceFacade_InternetDeviceConfigure_"
    }

    override fun require() {
        super.require()
        TGLog.i(TAG, "[require] ...")

        val cacheBasic = ConnectionTokenStore.getBasic(deviceId)
        val cacheToken = ConnectionTokenStore.getToken(deviceId)

        if (cacheBasic != null && cacheToken != null) {
            val device = ConnectionTokenStore.constructDevice(deviceId, Resp.success(cacheBasic), Resp.success(cacheToken))
            TGLog.i(TAG, "[require][$deviceId][hit-cache-all] device = $device")
            consumer.accept(Resp.success(device))
            return
        } else if (cacheBasic != null && cacheToken == null) {
            TGLog.i(TAG, "[require][$deviceId][hit-cache-basic] basic = $cacheBasic")
            onBasicPrepared(Resp.success(cacheBasic))
            return
        } else {
            // query basic first
            TGLog.i(TAG, "[require][$deviceId][query] no cache available, query from platform ...")
            // Reached whenever basic info is not cached, even if a token is; the token is then
            // fetched again after the basic info arrives.
            DeviceInfoQuery.requireBasic(deviceId) { basicResp ->
                if (this.canceled) {
                    return@requireBasic
                }

                // Success alone is not enough: a successful reply with null data also counts as a
                // failure.
                if (basicResp.success && basicResp.data
                    != null) {
                    onBasicPrepared(basicResp)
                } else {
                    TGLog.i(TAG, "[require][$deviceId][query-basic][failed] $basicResp")
                    // A failed response without a code or message is reported as -1 with an empty
                    // message.
                    consumer.accept(Resp.error(basicResp.code ?: -1, basicResp.message ?: ""))
                }
            }
        }
    }

    private fun onBasicPrepared(basicResp: Resp<DeviceInfoBasic>) {
        Connection.query(deviceId) { connectResp ->
            if (this.canceled) {
                return@query
            }
            if (connectResp.success && connectResp.data != null) {
                val device = ConnectionTokenStore.constructDevice(deviceId, basicResp, connectResp)
                TGLog.i(TAG, "[require][$deviceId][query-token][success] device = $device")
                consumer.accept(Resp.success(device))
            } else {
                TGLog.i(TAG, "[require][$deviceId][query-token][failed] $connectResp")
                // A successful reply with no data is reported as error -9. A failed request passes
                // on its own code, or -1 if it has none.
                if (connectResp.success && connectResp.data == null) {
                    val msg =
                        "Empty connection info from platform, maybe not enabled for current APP-ID."
                    consumer.accept(Resp.error(-9, msg))
                } else {
                    consumer.accept(Resp.error(connectResp.code ?: -1, connectResp.message ?: ""))
                }
            }
        }
    }
}
