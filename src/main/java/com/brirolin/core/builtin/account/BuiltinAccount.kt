/*
 * Factory that gives one entry point per account feature; each @JvmStatic call returns a new
 * instance, and Java can call these without going through INSTANCE.
 */
package com.brirolin.core.builtin.account

import kotlin.jvm.JvmStatic

object BuiltinAccount {
    @JvmStatic
    fun login(): Login {
        return Login()
    }

    @JvmStatic
    fun register(): Register {
        return Register()
    }

    @JvmStatic
    fun password(): Password {
        return Password()
    }

    @JvmStatic
    fun detail(): Detail {
        return Detail()
    }

    @JvmStatic
    fun verificationCode(): VerificationCode {
        return VerificationCode()
    }
}
