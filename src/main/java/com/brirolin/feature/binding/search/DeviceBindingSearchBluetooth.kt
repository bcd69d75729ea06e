/*
 * Searches for nearby Bluetooth devices by repeating a combined LE and classic scan, filtering
 * each found device through matchingRule and reporting the growing result list to the listener.
 * start() cancels any earlier run, clears results, arms a single timeout, then launches the first
 * scan round. Each round schedules the next one DELAY_SCAN later for as long as the start flag
 * holds. stop() clears that flag, stops the client search and removes both pending timers, ending
 * the retry chain and the timeout together.
 */
package com.brirolin.feature.binding.search

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.ClientManager
import com.inuker.bluetooth.library.search.SearchRequest
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog

class DeviceBindingSearchBluetooth(
    private val context: Context,
    private val listener: Consumer<Resp<List<SearchedDevice>>>
) : DeviceBindingSearch {

    /**
     * Checked when each retry fires; only stop() clears it, which ends the chain of scan rounds.
     */
    private var start = false

    /**
     * When set to null, every found device is accepted.
     */
    var matchingRule: MatchingRule? = DefaultIotDeviceMatchingRule()

    private val bluetoothClient: BluetoothClient = ClientManager.getClient()

    private val scanHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    var duration: Long = DURATION
    /**
     * Cleared by start(), so only devices from the current run count in the timeout's empty
     * check.
     */
    private val searched = ArrayList<SearchedDevice>()

    fun enableBluetooth() {
        bluetoothClient.openBluetooth()
    }

    fun isBluetoothEnabled(): Boolean {
        return bluetoothClient.isBluetoothOpened
    }

    override fun start() {
        TGLog.i(TAG, "[start] ")
        // Stopping first cancels a previous run's timeout and retry, so repeated start() calls
        // never stack timers.
        stop()
        searched.clear()

        start = true
        // Default duration is 90000 ms. Error 6 is sent only if nothing has been added to the
        // list in this run.
        timeoutHandler.postDelayed({
            TGLog.i(TAG, "[time-out] ")
            stop()
            if (searched.size < 1) {
                // The delay was fixed when this was posted, but duration is read now, so changing
                // duration mid-run alters only this message.
                listener.accept(
                    Resp.error(6, "timeout, nothing searched in $duration ms")
                )
            }
        }, duration)
        startInternal()
    }

    private fun startInternal() {
        // If Bluetooth is off, on the first round or any retry, error 9 is sent and stop() cancels
        // the timeout, so error 6 never follows.
        if (!bluetoothClient.isBluetoothOpened) {
            TGLog.i(TAG, "[startInternal] phone bluetooth not enabled")
            listener.accept(
                Resp.error(9, "phone bluetooth not enabled")
            )
            stop()
            return
        }

        TGLog.i(TAG, "[startInternal] ...")

        // Each round asks for a 3000 ms LE scan and a 5000 ms classic scan; with the default 90000
        // ms duration and 12000 ms between rounds, rounds start at about 0, 12, ... 84 s, eight in
        // all, before the timeout stops them.
        val request: SearchRequest = SearchRequest.Builder()
            .searchBluetoothLeDevice(NORMAL_DEVICE_SCAN_DURATION)
            .searchBluetoothClassicDevice(BLE_DEVICE_SCAN_DURATION)
            .build()

        bluetoothClient.search(request, object : SearchResponse {
            override fun onSearchStarted() {
                TGLog.i(TAG, "[startInternal][onSearchStarted] ")
            }

            override fun onDeviceFounded(device: SearchResult?) {
                device?.let {
                    // This check only decides whether the name is logged; filtering happens
                    // through matchingRule below.
                    if (!TextUtils.isEmpty(it.name) && "NULL" != it.name && "" != it.name.trim()) {
                        TGLog.i(TAG, "[startInternal][onDeviceFounded] name: ${it.name}")
                    }

                    val matched = matchingRule?.match(it.name) ?: true
                    if(!matched) {
                        return
                    }
                    val sd = SearchedDevice(it.name, it.address)
                    TGLog.i(TAG, "[startInternal][onDeviceFounded] matched: $sd")
                    // Duplicates are detected by name, not by address as SearchedDevice equality
                    // is, so two devices sharing a name yield one entry.
                    var contains = false

                    if (searched.size > 0) {
                        TGLog.i(TAG, "[startInternal][onDeviceFounded]     current searched:")
                        for (item in searched) {
                            TGLog.i(TAG, "[startInternal][onDeviceFounded]         |__ $item")
                            if (it.name == item.name) {
                                contains = true
                            }
                        }
                    }

                    if (!contains) {
                        TGLog.i(TAG, "[startInternal][onDeviceFounded]     add to result.")
                        searched.add(sd)
                        // The listener gets the shared searched list, which later finds extend and
                        // the next start() clears.
                        listener.accept(Resp.success(searched))
                    }
                }
            }

            override fun onSearchStopped() {
                TGLog.i(TAG, "[startInternal][onSearchStopped] ")
            }

            override fun onSearchCanceled() {
                TGLog.i(TAG, "[startInternal][onSearchCanceled] ")
            }
        })
        TGLog.i(TAG, "[startInternal] started.")

        // Restart the search periodically until stopped or timed out
        scanHandler.postDelayed({
            if (start) {
                TGLog.i(TAG, "[startInternal][reach-retry-delay] current searched size = ${searched.size}")
                startInternal()
            } else {
                TGLog.i(TAG, "[startInternal][reach-retry-delay] not started, no more retry.")
            }
        }, DELAY_SCAN)
    }

    override fun stop() {
        TGLog.i(TAG, "[stop] ")

        start = false
        bluetoothClient.stopSearch()
        scanHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * 10 * 1000 * 9 gives 90000 ms.
         */
        private const val DURATION: Long = (10 * 1000 * 9).toLong()

        // 普通设备扫描时长
        private const val NORMAL_DEVICE_SCAN_DURATION = 3000
        private const val BLE_DEVICE_SCAN_DURATION = 5000
        private const val DELAY_SCAN: Long = 10 * 1000 + 2000
        private const val TAG = "_DeviceBindingSearchBluetooth_"
    }
}
