/*
 * Sends social-login and quick-phone account requests to the backend and reports each outcome to a
 * caller-supplied Consumer. Each method builds an Http request with a path and form parameters,
 * posts it, and in the response callback either parses the body into a result type or turns the
 * response's code and message into an error. The nested GY object builds its request parameters
 * with one shared helper. Within one callback, exactly one accept call is made on the consumer.
 */
package com.brirolin.core.builtin.account.third

import androidx.core.util.Consumer
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.builtin.account.LoginRet
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

object ThirdAccount {

    /**
     * Posts the authorization code with the country code. The consumer receives the parsed
     * LoginRet on success, or an error built from the response.
     */
    @JvmStatic
    fun wechat(code: String, countryCode: String, consumer: Consumer<Resp<LoginRet>>) {
        Http.build().path("/v2/user/login/wechat")
            .param("code", code)
            .param("country_code", countryCode)
            .post { response: HttpResponse ->
                if (response.isSuccess) {
                    // A successful response whose body parses to null still reaches the consumer,
                    // as error code -1 with the text "error while parse". The elvis only fires on
                    // that null, because the let block yields Unit, which is non-null.
                    response.parse(LoginRet::class.java)?.let { consumer.accept(Resp.success(it)) }
                        ?: consumer.accept(Resp.error(-1, "error while parse"))
                } else {
                    // A response with a null code is reported as -1, and a null message as an
                    // empty string. For example, a failure carrying code 401 and no message gives
                    // Resp.error(401, "").
                    consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                }
            }
    }

    /**
     * Same flow as wechat, but the credential is sent as id_token.
     */
    @JvmStatic
    fun google(idToken: String, countryCode: String, consumer: Consumer<Resp<LoginRet>>) {
        Http.build().path("/v2/user/login/google")
            .param("id_token", idToken)
            .param("country_code", countryCode)
            .post { response: HttpResponse ->
                if (response.isSuccess) {
                    response.parse(LoginRet::class.java)?.let { consumer.accept(Resp.success(it)) }
                        ?: consumer.accept(Resp.error(-1, "error while parse"))
                } else {
                    consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                }
            }
    }

    /**
     * Same flow and parameters as google, posted to the facebook login path.
     */
    @JvmStatic
    fun facebook(idToken: String, countryCode: String, consumer: Consumer<Resp<LoginRet>>) {
        Http.build().path("/v2/user/login/facebook")
            .param("id_token", idToken)
            .param("country_code", countryCode)
            .post { response: HttpResponse ->
                if (response.isSuccess) {
                    response.parse(LoginRet::class.java)?.let { consumer.accept(Resp.success(it)) }
                        ?: consumer.accept(Resp.error(-1, "error while parse"))
                } else {
                    consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                }
            }
    }

    @JvmStatic
    fun line(idToken: String, countryCode: String, consumer: Consumer<Resp<LoginRet>>) {
        // access_token is always sent here as an empty string, next to the id_token and country
        // code.
        Http.build().path("/v2/user/login/line")
            .param("access_token", "")
            .param("id_token", idToken)
            .param("country_code", countryCode)
            .post { response: HttpResponse ->
                if (response.isSuccess) {
                    response.parse(LoginRet::class.java)?.let { consumer.accept(Resp.success(it)) }
                        ?: consumer.accept(Resp.error(-1, "error while parse"))
                } else {
                    consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                }
            }
    }

    /**
     * Phone calls whose parameters come from getMap rather than individual param calls, so
     * optional fields can be left out.
     */
    object GY {

        // Builds the request parameters for the quick phone channel; empty optional values are left out.
        @JvmStatic
        private fun getMap(
            idToken: String,
            gyUid: String,
            password: String = "",
            scene: String = "",
            bindToken: String = ""
        ): MutableMap<String, String> {
            // A fresh map is built per call, so requests never share parameter state.
            val map = HashMap<String, String>()
            map["phone_token"] = idToken
            map["uid"] = gyUid
            // The channel value is fixed for every request built by this helper.
            map["channel"] = "gy"
            if (!StringUtils.isEmpty(password)) {
                map["pwd"] = password
            }
            if (!StringUtils.isEmpty(scene)) {
                map["scene"] = scene
            }
            if (!StringUtils.isEmpty(bindToken)) {
                map["bind_token"] = bindToken
            }
            // Example: getMap("t", "u", scene = "s") yields phone_token=t, uid=u, channel=gy and
            // scene=s, with no pwd or bind_token keys.
            return map
        }

        @JvmStatic
        fun register(
            idToken: String,
            gyUid: String,
            password: String,
            consumer: Consumer<Resp<LoginRet>>
        ) {
            // The password becomes the pwd parameter only when non-empty, and a successful body is
            // parsed into LoginRet as in the social logins.
            Http.build().path("/v2/user/signup/phone/quick")
                .params(getMap(idToken, gyUid, password))
                .post { response: HttpResponse ->
                    if (response.isSuccess) {
                        response.parse(LoginRet::class.java)?.let { consumer.accept(Resp.success(it)) }
                            ?: consumer.accept(Resp.error(-1, "error while parse"))
                    } else {
                        consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                    }
                }
        }

        @JvmStatic
        fun resetPwd(
            idToken: String,
            gyUid: String,
            password: String,
            consumer: Consumer<Ret>
        ) {
            // Success is judged from isSuccess alone; the body is never parsed, so the consumer
            // gets a bare Ret.
            Http.build().path("/v2/user/pwd/reset/phone/quick")
                .params(getMap(idToken, gyUid, password))
                .post { response: HttpResponse ->
                    if (response.isSuccess) {
                        consumer.accept(Ret.success())
                    } else {
                        consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
                    }
                }
        }

        @JvmStatic
        fun verify(
            idToken: String,
            gyUid: String,
            scene: String,
            bindToken: String,
            consumer: Consumer<Resp<VerifyResp>>
        ) {
            // An empty password is passed on purpose, so pwd is never sent here; scene and
            // bind_token are sent only when non-empty.
            Http.build().path("/v2/user/send-code/phone/quick")
                .params(getMap(idToken, gyUid, "",scene,bindToken))
                .post { response: HttpResponse ->
                    if (response.isSuccess) {
                        response.parse(VerifyResp::class.java)
                            ?.let { consumer.accept(Resp.success(it)) }
                            ?: consumer.accept(Resp.error(-1, "error while parse"))
                    } else {
                        consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
                    }
                }
        }
    }

    /**
     * Body of a successful verify call; each field is filled from the snake_case JSON key named in
     * its SerializedName annotation.
     */
    data class VerifyResp(
        @SerializedName("code")
        var code: String = "",
        @SerializedName("expires_in")
        var expiresInSeconds: Int = 0,
        @SerializedName("phone")
        var phone: String = "",
        @SerializedName("account_exist")
        var accountExist: Boolean = false
    )
}
