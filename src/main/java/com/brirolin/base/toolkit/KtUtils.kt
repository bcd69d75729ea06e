/*
 * Short wrappers that send blocks to TGThreadPool, plus small Handler, Gson, time and string
 * helpers.
 */
package com.brirolin.base.toolkit

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

//<editor-fold desc="base">
fun ui(block: () -> Unit) {
    TGThreadPool.executeOnUiThread { block() }
}

fun background(block: () -> Unit) {
    TGThreadPool.execute { block() }
}

fun bg(block: () -> Unit) {
    TGThreadPool.execute { block() }
}

fun bgCatching(block: () -> Unit) {
    // runCatching drops any exception from the block, so failures inside it are silent.
    TGThreadPool.execute { runCatching { block() } }
}

fun ui(
    block: () -> Unit,
    delayTime: Long = 0L,
) {
    TGThreadPool.executeOnUiThreadDelayed({ block() }, delayTime)
}

fun Handler.clear() {
    // A null token removes every pending callback and message of this handler.
    removeCallbacksAndMessages(null)
}

/**
 * Each call builds a new Handler bound to the main looper.
 */
inline fun mainHandler(): Handler = Handler(Looper.getMainLooper())

fun <T> Gson.parse(data: String, clazz: Class<T>): T? =
    runCatching { fromJson<T>(data, clazz) }.getOrNull()

fun now(): Long = System.currentTimeMillis()

@OptIn(ExperimentalContracts::class)
fun String?.empty(): Boolean {
    contract {
        // The contract lets callers smart-cast the string to non-null after empty() returns false.
        returns(false) implies (this@empty != null)
    }
    return this == null || length == 0
}
//</editor-fold>
