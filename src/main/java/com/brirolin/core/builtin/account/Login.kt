/*
 * Handles account sign-in: requesting a LOGIN verification code, logging in with a code or a
 * password, and logging out. The code request may pass through a robot check: when the server
 * flags it, the check is shown and the request is sent again with its result, before the caller
 * hears anything. Both login calls store the returned access token in the HttpConfigurations
 * singleton, then hand the parsed LoginRet to the consumer. The class has no fields, so instances
 * can be created freely.
 */
package com.brirolin.core.builtin.account

import android.content.Context
import androidx.core.util.Consumer
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

class Login {
    @JvmOverloads
    fun requireVerificationCode(
            context: Context,
            accountName: String,
            phoneAreaCode: String = "86",
            consumer: Consumer<Resp<RequireVerificationCodeResp>>) {
        requireVerificationCode(context,
                accountName,
                phoneAreaCode,
                "",
                consumer)
    }

    /**
     * robotCheckResult starts as "" on the first attempt and carries the check's output on the
     * retry. The recursion repeats the check every time the server still reports
     * requireRobotCheck.
     */
    private fun requireVerificationCode(context: Context,
                                        accountName: String,
                                        phoneAreaCode: String,
                                        robotCheckResult: String,
                                        consumer: Consumer<Resp<RequireVerificationCodeResp>>) {
        VerificationCode()
                .require(accountName,
                        "LOGIN",
                        phoneAreaCode = phoneAreaCode, robotCheckResult = robotCheckResult,
                        consumer = Consumer {
                            val data = it.data
                            // A null data (for example an error response) skips the check and is
                            // forwarded unchanged to the caller.
                            if (data != null && data.requireRobotCheck) {
                                VerificationCode().robotCheck(context) {
                                    if (it.success) {
                                        requireVerificationCode(context,
                                                accountName,
                                                phoneAreaCode,
                                                it.data ?: "",
                                                consumer)
                                    } else {
                                        // A cancelled or failed check ends the flow here with -1,
                                        // and no further request is sent.
                                        consumer.accept(Resp.error(-1, "Robot Check Been Canceled Or Failed"))
                                    }
                                }
                            } else {
                                // This is the only exit that passes the server's own response
                                // through, successful or not.
                                consumer.accept(it)
                            }
                        })
    }

    @JvmOverloads
    fun loginWithVerificationCode(accountName: String,
                                  verificationCode: String,
                                  phoneAreaCode: String = "86",
                                  consumer: Consumer<Resp<LoginRet>>) {
        // Sends username, code and area_code to v2/user/login/code; the callback mirrors login()
        // below.
        Http.build()
                .path("v2/user/login/code")
                .param("username", accountName)
                .param("code", verificationCode)
                .param("area_code", phoneAreaCode)
                .post {
                    if (it.isSuccess) {
                        val token = it.parse(LoginRet::class.java)
                        if (token != null) {
                            // Set before the consumer runs, so code inside the callback already
                            // sees the new token; a null accessToken stores "".
                            HttpConfigurations.getInstance().userToken = token.accessToken ?: ""
                            consumer.accept(Resp.success(token))
                        } else {
                            consumer.accept(Resp.error(-1, "error while parse"))
                        }
                    } else {
                        // A null code or message from the transport becomes -1 or "" respectively.
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
    }

    @JvmOverloads
    fun login(accountName: String,
              password: String,
              phoneAreaCode: String = "86",
              consumer: Consumer<Resp<LoginRet>>) {
        // Password login; the same fields as the code login, but "pwd" replaces "code".
        Http.build()
                .path("v2/user/login")
                .param("username", accountName)
                .param("pwd", password)
                .param("area_code", phoneAreaCode)
                .post {
                    if (it.isSuccess) {
                        val token = it.parse(LoginRet::class.java)
                        if (token != null) {
                            HttpConfigurations.getInstance().userToken = token.accessToken ?: ""
                            consumer.accept(Resp.success(token))
                        } else {
                            consumer.accept(Resp.error(-1, "error while parse"))
                        }
                    } else {
                        consumer.accept(Resp.error(it.code ?: -1, it.message ?: ""))
                    }
                }
    }

    /**
     * Only reports the outcome; nothing here changes the stored userToken.
     */
    fun logout(consumer: Consumer<Ret>) {
        Http.build()
                .path("v2/user/logout")
                .get {
                    if (it.isSuccess) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(it.code ?: -1, it.message ?: ""))
                    }
                }
    }

}
