/*
 * Shows one short toast at a time from any thread, cancelling the previous one first; calls made
 * off the main thread are re-posted to the main looper.
 */
package com.brirolin.core.trouble.shooting.entry

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.brirolin.base.toolkit.GlobalApplicationContext

/*
 * @Desc: Toast Helper
 *
 */
object T {
    private var toast: Toast? = null

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    fun show(message: String?) {
        // Must operate on MainThread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (toast != null) {
                toast!!.cancel()
            }

            toast = Toast.makeText(GlobalApplicationContext.application(), message, Toast.LENGTH_SHORT)
            toast!!.show()
        } else {
            // Re-enters show on the main thread, where the cancel-and-replace runs.
            mainHandler.post { show(message) }
        }
    }

    fun show(resId: Int) {
        val context: Context = GlobalApplicationContext.application()
        show(context.getString(resId))
    }
}
