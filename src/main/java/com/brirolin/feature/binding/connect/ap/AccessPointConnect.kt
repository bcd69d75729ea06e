/*
 * Polls Wi-Fi scan results until a hotspot with the given SSID appears, then replaces any saved
 * profile for it with a new one and polls until the device reports a completed association with
 * that SSID. Both polling phases measure elapsed time from the single startConnectTime set in
 * connect, so one timeout covers scanning and joining together. Retries are posted on a
 * main-looper Handler, and any pending retry is cleared before each new one is posted. The outcome
 * goes to callback: success, or error 2 (hotspot never seen), 3 (password needed but empty) or 4
 * (join timed out).
 */
package com.brirolin.feature.binding.connect.ap

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Ret
import com.brirolin.module.core.wifi.scan.WiFiScanManager
import com.tg.appcommon.android.TGWifiUtil

/**
 * 查询设备设置的热点，并连接
 */
class AccessPointConnect(private val context: Context) {

    companion object {
        /**
         * Default total budget in milliseconds for scanning plus joining; for example, with a 2000
         * ms interval this allows roughly ten polls before giving up.
         */
        const val TIMEOUT: Long = 20000L
        const val INTERVAL: Long = 2000L

    }

    /**
     * Every retry after the first runs on the main thread, so callbacks from retries arrive there
     * too.
     */
    private val intervalHandler = Handler(Looper.getMainLooper())

    var timeout: Long = TIMEOUT
    var callback: Consumer<Ret>? = null

    /**
     * Set only by connect, so calling connect again restarts the timeout window.
     */
    private var startConnectTime = 0L

    fun connect(apName: String, apPwd: String?) {
        startConnectTime = System.currentTimeMillis()
        scanInternal(apName, apPwd)
    }

    private fun scanInternal(apName: String, apPwd: String?) {
        if (System.currentTimeMillis() - startConnectTime > timeout) {
            intervalHandler.removeCallbacksAndMessages(null)
            callback?.accept(Ret.error(2, "ap not exist"))
            return
        }
        val scanResults = TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(context))
        var apExist = false
        var apSecurity = false
        var capabilities = ""
        scanResults?.forEach {
            // If several entries match, the last one decides the security flag and capabilities.
            if (!TextUtils.isEmpty(it.SSID) && it.SSID == apName) {
                apExist = true
                apSecurity = TGWifiUtil.isWiFiSecurity(it)
                capabilities = it.capabilities
            }
        }
        if (apExist) {
            // A secured hotspot with a null or empty password ends the attempt here with no retry.
            if (apSecurity && TextUtils.isEmpty(apPwd)) {
                callback?.accept(Ret.error(3, "password required!"))
            } else {
                connectInternal(apName, apPwd, apSecurity, capabilities)
            }
        } else {
            intervalHandler.removeCallbacksAndMessages(null)
            intervalHandler.postDelayed({ scanInternal(apName, apPwd) }, INTERVAL)
        }
    }

    private fun connectInternal(apName: String, apPwd: String?, apSecurity: Boolean, capabilities: String) {
        // An existing profile for this SSID is removed first so that the new credentials are the
        // ones used.
        TGWifiUtil.removeWifi(apName, context)
        if (apSecurity) {
            WiFiScanManager.scanner()
                .addCameraWifiImpl(apName, apPwd, context, true, TGWifiUtil.getWifiCipher(capabilities))
        } else {
            WiFiScanManager.scanner().addCameraWifi(apName, context)
        }
        checkConnectInternal(apName)
    }

    /**
     * Uses the same startConnectTime, so time spent scanning reduces the time left for joining.
     */
    private fun checkConnectInternal(apName: String) {
        if (System.currentTimeMillis() - startConnectTime > timeout) {
            intervalHandler.removeCallbacksAndMessages(null)
            callback?.accept(Ret.error(4, "ap connect timeout"))
            return
        }
        if (isConnected(apName)) {
            callback?.accept(Ret.success())
        } else {
            intervalHandler.removeCallbacksAndMessages(null)
            intervalHandler.postDelayed({ checkConnectInternal(apName) }, INTERVAL)
        }
    }

    fun isConnected(apName: String): Boolean {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectedInfo: WifiInfo? = wifiManager.connectionInfo
        // The platform reports the SSID wrapped in double quotes, which are stripped before
        // comparing; null connection info becomes an empty string and fails the match.
        val connectedSSID = connectedInfo?.ssid?.replace("\"", "") ?: ""
        // Requiring COMPLETED means association and authentication have finished, not just that
        // the SSID matches.
        return connectedSSID == apName && connectedInfo?.supplicantState == SupplicantState.COMPLETED
    }

    /**
     * Stops any pending scan or connection poll so that no further callback fires.
     */
    fun destroy() {
        intervalHandler.removeCallbacksAndMessages(null)
    }
}
