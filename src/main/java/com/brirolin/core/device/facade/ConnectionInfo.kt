package com.brirolin.core.device.facade

import com.appbase.custom.base.RtcIceServer
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

/**
 * What the server gives to connect to one device (v2/device/connection).
 */
@NotProguard
data class ConnectionInfo(
    @SerializedName("device_id") var deviceId: String? = "",
    @SerializedName("password") var password: String? = "",
    @SerializedName("p2p_type") var p2pType: String? = "",
    @SerializedName("p2p_id") var p2pId: String? = "",
    @SerializedName("p2p_platform") var p2pPlatform: String? = "",
    @SerializedName("tg_relay") var relay: String? = "",
    @SerializedName("tg_webrtc") var iceServers: List<RtcIceServer>? = emptyList(),
    @SerializedName("p2p_state_server") var p2pStateserver: String? = "",
    @SerializedName("tgwebrtc2") var tgwebrtc2: String? = "",
)
