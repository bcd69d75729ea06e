/*
 * Polls a device-match query with the bind token from the intent until a match comes back or the
 * inherited configure timeout fires, then finishes with a result intent. configure() schedules the
 * first query after a delay, and each error schedules another, so only one query chain runs on
 * queryHandler. A success stops the countdown, clears pending queries and returns uuid, id and
 * result 1. A timeout returns result 2, and onDestroy clears any query still pending.
 */
package com.brirolin.feature.device.binding.configure

import android.content.Intent
import android.text.TextUtils
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.valid
import com.brirolin.module.add.match.DeviceMatchQuery
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.DeviceMatchBean

@Destination(
	description = "设备添加|反向扫码配网",
	url = "router://brirolin-ai/binding/network/configure/reverse-qrcode"
)
class DeviceBindingReverseQrcodeConfigureActivity : DeviceBindingNetworkConfigureActivity() {

	private companion object {
		private const val TAG = "_DeviceBinding_" + "_DeviceBindingReverseQrcodeConfigureActivity_"

		/**
		 * Delay in milliseconds (5,000) used both before the first query and between a failed
		 * query and its retry.
		 */
		private const val QUERY_DURATION = 5 * 1000L
	}

	private var bindToken = ""

	private val queryHandler = mainHandler()

	override fun configure() {

		bindToken = intent.getStringExtra("param_device_bind_token") ?: ""

		TGLog.i(TAG, "[configure] bindToken = $bindToken")

		// With an empty token no query is ever scheduled.
		if (TextUtils.isEmpty(bindToken)) return

		// 5s 后开始轮询
		queryHandler.postDelayed({ query() }, QUERY_DURATION)
	}

	override fun onConfigureTimeout() {
		finishOk(Intent().apply {
			// Result code 2 marks a timeout, set against 1 for a found device in onSuccess.
			putExtra("param_device_binding_result", 2)
		})
	}

	private fun query() {
		TGLog.i(TAG, "[query] bindToken = $bindToken")

		DeviceMatchQuery.create().request(
			bindToken,
			object : DeviceMatchQuery.Callback {

				override fun onSuccess(match: DeviceMatchBean?) {

					this@DeviceBindingReverseQrcodeConfigureActivity.apply {

						// Responses that arrive after the activity is no longer valid are dropped.
						if(!valid()) return

						// Once the timeout has fired, a late match is ignored so a second result
						// is not delivered.
						if(isTimeout()) return

						ui {
							val uuid = match?.uuid ?: ""

							TGLog.i(TAG, "[onSuccess] uuid = $uuid")

							// Stopping the countdown and pending retries first keeps
							// onConfigureTimeout or another query from running after the success
							// result.
							cancelCountdown()

							queryHandler.clear()

							finishOk(Intent().apply {
								putExtra("param_device_uuid", uuid)
								// A null match yields uuid "" and id "0".
								putExtra("param_device_id", (match?.id ?: 0L).toString())
								putExtra("param_device_binding_result", 1)
							})
						}
					}
				}

				override fun onError(code: Int, msg: String?) {

					this@DeviceBindingReverseQrcodeConfigureActivity.apply {

						if(!valid()) return

						TGLog.i(TAG, "[onError] code = $code =, msg = $msg")

						// Each error schedules exactly one retry.
						queryHandler.postDelayed({ query() }, QUERY_DURATION)
					}
				}
			}
		)
	}

	override fun onDestroy() {
		super.onDestroy()

		queryHandler.clear()
	}
}
