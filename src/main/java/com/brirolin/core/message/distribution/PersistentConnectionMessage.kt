/*
 * Forwards messages to one observer on the main thread. Each observe call replaces the previous
 * observer, and messages arriving with none set are logged and dropped.
 */
package com.brirolin.core.message.distribution

import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.tg.appcommon.android.TGLog

object PersistentConnectionMessage {

    private const val TAG = "PersistentConnectionMessage_"

    private val mainHandler = Handler(Looper.getMainLooper())

    private var observer: Consumer<Message>? = null

    @JvmStatic
    fun observe(consumer: Consumer<Message>) {
        observer = consumer
        TGLog.i(TAG, "[observe] target = $observer")
    }

    @JvmStatic
    fun dispatch(message: Message) {
        observer?.let {
            TGLog.i(TAG, "[dispatch] message = $message")
            // The observer is captured now, so a later observe does not redirect messages already
            // posted.
            mainHandler.post { it.accept(message) }
        } ?: kotlin.run { TGLog.i(TAG, "[dispatch] no target.") }
    }
}
