/*
 * Holds one device record that Gson fills from the JSON keys in the annotations, and is
 * Serializable for Java serialization. copy(Device) overwrites only the connection fields in
 * place, while ownByShare, online and onlyRtc derive booleans from the bind flag, online flag and
 * raw attributes text.
 */
package com.brirolin.core.data.structure

import com.appbase.custom.base.RtcIceServer
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard
import java.io.Serializable

@Deprecated("")
@NotProguard
data class Device(
    @SerializedName("id") var id: Long? = 0,
    @SerializedName("uuid") var uuid: String? = "",
    @SerializedName("name") var name: String? = "",
    @SerializedName("device_type") var productType: String? = "",
    @SerializedName("image_path") var cover: String? = "",
    @SerializedName("abilities") var abilities: String? = "",
    @SerializedName("attrs") var attributes: String? = "",
    @SerializedName("password") var password: String? = "",
    @SerializedName("p2p_type") var p2pType: String? = "",
    @SerializedName("p2p_id") var p2pId: String? = "",
    @SerializedName("p2p_platform") var p2pPlatform: String? = "",
    @SerializedName("des_key") var decryptKey: String? = "",
    @SerializedName("preconnect") var preConnect: Int? = 0,
    @SerializedName("tg_relay") var relay: String? = "",
    @SerializedName("is_online") var isOnlineValue: Int? = 0,
    @SerializedName("bind_type") var bindType: Int? = 0,
    @SerializedName("tg_webrtc") var iceServers: List<RtcIceServer>? = emptyList(),
    @SerializedName("p2p_state_server") var p2pStateServer: String? = "",
    @SerializedName("tgwebrtc2") var tgwebrtc2: String? = "",
    @SerializedName("ip") var ip: String? = "",
) : Serializable {

    /**
     * 从share设备信息中获取info信息
     */
    fun copy(sourceDevice: Device) {
        // Mutates this instance and returns nothing, unlike the generated data-class copy; id,
        // uuid, name, type, cover, abilities, attributes, preConnect, isOnlineValue and bindType
        // keep their values.
        password = sourceDevice.password
        p2pType = sourceDevice.p2pType
        p2pId = sourceDevice.p2pId
        p2pPlatform = sourceDevice.p2pPlatform
        decryptKey = sourceDevice.decryptKey
        relay = sourceDevice.relay
        // Assigns the source's list reference, so both devices then share one list.
        iceServers = sourceDevice.iceServers
        p2pStateServer = sourceDevice.p2pStateServer
        tgwebrtc2 = sourceDevice.tgwebrtc2
        ip = sourceDevice.ip
    }

    // 是否为分享所得（非自有绑定）
    fun ownByShare(): Boolean {
        // A null bindType also counts as shared, since null != 1 is true.
        return bindType != USER_BIND
    }

    /**
     * 设备是否在线
     */
    fun online(): Boolean {
        // Null or 0 both give false.
        return isOnlineValue == DEVICE_ONLINE
    }

    /**
     * Plain substring test on the raw JSON text: {"protocol":"tgwebrtc"} matches, but a space
     * after the colon does not; null attributes give false.
     */
    fun onlyRtc(): Boolean = attributes?.contains("protocol\":\"tgwebrtc\"") ?: false

    companion object {
        private const val DEVICE_ONLINE = 1
        private const val USER_BIND = 1
    }
}
