package com.brirolin.core.backend.service.ep

import android.text.TextUtils
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.core.backend.service.api.CoreBackendService
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor
import com.tg.appcommon.android.TGLog

object Environment {
    const val TAG = "_Environment_"

    private const val SELECTED_ENV = "com.brirolin.core.Environment"

    /**
     * Configure the environment to be used.
     * @param env Environment to be configured
     */
    @JvmStatic
    fun configure(env: Env) {
        TGLog.i(TAG, "[configure] ")
        // Hosts stored for another environment are dropped, so reset loads the new defaults.
        if (env != current()) {
            PreferenceUtil.setString(GlobalApplicationContext.application(), EnvironmentProxy.PRE_SERVER_URL, "")
            PreferenceUtil.setString(GlobalApplicationContext.application(), EnvironmentProxy.PRE_SERVER__OPEN_API_URL, "")
        }
        // The enum name is stored, so current() can read it back with Env.valueOf.
        PreferenceUtil.setStringCommit(GlobalApplicationContext.application(), SELECTED_ENV, env.name)

        EnvironmentProxy.reset()
        CoreBackendService.reset()
    }

    /**
     * Enable or disable the debug mode, including the http logging
     * @param enabled set true to enable the debug mode
     */
    @JvmStatic
    fun enableDebugMode(enabled: Boolean) {
        EnvironmentProxy.setDebug(enabled)
        HttpLoggingInterceptor.enableLogging = enabled
    }

    /**
     * Enable or disable the debug https mode
     * @param enabled set true to enable the debug https mode
     */
    @JvmStatic
    fun enableDebugHttps(enabled: Boolean) {
        EnvironmentProxy.setDebugHttps(enabled)
    }

    /**
     * Get the current configured environment
     * @return return Env.PRODUCT by default
     */
    @JvmStatic
    fun current(): Env {
        val value = PreferenceUtil.getString(GlobalApplicationContext.application(), SELECTED_ENV, Env.PRODUCT.name)
        var env = Env.PRODUCT
        // A stored name that matches no Env constant makes valueOf throw; that is caught and
        // PRODUCT is kept, as it is for an empty value.
        try {
            if (!TextUtils.isEmpty(value)) {
                env = Env.valueOf(value)
            }
        } catch (it: Throwable) {
            TGLog.i(TAG, "[current] error while parse: $it")
        }
        return env
    }
}
