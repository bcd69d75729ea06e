/*
 * Collects SDK settings through a fluent Builder and copies them into a Configurations instance
 * that TGCore.initialize reads. Each setter stores one value on the builder and returns the same
 * builder, so calls chain in any order. Nothing reaches a Configurations object until build()
 * runs. build() copies every field and, when no package name was given, substitutes the host
 * application's package name.
 */
package com.brirolin.core.initialization

import android.app.Application
import android.text.TextUtils
import com.brirolin.core.backend.service.ep.Env

/**
 * The constructor is private, so instances come only from Builder.build(), but the fields stay
 * public vars and can still be changed after building.
 */
class Configurations private constructor(
    val application: Application,
) {
    var appId: String = ""
    var language: String = ""
    var country: String = ""
    var packageName: String = ""
    var debugMode: Boolean = false
    /**
     * Null means no environment was chosen, and TGCore.initialize then configures Env.PRODUCT.
     */
    var env: Env? = null
    var googleChannel: Boolean = false
    /**
     * Defaults to true, so remote configuration is requested during initialization unless the
     * caller opts out.
     */
    var userProtocolAgreed: Boolean = true

    override fun toString(): String {
        return "Configurations(application=$application, appId='$appId', language='$language', " +
            "country='$country', packageName='$packageName', debugMode=$debugMode, env=$env, " +
            "googleChannel=$googleChannel, userProtocolAgreed=$userProtocolAgreed)"
    }

    class Builder(private val application: Application) {

        private companion object {
            @Deprecated("No need to config")
            const val ZH_CN = "zh-cn"
        }

        private var appId: String = ""
        /**
         * Language starts as ZH_CN rather than empty, so a builder that never calls setLanguage
         * still yields a language.
         */
        private var language: String = ZH_CN
        private var country: String = ""
        private var packageName: String = ""
        private var debugMode: Boolean = false
        private var env: Env? = null
        private var googleChannel: Boolean = false
        private var userProtocolAgreed: Boolean = true

        fun setUserProtocolAgreed(userProtocolAgreed: Boolean): Builder {
            this.userProtocolAgreed = userProtocolAgreed
            return this
        }

        fun setGoogleChannel(googleChannel: Boolean): Builder {
            this.googleChannel = googleChannel
            return this
        }

        fun setPackageName(packageName: String): Builder {
            this.packageName = packageName
            return this
        }

        fun setAppId(appId: String): Builder {
            this.appId = appId
            return this
        }

        fun setLanguage(language: String): Builder {
            this.language = language
            return this
        }

        fun setCountry(country: String): Builder {
            this.country = country
            return this
        }

        fun enableDebugMode(enable: Boolean): Builder {
            this.debugMode = enable
            return this
        }

        fun setEnvironment(env: Env): Builder {
            this.env = env
            return this
        }

        /**
         * For example, setPackageName("") or no call at all leaves packageName empty, so the built
         * object gets application.packageName; a non-empty value is kept as given.
         */
        fun build(): Configurations {
            val config = Configurations(application)
            config.appId = this.appId
            config.language = this.language
            config.country = this.country
            config.debugMode = this.debugMode
            config.env = this.env
            config.packageName = this.packageName
            // Fall back to the host application's package name
            if (TextUtils.isEmpty(config.packageName)) {
                config.packageName = application.packageName
            }
            config.userProtocolAgreed = this.userProtocolAgreed
            config.googleChannel = this.googleChannel
            return config
        }
    }
}
