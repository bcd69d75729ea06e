/*
 * Sends error reports to the upload-log host. uploadLogN and uploadLogE wrap a title and detail
 * into a map tagged NORMAL or FATAL, and uploadLog adds fixed source fields and the current time
 * before posting it. Failed responses are only written to the local log, and nothing is reported
 * back to callers.
 */
package com.brirolin.core.trouble.shooting.logging

import android.text.TextUtils
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.core.backend.service.request.Http
import com.tg.app.util.BizLogWrapper
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 上传一些错误日志
 */
object LiveTimeLogging : BizLogWrapper.BizLogger {
    private const val REPORT_PATH = "/open/exception_report"
    private const val TAG = "LiveTimeLogging_"

    /**
     * Every caller shares this one instance, and SimpleDateFormat is not thread-safe, so it is
     * only used while holding its own lock.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

    override fun uploadLogN(name: String?, detail: String?) {
        // TextUtils.isEmpty treats null as empty, so once this check passes the !! below cannot
        // throw.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(detail)) return
        val map = HashMap<String, String>()
        map["title"] = name!!
        map["detail"] = detail!!
        map["level"] = "NORMAL"
        uploadLog(map)
    }

    override fun uploadLogE(name: String?, detail: String?) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(detail)) return
        val map = HashMap<String, String>()
        map["title"] = name!!
        map["detail"] = detail!!
        map["level"] = "FATAL"
        uploadLog(map)
    }

    override fun uploadLog(param: HashMap<String, String>?) {
        if (TextUtils.isEmpty(CoreApiUrl.TG_UPLOAD_LOG)) {
            TGLog.i(TAG, "[uploadLog] empty host")
            return
        }
        param?.let {
            // Writes straight into the caller's map and overwrites any entries the caller put
            // under these keys, so the caller sees the added fields afterwards.
            it["source"] = "android"
            it["function_module"] = "APP端"
            it["path"] = "Camera/command"
            val loggingTime = synchronized(simpleDateFormat) { simpleDateFormat.format(Date()) }
            it["base_logging_time"] = loggingTime
            Http.build()
                .host(CoreApiUrl.TG_UPLOAD_LOG)
                .path(REPORT_PATH)
                .params(it)
                .post { response ->
                    if (!response.isSuccess) {
                        TGLog.i(TAG, "[uploadLog][onResponse][Error] ${response.code} ${response.message}")
                    }
                }
        }
    }
}
