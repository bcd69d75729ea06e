/*
 * Wraps the device-sharing HTTP endpoints as static calls. Each method builds one request with
 * Http.build(), sets a path and parameters, and sends it as a post, get or delete. It then reports
 * the outcome to the caller's Consumer from the response callback. Calls that only need success or
 * failure hand back a Ret, while calls that return data parse the body into ShareUserResp,
 * ShareCodeResp or ShareCode and hand back a Resp. A failed response becomes an error holding the
 * server code (or -1 when it is null) and its message (or an empty string). The object keeps no
 * state besides constants, and the string from createCode is what queryCode and acceptCode take as
 * their code parameter.
 */
package com.brirolin.core.sharing

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret
import kotlin.jvm.JvmStatic

object DeviceSharing {
    /**
     * Default value placed in the createCode request path by the two-argument overload, giving for
     * example /v2/share/code/ab12/600 for device ab12.
     */
    private const val SHARE_CODE_TIMEOUT_SECOND = 600
    private const val TAG = "DeviceSharing_"

    /**
     * 恒久设备分享 , 到 指定
     *
     * @param userId   被分享人 userID
     * @param deviceId 被分享设备id
     */
    @JvmStatic
    fun toBuiltinUser(userId: Int, deviceId: String, consumer: Consumer<Ret>) {
        // Both ids go as parameters to a fixed path, whereas the user-name overload puts the
        // device id into the path itself.
        Http.build()
            .path("/v2/share/user-id")
            .param("device_id", deviceId)
            .param("user_id", userId)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(
                        Ret.error(
                            httpResp.code ?: -1,
                            httpResp.message ?: ""
                        )
                    )
                }
            }
    }

    /**
     * 共享设备 ，到 指定 用户名
     *
     * @param userName 被接收人用户名
     * @param deviceId 被分享设备ID
     */
    @JvmStatic
    fun toBuiltinUser(userName: String, deviceId: String, consumer: Consumer<Ret>) {
        // This is the same path that queryShareInfo reads with a get, so only the HTTP method and
        // the username parameter tell the two calls apart.
        Http.build()
            .path("/v2/share/$deviceId")
            .param("username", userName)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * Deprecated at ERROR level, so Kotlin callers cannot compile a call to it, and its body does
     * nothing.
     */
    @Deprecated("Not support !", level = DeprecationLevel.ERROR)
    @JvmStatic
    fun toOpenUser(userId: String, deviceId: String, consumer: Consumer<Ret>) {
    }

    @JvmStatic
    fun queryShareInfo(deviceId: String, consumer: Consumer<Resp<List<ShareInfo>>>) {
        Http.build()
            .path("/v2/share/$deviceId")
            .get { httpResp ->
                if (httpResp.isSuccess) {
                    val data = httpResp.data
                    // A successful response without data counts as nobody sharing the device and
                    // yields an empty list rather than an error.
                    if (data == null) {
                        consumer.accept(Resp.success(mutableListOf()))
                    } else {
                        // A null parse result turns the successful request into error -1 "parse
                        // resp error".
                        val resp = httpResp.parse(ShareUserResp::class.java)
                        if (resp != null) {
                            consumer.accept(Resp.success(resp.list))
                        } else {
                            consumer.accept(Resp.error(-1, "parse resp error"))
                        }
                    }
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    @JvmStatic
    fun createCode(deviceId: String, consumer: Consumer<Resp<String>>) {
        // Delegates with SHARE_CODE_TIMEOUT_SECOND, which is 600, as the timeout.
        createCode(deviceId, SHARE_CODE_TIMEOUT_SECOND, consumer)
    }

    @JvmStatic
    fun createCode(deviceId: String, timeout: Int, consumer: Consumer<Resp<String>>) {
        // Both deviceId and timeout go into the path rather than into parameters.
        Http.build()
            .path("/v2/share/code/$deviceId/$timeout")
            .get { httpResp ->
                if (httpResp.isSuccess) {
                    // Parsed without the empty-data check that queryShareInfo makes, and only the
                    // code field is passed on to the consumer.
                    val resp = httpResp.parse(ShareCodeResp::class.java)
                    if (resp != null) {
                        consumer.accept(Resp.success(resp.code))
                    } else {
                        consumer.accept(Resp.error(-1, "parse resp error"))
                    }
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    @JvmStatic
    fun queryCode(shareCode: String, consumer: Consumer<Resp<ShareCode>>) {
        // The code is posted as a parameter and the whole parsed ShareCode is returned, including
        // creation and expiry times, device list and owner.
        Http.build()
            .path("/v2/share/code")
            .param("code", shareCode)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    val resp = httpResp.parse(ShareCode::class.java)
                    if (resp != null) {
                        consumer.accept(Resp.success(resp))
                    } else {
                        consumer.accept(Resp.error(-1, "parse resp error"))
                    }
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * 接受一个分享码
     *
     * @param shareCode 分享码
     */
    @JvmStatic
    fun acceptCode(shareCode: String, consumer: Consumer<Ret>) {
        // Uses a separate path from queryCode with the same code parameter, and only success or
        // failure comes back.
        Http.build()
            .path("/v2/share/using-code")
            .param("code", shareCode)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * 取消指定的用户的长期分享
     *
     * @param deviceId  设备id
     * @param shareType 分享类型
     * @param shareId   分享用户的id
     */
    @JvmStatic
    fun removeShared(deviceId: String, shareId: Int, shareType: Int, consumer: Consumer<Ret>) {
        // shareId and shareType correspond to the fields of the ShareInfo entries that
        // queryShareInfo returns.
        Http.build()
            .path("/v2/share/cancel/$deviceId")
            .param("share_id", shareId)
            .param("share_type", shareType)
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * 退出分享设备
     *
     * @param deviceId 设备id
     */
    @JvmStatic
    fun quit(deviceId: String, consumer: Consumer<Ret>) {
        // This is the only call sent as a delete, and it carries the device id in the path with no
        // parameters.
        Http.build()
            .path("/v2/share/quit/$deviceId")
            .delete { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * 同意 分享申请
     *
     * @param shareId 分享id
     */
    @JvmStatic
    fun acceptRequest(shareId: Int, consumer: Consumer<Ret>) {
        // shareId goes into the path, and rejectRequest uses the same shape with /rejection/ in
        // its place.
        Http.build()
            .path("/v2/share/acceptance/$shareId")
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * 拒绝分享申请
     *
     * @param shareId 分享id
     */
    @JvmStatic
    fun rejectRequest(shareId: Int, consumer: Consumer<Ret>) {
        Http.build()
            .path("/v2/share/rejection/$shareId")
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }

    /**
     * The consumer receives only a Ret, so no share id comes back from this call.
     */
    @JvmStatic
    fun requestSharing(deviceId: String, consumer: Consumer<Ret>) {
        Http.build()
            .path("/v2/share/application/$deviceId")
            .post { httpResp ->
                if (httpResp.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(Ret.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }
            }
    }
}
