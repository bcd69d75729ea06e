/*
 * Polls Wi-Fi scan results every DELAY_SCAN, keeping non-empty SSIDs that matchingRule accepts,
 * and reports them to the listener whenever a round finds any. start() cancels earlier timers,
 * arms one timeout for duration, then runs the first round; stop() removes both pending callbacks.
 * With the defaults of 10000 ms and 3000 ms, rounds run at about 0, 3, 6 and 9 s before the
 * timeout ends polling.
 */
package com.brirolin.feature.binding.search

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.Consumer
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.android.TGWifiUtil

open class DeviceBindingSearchWiFi constructor(private val context: Context,
                                               private val listener: Consumer<Resp<List<String>>>) : DeviceBindingSearch {

    var matchingRule: MatchingRule? = DefaultWiFiMatchingRule()

    private val scanHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    var duration = DURATION
    private val searched = ArrayList<String>()

    override fun start() {
        stop()
        timeoutHandler.postDelayed({
            TGLog.i(TAG, "[time-out] ")
            stop()
            // The check sees only the latest round's results, so earlier finds do not prevent
            // error 6.
            if (searched.size < 1) {
                TGLog.i(TAG, "[time-out] nothing searched")
                listener.accept(
                    Resp.error(6, "nothing searched")
                )
            }
        }, duration)
        startInternal()
    }

    private fun startInternal() {
        val mWifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        TGLog.i(TAG, "[start] isWifiEnabled() = ${mWifiManager.isWifiEnabled}")
        if (mWifiManager.isWifiEnabled) {
            mWifiManager.startScan()
            val list = TGWifiUtil.getWifiScanResult(context)
            val results = TGWifiUtil.noSameName(list)
            val ret = ArrayList<String>()
            results?.let {
                it.forEach { item: ScanResult ->
                    TGLog.i(TAG, "[start] SSID = $item")
                    // A null matchingRule accepts every SSID; the default rule accepts those the
                    // IoT device rule rejects.
                    val matched = matchingRule?.match(item.SSID) ?: true
                    if(!TextUtils.isEmpty(item.SSID) && matched)
                        ret.add(item.SSID)
                }
            }
            // Results are replaced, not accumulated, so SSIDs missing from this scan drop out of
            // the reported list.
            searched.clear()
            searched.addAll(ret)
            if (ret.size > 0) {
                listener.accept(Resp.success(searched))
            }
            scanHandler.postDelayed({
                startInternal()
            }, DELAY_SCAN)
        } else {
            // stop() here also removes the timeout, so error 7 is not followed by error 6.
            listener.accept(Resp.error(7, "wifi not enabled"))
            stop()
        }
    }

    override fun stop() {
        timeoutHandler.removeCallbacksAndMessages(null)
        scanHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val TAG = "DeviceBindingSearchWiFi_"

        private const val DURATION = (10 * 1000).toLong()
        private const val DELAY_SCAN = (3 * 1000).toLong()
    }
}
