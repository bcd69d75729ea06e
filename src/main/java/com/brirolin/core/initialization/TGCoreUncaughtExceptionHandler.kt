/*
 * Logs a crash report for an uncaught exception: the thread and throwable, the full stack trace,
 * the device maker, model and SDK level, and a fixed core version string. It does not rethrow or
 * end the process. TGCore calls it before the previous default handler.
 */
package com.brirolin.core.initialization

import android.os.Build
import android.util.Log
import com.tg.appcommon.android.TGLog

class TGCoreUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {

    companion object {
        private const val TAG = "TGCore_Exception_"
    }

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        TGLog.i(TAG, "Uncaught-Exception-Occur : $t, $e")
        TGLog.i(
            TAG,
            "Exception-Stack : ${Log.getStackTraceString(e)}"
        )
        TGLog.i(
            TAG,
            "  |__ PHONE_MODEL : ${Build.MANUFACTURER} ｜ ${Build.MODEL} ｜ ${Build.VERSION.SDK_INT}"
        )
        TGLog.i(
            TAG,
            "  |__ CORE_VERSION_NAME : 2025.0711.0956.21450"
        )
    }
}
