/*
 * Activity shortcuts that set a result before finishing, so the caller receives it, and a check
 * that the activity is neither finishing nor destroyed.
 */
package com.brirolin.base.toolkit

import android.app.Activity
import android.content.Intent

//<editor-fold desc="base">
fun Activity.finishCancel() {
    setResult(Activity.RESULT_CANCELED)
    finish()
}

fun Activity.finishOk() {
    setResult(Activity.RESULT_OK)
    finish()
}

fun Activity.finishOk(data: Intent) {
    setResult(Activity.RESULT_OK, data)
    finish()
}

fun Activity.valid(): Boolean = !isDestroyed && !isFinishing
//</editor-fold>
