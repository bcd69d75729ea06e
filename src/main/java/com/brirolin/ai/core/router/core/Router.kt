/*
 * Router instances are one-shot builders: to, param, activityFlag and result only record values,
 * and launch reads them once. launch looks up the url in a map shared by every Router, built on
 * first use by scanning the manifest's activities. It then either registers a single-use result
 * launcher with the caller's registry or calls startActivity directly. The KEYS counter, also
 * shared, keeps each registration key distinct.
 */
package com.brirolin.ai.core.router.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.brirolin.ai.core.router.annotations.Destination
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens the activity whose @Destination url matches: Router.from(context).to(url).param(..)
 * .result { .. }.launch(). A result callback is delivered through the caller's
 * ActivityResultRegistry, so it needs a ComponentActivity as context; otherwise the screen is
 * only started.
 */
class Router private constructor(private val context: Context) {

    /**
     * An url that is never set stays empty and, unless an activity declares that url, launch only
     * logs a warning and returns.
     */
    private var url = ""
    /**
     * Repeated param calls accumulate, and a later value for the same key replaces the earlier
     * one.
     */
    private val params = Bundle()
    /**
     * activityFlag replaces the flags rather than OR-ing them, so only the last call's value
     * reaches the Intent.
     */
    private var flags = 0
    private var result: ((ActivityResult) -> Unit)? = null

    fun to(url: String) = apply { this.url = url }

    fun param(params: Bundle) = apply { this.params.putAll(params) }

    fun param(key: String, value: String?) = apply { params.putString(key, value) }

    fun activityFlag(flags: Int) = apply { this.flags = flags }

    fun result(callback: (ActivityResult) -> Unit) = apply { result = callback }

    fun launch() {
        val target = destinations(context)[url]
        if (target == null) {
            Log.w(TAG, "[launch] no destination for $url")
            return
        }
        val intent = Intent(context, target).putExtras(params).addFlags(flags)
        val callback = result
        // A result callback given with a context that is not a ComponentActivity is dropped: the
        // screen still starts, but the callback is never called.
        if (callback != null && context is ComponentActivity) {
            // The launcher is declared before register so the callback can unregister it after the
            // first result. This register overload is not tied to a lifecycle, so nothing else
            // removes it.
            var launcher: ActivityResultLauncher<Intent>? = null
            launcher = context.activityResultRegistry.register(
                "router_" + KEYS.incrementAndGet(),
                ActivityResultContracts.StartActivityForResult()
            ) {
                launcher?.unregister()
                callback(it)
            }
            launcher.launch(intent)
        } else {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    companion object {
        private const val TAG = "Router_"
        private val KEYS = AtomicInteger()
        /**
         * Null until the first launch fills it, then reused for the rest of the process.
         */
        private var destinations: Map<String, Class<*>>? = null

        @JvmStatic
        fun from(context: Context) = Router(context)

        /**
         * url -> activity, read once from the @Destination of every activity in the manifest.
         */
        @Synchronized
        private fun destinations(context: Context): Map<String, Class<*>> {
            destinations?.let { return it }
            val found = HashMap<String, Class<*>>()
            context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
                .activities?.forEach { info ->
                    try {
                        // initialize=false loads the class without running its static
                        // initializers, since only the annotation is read.
                        val cls = Class.forName(info.name, false, context.classLoader)
                        // Activities without @Destination are skipped, and if two share a url, the
                        // one later in the manifest list wins.
                        cls.getAnnotation(Destination::class.java)?.let { found[it.url] = cls }
                    } catch (e: ClassNotFoundException) {
                        Log.w(TAG, "[destinations] ${info.name} not found")
                    }
                }
            // Even an empty map is cached, and @Synchronized keeps concurrent first calls from
            // scanning twice.
            destinations = found
            return found
        }
    }
}
