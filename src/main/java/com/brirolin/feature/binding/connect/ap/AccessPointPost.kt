/*
 * Sends a binding configuration string to a device over its hotspot. The user id, target Wi-Fi
 * name, Wi-Fi password and bind token are parsed from the string and passed, with the hotspot
 * credentials, to a DeviceApNetworkConfigure whose result is turned into a Ret for the caller.
 */
package com.brirolin.feature.binding.connect.ap

import android.content.Context

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Ret
import com.brirolin.feature.binding.prepare.DeviceBindingConfigurationParser
import com.brirolin.module.add.configure.DeviceApNetworkConfigure

/**
 * 配网
 */
class AccessPointPost(private val context: Context) {

    private var apNetworkConfigure: DeviceApNetworkConfigure? = null

    fun post(bindingConfiguration: String, apName: String, apPwd: String?, callback: Consumer<Ret>?) {
        // Only the latest request stays active; a previous configurer is destroyed before the new
        // one is created.
        apNetworkConfigure?.destroy()
        // toInt throws NumberFormatException if the parsed user id is not a number.
        apNetworkConfigure = DeviceApNetworkConfigure.create(
            context, DeviceBindingConfigurationParser.bindUserId(bindingConfiguration).toInt(),
            apName, apPwd, DeviceBindingConfigurationParser.bindWiFiName(bindingConfiguration),
            DeviceBindingConfigurationParser.bindWiFiPassword(bindingConfiguration),
            object : DeviceApNetworkConfigure.Callback {
                // The returned token is ignored; the caller only learns success.
                override fun onSuccess(bindToken: String?) {
                    callback?.accept(Ret.success())
                }

                override fun onFailed(errorCode: Int) {
                    callback?.accept(Ret.error(errorCode, "failed to post binding configuration"))
                }
            })
        // The token must be preset before send so the configurer uses it.
        apNetworkConfigure?.setPresetBindToken(DeviceBindingConfigurationParser.bindToken(bindingConfiguration))
        apNetworkConfigure?.send()
    }

    fun destroy() {
        apNetworkConfigure?.destroy()
    }
}
