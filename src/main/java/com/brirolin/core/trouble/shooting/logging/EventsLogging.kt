/*
 * Posts a caller-supplied map of event fields to the upload-log host at REPORT_PATH, then reports
 * each response's outcome to the single shared uploadCallback. Nothing is sent when the host
 * constant is empty or the map is null, and in those cases no callback fires.
 */
package com.brirolin.core.trouble.shooting.logging

import android.text.TextUtils
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.tg.app.util.BizLogWrapper
import com.tg.appcommon.android.TGLog

/**
 * 上传一些事件日志
 */
object EventsLogging : BizLogWrapper.BizLogger {
    private const val REPORT_PATH = "/exception/app/user/action"
    private const val TAG = "EventsLogging_"

    /**
     * Holds a single global listener, so assigning a new one replaces the old one; it is called
     * from the post response lambda with success or failure.
     */
    var uploadCallback: UploadCallback? = null

    override fun uploadLogN(name: String?, detail: String?) {}

    override fun uploadLogE(name: String?, detail: String?) {}

    override fun uploadLog(param: HashMap<String, String>?) {
        if (TextUtils.isEmpty(CoreApiUrl.TG_UPLOAD_LOG)) {
            TGLog.i(TAG, "[uploadLog] empty host")
            return
        }
        param?.let {
            Http.build()
                .host(CoreApiUrl.TG_UPLOAD_LOG)
                .path(REPORT_PATH)
                .params(it)
                .post { response ->
                    if (!response.isSuccess) {
                        uploadCallback?.onFailure()
                        TGLog.i(TAG, "[uploadLog][onResponse][Error] ${response.code} ${response.message}")
                    } else {
                        uploadCallback?.onSuccess()
                        TGLog.i(TAG, "[uploadLog][onResponse][Success]")
                    }
                }
        }
    }

    interface UploadCallback {
        fun onSuccess()
        fun onFailure()
    }
}
