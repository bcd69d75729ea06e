/*
 * Keeps per-device connection info and basic device info in two in-memory maps keyed by device id;
 * the put, get and remove calls hold the object's lock. A token with no usable connection route is
 * dropped on insert, so an earlier entry for that id stays. constructDevice does not read the
 * maps; it merges a basic-info response and a connection response into one Device.
 */
package com.brirolin.core.device.manage

import android.text.TextUtils
import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.ConnectionInfo
import com.tg.appcommon.android.TGLog

object ConnectionTokenStore {
    private const val TAG = "_ConnectionTokenStore_"

    private val tokenMap = mutableMapOf<String, ConnectionInfo>()
    private val basicMap = mutableMapOf<String, DeviceInfoBasic>()

    @Synchronized
    fun removeToken(deviceId: String) {
        TGLog.i(TAG, "[removeToken] deviceId = $deviceId")
        // Only the token entry is dropped; any basic info stored for the same id stays.
        tokenMap.remove(deviceId)
    }

    @Synchronized
    fun putBasic(deviceId: String, basic: DeviceInfoBasic) {
        TGLog.i(TAG, "[putBasic] deviceId = $deviceId, basic = $basic")
        basicMap[deviceId] = basic
    }

    @Synchronized
    fun putToken(deviceId: String, token: ConnectionInfo) {
        TGLog.i(TAG, "[putToken] deviceId = $deviceId, token = $token")
        // A token is kept if any one of p2pId, a non-empty iceServers list or tgwebrtc2 is
        // present, so an empty p2pId with null iceServers but a set tgwebrtc2 is still stored.
        if ((TextUtils.isEmpty(token.p2pId) && (token.iceServers?.size ?: 0) < 1 && TextUtils.isEmpty(token.tgwebrtc2))) {
            TGLog.w(TAG, "[putToken] all connection info is empty , ignore")
            return
        }

        tokenMap[deviceId] = token
    }

    @Synchronized
    fun getBasic(deviceId: String): DeviceInfoBasic? {
        return if (basicMap.containsKey(deviceId)) basicMap[deviceId] else null
    }

    @Synchronized
    fun getToken(deviceId: String): ConnectionInfo? {
        return if (tokenMap.containsKey(deviceId)) tokenMap[deviceId] else null
    }

    /**
     * Both responses must carry data; a null data in either throws NullPointerException before any
     * Device is returned.
     */
    fun constructDevice(deviceId: String, basicResp: Resp<DeviceInfoBasic>, connectResp: Resp<ConnectionInfo>): Device {
        val device = Device()

        // basic
        device.uuid = deviceId
        device.name = basicResp.data!!.deviceName
        device.abilities = basicResp.data!!.deviceAbilities
        device.attributes = basicResp.data!!.deviceAttributes

        // connect
        device.password = connectResp.data!!.password
        device.p2pType = connectResp.data!!.p2pType
        device.p2pId = connectResp.data!!.p2pId
        device.p2pPlatform = connectResp.data!!.p2pPlatform
        device.relay = connectResp.data!!.relay
        device.iceServers = connectResp.data!!.iceServers
        device.p2pStateServer = connectResp.data!!.p2pStateserver

        // webrtc
        device.tgwebrtc2 = connectResp.data!!.tgwebrtc2

        return device
    }
}
