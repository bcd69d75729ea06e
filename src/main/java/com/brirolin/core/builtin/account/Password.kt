/*
 * Covers password recovery and change. requireVerificationCode asks for a FORGET code and can loop
 * through a robot check, which is shown and the request resent with the check's output, as in
 * Login. reset then submits that code with the new password. modify changes the password using the
 * old one, with no code involved. Every call ends with one consumer callback: a success, or -1
 * with a message when the flow stops locally.
 */
package com.brirolin.core.builtin.account

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class Password {

    @JvmOverloads
    fun requireVerificationCode(context: Context,
                                accountName: String,
                                phoneAreaCode: String = "86",
                                consumer: Consumer<Resp<RequireVerificationCodeResp>>) {
        requireVerificationCode(context,
                accountName,
                phoneAreaCode,
                "",
                consumer)
    }

    private fun requireVerificationCode(context: Context,
                                        accountName: String,
                                        phoneAreaCode: String,
                                        robotCheckResult: String,
                                        consumer: Consumer<Resp<RequireVerificationCodeResp>>) {
        // "FORGET" tells VerificationCode which flow the code is for. An empty robotCheckResult
        // means no check has been passed yet; the retry below supplies the check's data string, or
        // "" if it is null.
        VerificationCode()
                .require(accountName,
                        "FORGET",
                        phoneAreaCode = phoneAreaCode,
                        robotCheckResult = robotCheckResult,
                        consumer = Consumer {
                            val data = it.data
                            if (data != null && data.requireRobotCheck) {
                                VerificationCode().robotCheck(context) {
                                    if (it.success) {
                                        requireVerificationCode(context,
                                                accountName,
                                                phoneAreaCode,
                                                it.data ?: "",
                                                consumer)
                                    } else {
                                        // Ends the flow with -1 when the check does not succeed,
                                        // so the consumer still receives exactly one result.
                                        consumer.accept(Resp.error(-1, "Robot Check Been Canceled"))
                                    }
                                }
                            } else {
                                // Passes the server's own response through when no check is
                                // needed, including error responses whose data is null.
                                consumer.accept(it)
                            }
                        })
    }

    /**
     * Expects the code from the FORGET request above, sent with username, new pwd and area_code;
     * success carries no data.
     */
    @JvmOverloads
    fun reset(accountName: String,
              password: String,
              verificationCode: String,
              phoneAreaCode: String = "86",
              consumer: Consumer<Ret>) {
        Http.build()
                .path("v2/user/pwd/reset")
                .param("username", accountName)
                .param("code", verificationCode)
                .param("pwd", password)
                .param("area_code", phoneAreaCode)
                .post {
                    if (it.isSuccess) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
    }

    /**
     * PATCH with old_pwd and new_pwd, so the server must already know who the user is. Failures
     * map a null code to -1 and a null message to "".
     */
    fun modify(oldPassword: String, newPassword: String, consumer: Consumer<Ret>) {
        Http.build()
                .path("/v2/user/pwd")
                .param("old_pwd", oldPassword)
                .param("new_pwd", newPassword)
                .patch {
                    if (it.isSuccess) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
    }
}
