/*
 * Reads and writes a device's network settings over the facade's instruction channel, and reports
 * each outcome asynchronously through the supplied consumer. updateConfig serializes the given
 * fields into command 1120. currentConfig sends command 1122 with a one-byte payload and hands the
 * reply bytes to build, which slices them into an IpConfig. Every path, including a missing
 * connection, gives the consumer exactly one result. Failures carry the device's code and message,
 * or -1 and a fixed text when those are absent.
 */
package com.brirolin.core.universal.instructions

import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.DeviceFacade
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.appcommon.android.Packet

class IpConfigInstruction(private val deviceFacade: DeviceFacade) {

    fun updateConfig(
        name: String?,
        bDhcpEnabled: Int,
        ip: String?,
        netmask: String?,
        gateway: String?,
        dns: String?,
        dns2: String?,
        mac: String?,
        consumer: Consumer<Ret>
    ) {
        // Without a connection nothing is sent, and the consumer gets error -1 straight away.
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1120)
                .data(
                    AVIOCTRLDEFs.SMsgAVIoctrlIPCONFIGReq.parseContent(
                        name ?: "", bDhcpEnabled,
                        ip ?: "", netmask ?: "", gateway ?: "",
                        dns ?: "", dns2 ?: "", mac ?: ""
                    )
                )
                .send {
                    if (it.success) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Ret.error(-1, "device not connected"))
        }
    }

    data class IpConfig(
        var interfaceName: String? = "",
        var dhcpEnabled: Int? = 0,
        var ip: String? = "",
        var netmask: String? = "",
        var gateway: String? = "",
        var dns1: String? = "",
        var dns2: String? = "",
        var mac: String? = ""
    )

    fun currentConfig(consumer: Consumer<Resp<IpConfig>>) {
        if (deviceFacade.connected()) {
            deviceFacade.instruct.create(1122)
                .data(ByteArray(1))
                .send {
                    if (it.success) {
                        // A successful reply with a null payload falls through the elvis operator
                        // to the "no data" error.
                        it.data?.let { respBytes ->
                            if (respBytes.size >= 120) {
                                val icConfig = build(respBytes)
                                consumer.accept(Resp.success(icConfig))
                            } else {
                                consumer.accept(Resp.error(-1, "wrong data size from device"))
                            }
                        } ?: consumer.accept(Resp.error(-1, "no data from device"))
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
        } else {
            consumer.accept(Resp.error(-1, "device not connected"))
        }
    }

    // Response layout: fixed-size text fields, DHCP flag as a little-endian int at offset 16, 20-byte MAC at the end
    fun build(respBytes: ByteArray) : IpConfig {
        val name = ByteArray(16)
        val ip = ByteArray(16)
        val netmask = ByteArray(16)
        val gateway = ByteArray(16)
        val dns1 = ByteArray(16)
        val dns2 = ByteArray(16)
        val mac = ByteArray(20)
        // After the 4-byte flag at offsets 16 to 19, each 16-byte text field starts 16 bytes after
        // the previous one: ip at 20, netmask at 36, and so on up to dns2 at 84.
        System.arraycopy(respBytes, 0, name, 0, 16)
        val bDhcpEnabled = Packet.byteArrayToInt_Little(respBytes, 16)
        System.arraycopy(respBytes, 20, ip, 0, 16)
        System.arraycopy(respBytes, 36, netmask, 0, 16)
        System.arraycopy(respBytes, 52, gateway, 0, 16)
        System.arraycopy(respBytes, 68, dns1, 0, 16)
        System.arraycopy(respBytes, 84, dns2, 0, 16)
        System.arraycopy(respBytes, 100, mac, 0, 20)

        return IpConfig().apply {
            // The predicate treats every char up to and including space as trim-able, so NUL
            // padding is stripped from both ends along with spaces.
            interfaceName = String(name).trim { it <= ' ' }
            dhcpEnabled = bDhcpEnabled
            this.ip = String(ip).trim { it <= ' ' }
            this.netmask = String(netmask).trim { it <= ' ' }
            this.gateway = String(gateway).trim { it <= ' ' }
            this.dns1 = String(dns1).trim { it <= ' ' }
            this.dns2 = String(dns2).trim { it <= ' ' }
            this.mac = String(mac).trim { it <= ' ' }
        }
    }
}
