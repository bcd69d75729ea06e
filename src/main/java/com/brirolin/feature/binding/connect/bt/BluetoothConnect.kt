/*
 * Connects to a BLE device by address through the shared Bluetooth client and reports one success
 * or timeout result to `callback`. `connect` arms an overall timeout, then `connectInternal`
 * issues a connect request and retries it on the main looper until `isConnected` holds. After a
 * successful GATT response with services, the write service and characteristic are picked from the
 * discovered services, unless both were preset. The `started` flag and the two main-looper
 * handlers are shared state; `destroy` clears all three and ends the attempt.
 */
package com.brirolin.feature.binding.connect.bt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.inuker.bluetooth.library.ClientManager
import com.inuker.bluetooth.library.connect.options.BleConnectOptions
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TGLog

import java.util.UUID

class BluetoothConnect {
    companion object {
        private const val TAG = "_DeviceBindingConnectionByBluetooth__Connect_"
        /**
         * Overall budget for the whole retry loop; each single request is bounded separately by
         * the 10 s connect and service-discover timeouts below.
         */
        private const val TIMEOUT = 60 * 1000L
        private const val REQUEST_CONNECT_TIMEOUT = 10 * 1000
        private const val REQUEST_SERVER_DISCOVER_TIMEOUT = 10 * 1000
        private const val MTU = 256
        /**
         * Zero delay still defers the retry through the main looper rather than recursing inside
         * the response callback.
         */
        private const val INTERVAL = 0L
    }

    /**
     * When both this and `writeCharactersUUID` are set before `connect`, service discovery is
     * skipped and these values are used as given.
     */
    var writeServiceUUID: UUID? = null
    var writeCharactersUUID: UUID? = null
    /**
     * Characteristic UUIDs that take priority over the property-based search; the first one found
     * while walking services in order wins.
     */
    var matchingWriteCharactersUUIDs: List<UUID>? = null
    var timeout = TIMEOUT
    var callback: Consumer<Ret>? = null

    private val bluetoothClient = ClientManager.getClient()
    private val retryHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * True only between `connect` and `destroy`; responses that arrive while it is false are
     * dropped.
     */
    private var started = false

    fun connect(bluetoothAddress: String) {
        TGLog.i(TAG, "[connect] ...")
        TGLog.i(TAG, "[connect] |__ Address: $bluetoothAddress")
        TGLog.i(TAG, "[connect] |__ Service: $writeServiceUUID")
        TGLog.i(TAG, "[connect] |__ Characters: $writeCharactersUUID")
        TGLog.i(TAG, "[connect] |__ matchingWriteCharactersUUIDs: $matchingWriteCharactersUUIDs")
        // Cancels any earlier timeout or queued retry so only one attempt is live at a time.
        destroy()
        started = true
        timeoutHandler.postDelayed({
            TGLog.i(TAG, "[connect] timeout after $timeout ms")
            destroy()
            // `destroy` has already set `started` false, so a response arriving after this point
            // is ignored and the error is the only result delivered.
            if (!isConnected(bluetoothAddress)) {
                // 6: connect timeout error code
                callback?.accept(Ret.error(6, "connect timeout after $timeout ms"))
            }
        }, timeout)
        connectInternal(bluetoothAddress)
    }

