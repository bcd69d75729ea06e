/*
 * Drives one BLE device address through connection and then binding. Optional UUID strings are
 * parsed into a BluetoothConnect before it connects, and send hands the binding configuration to a
 * BluetoothPost using the service and characteristic UUIDs that BluetoothConnect holds.
 * sendAfterConnected chains the two steps, and destroy tears both down.
 */
package com.brirolin.feature.binding.connect.bt

import android.content.Context
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TGLog
import java.util.UUID

class DeviceBindingConnectionByBluetooth(
    private val context: Context,
    private val bluetoothAddress: String
) {

    companion object {
        const val TAG = "_DeviceBindingConnectionByBluetooth_"
    }

    private val bluetoothConnect = BluetoothConnect()
    private val bluetoothPost = BluetoothPost()

    /**
     * 若已设置，连接前会写入 [BluetoothConnect]。
     */
    var writeServiceUUID: String? = null
    var writeCharactersUUID: String? = null

    /**
     * 匹配自定义可写通道.
     */
    var writeCharactersUUIDs: List<String>? = null

    /**
     * Each non-empty string is parsed with UUID.fromString, which throws IllegalArgumentException
     * out of connect when the string is malformed. An empty or null string leaves
     * BluetoothConnect's current value in place.
     */
    fun connect(callback: Consumer<Ret>) {
        if (!TextUtils.isEmpty(writeServiceUUID)) {
            bluetoothConnect.writeServiceUUID = UUID.fromString(writeServiceUUID)
            TGLog.i(TAG, "[connect] writeServiceUUID configured: ${bluetoothConnect.writeServiceUUID}")
        }

        if (!TextUtils.isEmpty(writeCharactersUUID)) {
            bluetoothConnect.writeCharactersUUID = UUID.fromString(writeCharactersUUID)
            TGLog.i(TAG, "[connect] writeCharactersUUID configured: ${bluetoothConnect.writeCharactersUUID}")
        }

        // A null or empty list leaves BluetoothConnect's previous matching list in place.
        writeCharactersUUIDs?.takeIf {
            it.isNotEmpty()
        }?.map {
            UUID.fromString(it)
        }?.toMutableList()?.let {
            bluetoothConnect.matchingWriteCharactersUUIDs = it
        }
        bluetoothConnect.callback = callback
        bluetoothConnect.connect(this.bluetoothAddress)
    }

    fun isConnected(): Boolean {
        return bluetoothConnect.isConnected(this.bluetoothAddress)
    }

    /**
     * When not connected, error 5 is delivered synchronously. Otherwise the !! operators throw
     * NullPointerException if BluetoothConnect has no service or characteristic UUID.
     */
    fun send(bindingConfiguration: String, callback: Consumer<Ret>) {
        if (!isConnected()) {
            callback.accept(Ret.error(5, "bluetooth not connected"))
            return
        }

        bluetoothPost.post(
            bindingConfiguration,
            this.bluetoothConnect.writeServiceUUID!!,
            this.bluetoothConnect.writeCharactersUUID!!,
            bluetoothAddress,
            callback
        )
    }

    /**
     * The callback receives the connect failure unchanged, or the post's result once the connect
     * succeeds.
     */
    fun sendAfterConnected(bindingConfiguration: String, callback: Consumer<Ret>) {
        connect {
            if (it.success) {
                send(bindingConfiguration, callback)
            } else {
                callback.accept(it)
            }
        }
    }

    /**
     * Tears down both the connection and any post in progress.
     */
    fun destroy() {
        bluetoothConnect.destroy()
        bluetoothPost.destroy()
    }

}
