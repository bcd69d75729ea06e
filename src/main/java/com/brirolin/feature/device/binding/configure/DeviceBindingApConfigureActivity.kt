/*
 * Configures a device through its access point and then polls until the device shows up as
 * matched. configure reads the device identity, Wi-Fi SSID and password from the intent and passes
 * them, with the user id, to DeviceApNetworkConfigure. A successful send stores the returned token
 * in bindToken and schedules query 5 seconds later. query looks up a match by that token and
 * retries every 5 seconds on error until a match finishes the activity with result 1, uuid and id.
 * A failed send or the base countdown finishes with result 2.
 */
package com.brirolin.feature.device.binding.configure

import android.content.Intent
import android.os.Handler

import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.valid
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.module.add.configure.DeviceApNetworkConfigure
import com.brirolin.module.add.match.DeviceMatchQuery
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.DeviceMatchBean

@Destination(
    url = "router://brirolin-ai/binding/network/configure/ap",
    description = "设备添加|AP配网"
)
class DeviceBindingApConfigureActivity : DeviceBindingNetworkConfigureActivity() {

    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingApConfigureActivity_"

        /**
         * Delay in milliseconds before the first match query after a token arrives, and between
         * retries after a query error.
         */
        private const val QUERY_DURATION = 5000L
    }

    private var deviceApNetworkConfigure: DeviceApNetworkConfigure? = null
    /**
     * Set only by a successful send; query reads it, so query is never scheduled before it is
     * filled.
     */
    private var bindToken: String = ""
    private var searchedDeviceIdentity: String = ""
    private var selectedWiFiSsid: String = ""
    private var selectedWiFiPwd: String = ""

    /**
     * Shared by the first scheduled query and every retry, so clearing it stops the whole polling
     * loop.
     */
    private val queryHandler: Handler = mainHandler()

    override fun configure() {
        // Missing extras become empty strings rather than null.
        searchedDeviceIdentity = intent.getStringExtra("param_searched_device_identity") ?: ""
        selectedWiFiSsid = intent.getStringExtra("param_selected_wifi_ssid") ?: ""
        selectedWiFiPwd = intent.getStringExtra("param_selected_wifi_password") ?: ""
        TGLog.i(TAG, "[configure] searchedDeviceIdentity = $searchedDeviceIdentity")
        connectDeviceAp()
    }

    /**
     * The base countdown ran out, so the activity finishes with result 2 and no uuid or id.
     */
    override fun onConfigureTimeout() {
        val intent = Intent().apply {
            putExtra("param_device_binding_result", 2)
        }
        finishOk(intent)
    }

    private fun connectDeviceAp() {
        TGLog.i(TAG, "[connectDeviceAp] ")
        val userId = HttpConfigurations.getInstance().userId()

        val callback = object : DeviceApNetworkConfigure.Callback {
            override fun onSuccess(token: String?) {
                TGLog.i(TAG, "[connectDeviceAp][onSuccess] token = $token")
                // A null token schedules nothing, which leaves the base countdown to end the flow
                // with result 2.
                if (token != null) {
                    bindToken = token
                    queryHandler.postDelayed({ query() }, QUERY_DURATION)
                }
            }

            override fun onFailed(errorCode: Int) {
                TGLog.i(TAG, "[connectDeviceAp][onFailed] errorCode = $errorCode")
                val intent = Intent().apply {
                    putExtra("param_device_binding_result", 2)
                }
                this@DeviceBindingApConfigureActivity.finishOk(intent)
            }
        }
        // The instance is kept so that onDestroy can destroy it.
        deviceApNetworkConfigure = DeviceApNetworkConfigure.create(
            this,
            userId,
            searchedDeviceIdentity,
            null,
            selectedWiFiSsid,
            selectedWiFiPwd,
            callback
        )
        deviceApNetworkConfigure?.send()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the configure session and drops pending queries so that no retry fires after
        // the activity is gone.
        deviceApNetworkConfigure?.destroy()
        queryHandler.clear()
    }

    private fun query() {
        TGLog.i(TAG, "[query] bindToken = $bindToken")
        DeviceMatchQuery.create().request(bindToken, object : DeviceMatchQuery.Callback {
            override fun onSuccess(match: DeviceMatchBean?) {
                if (!valid()) {
                    return
                }
                // A match that arrives once isTimeout reports true is ignored.
                if (isTimeout()) {
                    return
                }

                ui {
                    val uuid = match?.uuid ?: ""
                    TGLog.i(TAG, "[query][onSuccess] uuid = $uuid")
                    // Stops both the countdown and any pending retry before finishing, so neither
                    // a timeout result nor another query follows the success result.
                    cancelCountdown()
                    queryHandler.clear()
                    val intent = Intent().apply {
                        putExtra("param_device_uuid", uuid)
                        // A missing id is sent as "0"; for example, id 42 is sent as "42".
                        putExtra("param_device_id", (match?.id ?: 0L).toString())
                        putExtra("param_device_binding_result", 1)
                    }
                    finishOk(intent)
                }
            }

            override fun onError(code: Int, msg: String?) {
                if (!valid()) {
                    return
                }
                TGLog.i(TAG, "[query][onError] code = $code =, msg = $msg")
                // Retries with no limit every 5 seconds; only a match, the countdown or onDestroy
                // ends the loop.
                queryHandler.postDelayed({ query() }, QUERY_DURATION)
            }
        })
    }
}