    private fun connectInternal(bluetoothAddress: String) {
        TGLog.i(TAG, "[connectInternal] address = $bluetoothAddress")
        TGLog.i(TAG, "[connectInternal] connectStatus = ${bluetoothClient.getConnectStatus(bluetoothAddress)}  (STATE_CONNECTED = 2)")
        val options = BleConnectOptions.Builder().run {
            setConnectTimeout(REQUEST_CONNECT_TIMEOUT)
            setServiceDiscoverTimeout(REQUEST_SERVER_DISCOVER_TIMEOUT)
            build()
        }
        bluetoothClient.connect(bluetoothAddress, options) { code, prof ->
            TGLog.i(TAG, "[connectInternal][onResponse] code = $code")
            // A late response after success, timeout or `destroy` must not trigger another
            // callback or retry.
            if (!started) {
                TGLog.i(TAG, "[connectInternal][onResponse] ignore.")
                return@connect
            }
            // A failure code or a null service list skips discovery but still reaches the
            // connected check below, which then schedules a retry.
            if (code == BluetoothGatt.GATT_SUCCESS && prof?.services != null) {
                TGLog.i(TAG, "[connectInternal][onResponse] SUCCESS")
                // The MTU result is only logged; discovery and the success callback do not wait
                // for it.
                bluetoothClient.requestMtu(bluetoothAddress, MTU) { code, data ->
                    TGLog.i(TAG, "[connectInternal][onResponse] requestMtu response = $code")
                }
                // Discovery runs only when both fields are null; if just one was preset, nothing
                // is searched and `isConnected` stays false.
                if (writeServiceUUID == null && writeCharactersUUID == null) {
                    var foundWriteUUID = false
                    // These locals shadow the fields, so the assignments further down need
                    // `this.`.
                    var writeServiceUUID: UUID? = null
                    var writeCharactersUUID: UUID? = null

                    var foundMatchingUUID = false
                    var matchingWriteServiceUUID: UUID? = null
                    var matchingWriteCharactersUUID: UUID? = null

                    TGLog.i(TAG, "[connectInternal][onResponse]     Search for available WRITE service:")
                    prof.services.forEach {
                        TGLog.i(TAG, "[connectInternal][onResponse]        |__ uuid: ${it.uuid}")
                        it.characters?.forEach { character ->
                            TGLog.i(TAG, "[connectInternal][onResponse]            |__ character: ${character.uuid}")
                            val property = character.property
                            TGLog.i(TAG, "[connectInternal][onResponse]                |__ property: $property")

                            val itemServiceUUID = it.uuid
                            val itemCharactersUUID = character.uuid
                            // Infix `and` binds tighter than `>`, so this is a bit test. For
                            // example, property 0x1A (READ 0x02, WRITE 0x08, NOTIFY 0x10) sets all
                            // three flags.
                            val writeFlag = property and BluetoothGattCharacteristic.PROPERTY_WRITE > 0
                            val readFlag = property and BluetoothGattCharacteristic.PROPERTY_READ > 0
                            val notifyFlag = property and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0

                            val matchingUUID = matchingWriteCharactersUUIDs?.contains(itemCharactersUUID)
                            if (matchingUUID == true && !foundMatchingUUID) {
                                matchingWriteServiceUUID = itemServiceUUID
                                matchingWriteCharactersUUID = itemCharactersUUID
                                foundMatchingUUID = true
                                TGLog.i(TAG, "[connectInternal][onResponse]                    |__Write matching UUID Search DONE.")
                            }
                            // Only the first characteristic that has write, read and notify
                            // together is kept.
                            if (writeFlag && readFlag && notifyFlag && !foundWriteUUID) {
                                foundWriteUUID = true
                                writeServiceUUID = itemServiceUUID
                                writeCharactersUUID = itemCharactersUUID
                                TGLog.i(TAG, "[connectInternal][onResponse]                    |__Write UUID Search DONE.")
                            } else {
                                TGLog.i(TAG, "[connectInternal][onResponse]                    |__ UUID SET BEFORE, IGNORE.")
                            }
                            TGLog.i(TAG, "[connectInternal][onResponse]                    |__ writeFlag: $writeFlag")
                            TGLog.i(TAG, "[connectInternal][onResponse]                    |__ readFlag: $readFlag")
                            TGLog.i(TAG, "[connectInternal][onResponse]                    |__ notifyFlag: $notifyFlag")
                        }
                    }
                    // A match from `matchingWriteCharactersUUIDs` takes precedence over the
                    // property-based choice.
                    if (foundMatchingUUID) {
                        this.writeServiceUUID = matchingWriteServiceUUID
                        this.writeCharactersUUID = matchingWriteCharactersUUID
                        TGLog.i(TAG, "[connectInternal][onResponse]                    |__Write matching UUID SET DONE.")
                        TGLog.i(TAG, "[connectInternal][onResponse]     Service configured.")
                    } else if (foundWriteUUID) {
                        this.writeServiceUUID = writeServiceUUID
                        this.writeCharactersUUID = writeCharactersUUID
                        TGLog.i(TAG, "[connectInternal][onResponse]                    |__Write  UUID SET DONE.")
                        TGLog.i(TAG, "[connectInternal][onResponse]     Service configured.")
                    } else {
                        TGLog.i(TAG, "[connectInternal][onResponse]     Service not configured.")
                    }
                } else {
                    TGLog.i(TAG, "[connectInternal][onResponse]     Service configured before.")
                }
            }
            // This requires both the link state and the chosen UUIDs. A connected device without a
            // usable characteristic therefore counts as a failure.
            val connected = isConnected(bluetoothAddress)
            TGLog.i(TAG, "[connectInternal][onResponse] writeCharacters = ${this.writeCharactersUUID}")
            TGLog.i(TAG, "[connectInternal][onResponse] writeService = ${this.writeServiceUUID}")
            TGLog.i(TAG, "[connectInternal][onResponse] connected = $connected")
            if (connected) {
                TGLog.i(TAG, "[connectInternal][onResponse] notify success")
                callback?.accept(Ret.success())
                // Cancels the pending timeout so it cannot report an error after this success.
                destroy()
            } else {
                TGLog.i(TAG, "[connectInternal][onResponse] failed, retry in $INTERVAL ms")
                // Clears any queued retry first so that at most one is pending.
                retryHandler.removeCallbacksAndMessages(null)
                retryHandler.postDelayed({ connectInternal(bluetoothAddress) }, INTERVAL)
            }
        }
        TGLog.i(TAG, "[connectInternal] request ...")
    }

    /**
     * Also used by the timeout to decide whether to report an error, so it depends on the UUID
     * fields as well as the link state.
     */
    fun isConnected(bluetoothAddress: String): Boolean {
        return bluetoothClient.getConnectStatus(bluetoothAddress) == BluetoothProfile.STATE_CONNECTED
                && writeCharactersUUID != null
                && writeServiceUUID != null
    }

    /**
     * Stops the flag and both timers only; the Bluetooth link itself is left as it is.
     */
    fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        started = false
        timeoutHandler.removeCallbacksAndMessages(null)
        retryHandler.removeCallbacksAndMessages(null)
    }
}
