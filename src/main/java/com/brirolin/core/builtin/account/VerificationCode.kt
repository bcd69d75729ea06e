/*
 * Calls the verification-code endpoints and drives the NetEase captcha. robotCheck shows a captcha
 * in intelligent no-sense mode and passes its validate string to the consumer. require asks the
 * server to send a code for a scene and can carry that validate string. verify checks a code the
 * user entered. The captcha id lives in the companion, is shared by all instances, and must be set
 * with configureCaptchaId before robotCheck runs, or the default value is sent.
 */
package com.brirolin.core.builtin.account

import android.content.Context
import android.text.TextUtils

import androidx.core.util.Consumer

import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

import java.util.Locale

class VerificationCode {
    fun robotCheck(context: Context, consumer: Consumer<Resp<String?>>) {
        // The captcha language comes from the device language. For example, "en" becomes LANG_EN.
        // If the enum has no constant with that name, runCatching yields null and LANG_ZH_CN is
        // used.
        val code = Locale.getDefault().language
        var langType =
            runCatching { CaptchaConfiguration.LangType.valueOf("LANG_" + code.uppercase(Locale.getDefault())) }.getOrNull()
                ?: CaptchaConfiguration.LangType.LANG_ZH_CN
        val config = CaptchaConfiguration.Builder()
            .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
            .captchaId(captchaId) // 设置验证id
            .languageType(langType)
            .listener(object : CaptchaListener {
                override fun onReady() {
                    // 验证码初始化完成
                }

                override fun onValidate(result: String, validate: String, msg: String) {
                    // 验证码验证结果回调
                    if (TextUtils.equals("true", result)) {
                        consumer.accept(Resp.success(validate))
                    } else {
                        consumer.accept(Resp.error(-1, msg))
                    }
                }

                override fun onError(code: Int, msg: String) {
                    // 验证码验证出现错误
                    consumer.accept(Resp.error(code, msg))
                }

                // Only a user close is reported. Other close types leave the consumer uncalled, so
                // any result must come from onValidate or onError.
                override fun onClose(closeType: Captcha.CloseType) {
                    // 验证码被关闭
                    if (closeType == Captcha.CloseType.USER_CLOSE) {
                        consumer.accept(Resp.error(-1, "captcha closed"))
                    }
                }
            }).build(context)

        // A new configuration is built and passed to the singleton on every call, so each check
        // uses the current captchaId and consumer.
        val captcha = Captcha.getInstance().init(config)
        captcha.validate()
    }

    fun require(
        accountName: String = "",
        scene: String,
        phoneAreaCode: String = "",
        token: String = "",
        robotCheckResult: String = "",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        // The request is marked to ignore authorization, unlike verify. Empty defaults are still
        // sent as empty parameters.
        Http.build().path("/v2/msg/send-code")
            .param("username", accountName)
            .ignoreAuthorization(true)
            .param("scene", scene) // 功能场景, 如 REGISTER（注册）
            .param(
                "area_code", phoneAreaCode
            )
            .param(
                "token", token
            )
            .param("robot_check", robotCheckResult) // "验证时的 validate 值"
            .post { r: HttpResponse ->
                if (r.isSuccess) {
                    // A null parse result on a successful reply is turned into a -1 error instead
                    // of a null payload.
                    val data = r.parse(RequireVerificationCodeResp::class.java)
                    if (data != null) {
                        consumer.accept(Resp.success(data))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse"))
                    }
                } else {
                    consumer.accept(Resp.error(r.code ?: -1, r.message ?: ""))
                }
            }
    }

    /**
     * 验证验证码是否正确
     */
    fun verify(
        accountName: String,
        scene: String = "",
        code: String = "",
        consumer: Consumer<Ret>
    ) {
        // The reply body is ignored. Only success or failure, with the usual -1 and empty-message
        // fallbacks, reaches the consumer.
        Http.build().path("/v2/msg/verify-code")
            .param("username", accountName)
            .param("scene", scene)
            .param("code", code)
            .post { r -> if (r.isSuccess) consumer.accept(Ret.success()) else consumer.accept(Ret.error(r.code ?: -1, r.message ?: "")) }
    }

    companion object {
        private const val DEFAULT_CAPTCHA_ID = "YOUR_CAPTCHA_ID"
        /**
         * Mutable and shared by every VerificationCode, and read when robotCheck builds its
         * configuration.
         */
        private var captchaId = DEFAULT_CAPTCHA_ID

        /**
         * Affects only robotCheck calls made after it returns. A check already started keeps the
         * id it was built with.
         */
        fun configureCaptchaId(id: String) {
            captchaId = id
        }
    }
}
