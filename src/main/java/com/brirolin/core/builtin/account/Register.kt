/*
 * Handles account registration. It requests a REGISTER verification code and runs a captcha when
 * the server asks for one. It creates the account from the code and password, and deletes the
 * current account. Every method returns nothing and reports its outcome later through its
 * consumer. The code request goes through VerificationCode, while create and destroy call Http
 * directly.
 */
package com.brirolin.core.builtin.account

import android.content.Context

import androidx.core.util.Consumer

import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class Register {
    @JvmOverloads
    fun requireVerificationCode(
        context: Context,
        accountName: String,
        phoneAreaCode: String = "86",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        // The public overload sends an empty robot-check result, so the first request never
        // carries a captcha answer.
        requireVerificationCode(context, accountName, phoneAreaCode, "", consumer)
    }

    /**
     * Private because robotCheckResult is only filled in internally, after a captcha round.
     */
    private fun requireVerificationCode(
        context: Context,
        accountName: String,
        phoneAreaCode: String = "86",
        robotCheckResult: String = "",
        consumer: Consumer<Resp<RequireVerificationCodeResp>>
    ) {
        VerificationCode().require(
            accountName, "REGISTER", phoneAreaCode, robotCheckResult = robotCheckResult
        ) { resp: Resp<RequireVerificationCodeResp> ->
            if (resp.data?.requireRobotCheck == true) {
                VerificationCode().robotCheck(context) { cptResp: Resp<String?> ->
                    if (cptResp.success) {
                        requireVerificationCode(
                            context,
                            accountName,
                            phoneAreaCode,
                            cptResp.data ?: "",
                            consumer
                        )  // 重新请求
                    } else {
                        // A failed or cancelled captcha is reported as code -1, and the server's
                        // original reply is dropped.
                        consumer.accept(Resp.error(-1, "Robot Check Been Canceled"))
                    }
                }
            } else {
                // Any other reply is passed on unchanged, including server errors and parse
                // failures from VerificationCode.require.
                consumer.accept(resp)
            }
        }
    }

    @JvmOverloads
    fun create(
        accountName: String,
        verificationCode: String,
        password: String,
        phoneAreaCode: String = "86",
        countryCode: String = "CN",
        consumer: Consumer<Ret>
    ) {
        // Posts the signup form. Only the success flag is used and the response body is never
        // parsed.
        Http.build().path("v2/user/signup")
            .param("username", accountName)
            .param("code", verificationCode)
            .param("pwd", password)
            .param("area_code", phoneAreaCode)
            .param("country_code", countryCode)
            .post { r: HttpResponse ->
                if (r.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    // A missing status code becomes -1 and a missing message becomes an empty
                    // string, so callers always get non-null values.
                    consumer.accept(Ret.error(r.code ?: -1, r.message ?: ""))
                }
            }
    }

    @JvmOverloads
    fun destroy(consumer: Consumer<Ret>) {
        // Sends a DELETE with no parameters and maps the result with the same code and message
        // fallbacks as create.
        Http.build().path("v2/user")
            .delete { r: HttpResponse ->
                if (r.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(r.code ?: -1, r.message ?: ""))
                }
            }
    }
}
