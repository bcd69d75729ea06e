/*
 * Runs hotspot binding for one fixed hotspot name by combining AccessPointConnect and
 * AccessPointPost. connect joins the hotspot, send posts the configuration only while currently
 * joined, and sendAfterConnected chains the two.
 */
package com.brirolin.feature.binding.connect.ap

import android.content.Context

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Ret

class DeviceBindingConnectionByAccessPoint(private val context: Context, private val apName: String) {

    private val accessPointConnect = AccessPointConnect(context)
    private val accessPointPost = AccessPointPost(context)
    /**
     * Kept so that send can pass the hotspot password used by the last connect.
     */
    private var apPwd = ""

    fun connect(apPwd: String?, callback: Consumer<Ret>) {
        // A null password is stored as empty, while connect below still receives the original,
        // possibly null, value.
        this.apPwd = apPwd ?: ""
        // Each call replaces the callback, so only the latest connect is reported.
        accessPointConnect.callback = callback
        accessPointConnect.connect(apName, apPwd)
    }

    fun isConnected(): Boolean {
        return accessPointConnect.isConnected(apName)
    }

    fun send(bindingConfiguration: String, callback: Consumer<Ret>) {
        // Connection state is read live here rather than trusted from an earlier connect result.
        if (!isConnected()) {
            callback.accept(Ret.error(5, "ap not connected"))
            return
        }
        accessPointPost.post(bindingConfiguration, apName, apPwd, Consumer { callback.accept(it) })
    }

    fun sendAfterConnected(apPwd: String?, bindingConfiguration: String, callback: Consumer<Ret>) {
        connect(apPwd, Consumer {
            if (it.success) {
                send(bindingConfiguration, callback)
            } else {
                callback.accept(it)
            }
        })
    }

    /**
     * Passes no password, so a secured hotspot ends with error 3.
     */
    fun sendAfterConnected(bindingConfiguration: String, callback: Consumer<Ret>) {
        this.sendAfterConnected(null, bindingConfiguration, callback)
    }

    /**
     * Stops connection polling and any configuration in progress.
     */
    fun destroy() {
        accessPointConnect.destroy()
        accessPointPost.destroy()
    }
}
