/*
 * Runs image recognition in two steps. First it asks the backend for AI server hosts and an access
 * token for a device. Then it posts the image URL to the first host on a pool thread and parses
 * the detected objects. Results and failures both reach the caller through a Consumer of Resp, and
 * each branch ends in exactly one call to it. AiServer carries the first step's reply; Results and
 * AiRecognizeResult carry the second's.
 */
package com.brirolin.core.cloud.ai

import android.text.TextUtils
import androidx.core.util.Consumer
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

object AiRecognition {

    private const val TAG : String = "AiRecognition_"


    /**
     * Posts the device id to the schedule endpoint and hands back the parsed AiServer. A
     * successful reply whose body does not parse becomes error -1, and a failed reply keeps its
     * own code and message.
     */
    private fun requireAccessToken(deviceId: String,consumer: Consumer<Resp<AiServer>>) {
        Http.build()
            .path("/v2/schedule/ai-server-by-app")
            .param("device_id", deviceId)
            .post { httpResp ->
                if (httpResp.isSuccess) {

                    val resp = httpResp.parse(AiServer::class.java)
                    resp?.also {
                        consumer.accept(Resp.success(it))
                    } ?: let {
                        consumer.accept(Resp.error(-1, "error while parse"))
                    }
                } else {
                    consumer.accept(Resp.error(httpResp.code ?: -1, httpResp.message ?: ""))
                }

            }

    }




    /**
     * Callable from Java as a static method. A non-empty target is sent as the object to look for;
     * otherwise an empty string is sent.
     */
    @JvmStatic
    fun recognize(deviceId: String, url: String, target: String = "",consumer: Consumer<Resp<Results>>) {
        TGLog.i(TAG,"[recognize] deviceId = $deviceId, url = $url, target = $target")
        requireAccessToken(deviceId) { resp ->
            TGLog.i(TAG,"[recognize][requireAccessToken] $resp")
            if (resp.success) {
                resp.data?.also { data ->
                    val hostSize = data.hosts?.size ?: 0
                    // With no hosts there is nowhere to send the request, so the caller gets error
                    // -1 and the token is dropped.
                    if (hostSize <= 0) {
                        consumer.accept(Resp.error(-1, "empty ai host"))
                        return@also
                    } else {
                        // Only the first listed host is used; other hosts are never tried, even
                        // when this one fails.
                        val index = 0
                        val selectedHost = data.hosts?.getOrNull(index) ?: ""
                        // Appends a slash only when missing, so "ai-host" and "ai-host/" both give
                        // "ai-host/v2/ai-recognition/url".
                        val host = if (selectedHost.endsWith("/")) {
                            selectedHost
                        } else {
                            "$selectedHost/"
                        }
                        val reqUrl = host + "v2/ai-recognition/url"
                        // A missing app id or token is sent as an empty header value rather than
                        // stopping the request.
                        val appId = HttpConfigurations.getInstance().appId ?: ""
                        val token = data.token ?: ""
                        val params = JSONObject().apply {
                            this["device_id"] = deviceId
                            this["object"] = if(!TextUtils.isEmpty(target)) target else ""
                            this["url"] = url
                        }
                        // call.execute() below blocks, so the request runs on the shared pool and
                        // the consumer is called from that pool thread.
                        TGThreadPool.execute {
                            val request = Request.Builder()
                                .url(reqUrl)
                                .addHeader("content-type", "application/json")
                                .addHeader("X-Tg-App-Id", appId)
                                .addHeader("Authorization", token)
                                .addHeader("X-Tg-Platform", "android")
                                .post(RequestBody.create("application/json".toMediaType(), params.toJSONString()))
                                .build()
                            TGLog.i(TAG,"[recognize][send] appId = $appId")
                            // Logs only whether the token is present, never its value.
                            TGLog.i(TAG,"[recognize][send] token = ${if (token.isEmpty()) "empty" else "***"}")
                            TGLog.i(TAG,"[recognize][send] params = $params")
                            val call = CoreHttpClient.getOkHttpClient().newCall(request)
                            // A network IOException ends the task with error -1 carrying the
                            // exception message.
                            val okHttpResponse = try {
                                call.execute()
                            } catch (e : IOException) {
                                TGLog.i(TAG,"[recognize][send] request failed: $e")
                                consumer.accept(Resp.error(-1, e.message ?: "http request failed"))
                                return@execute
                            }
                            TGLog.i(TAG,"[recognize][send] response = $okHttpResponse")
                            // Any failure while reading or parsing the body yields null. The next
                            // step turns that into error -1 whose message holds the HTTP status,
                            // e.g. "code = 502".
                            val parsedResp : HttpResponse? = try {
                                Gson().fromJson(okHttpResponse.body?.string(),HttpResponse::class.java)
                            } catch (e : Throwable) {
                                null
                            }
                            TGLog.i(TAG,"[recognize][send] parsedResp = $parsedResp")
                            val httpResponse = parsedResp ?: HttpResponse(
                                code  = -1,
                                message = "http request failed , code = ${okHttpResponse.code}"
                            )
                            TGLog.i(TAG,"[recognize][send] httpResponse = $httpResponse")
                            if (httpResponse.isSuccess) {
                                // The data field is turned back into a string and parsed again as
                                // Results. A parse failure reports error -1 with the server's
                                // message.
                                val parsedResults : Results?= try {
                                    Gson().fromJson(httpResponse.data.toString(),Results::class.java)
                                } catch (e : Throwable) {
                                    null
                                }

                                TGLog.i(TAG,"[recognize][send] parsedResults = $parsedResults")

                                 parsedResults?.also {
                                    consumer.accept(Resp.success(it))
                                }?: let {
                                    consumer.accept(Resp.error(-1,httpResponse.message?:"error while parse AiResults"))
                                }
                            } else {
                                consumer.accept(Resp.error(httpResponse.code ?: -1, httpResponse.message
                                    ?: "error while parse httpResponse"))
                            }




                        }
                    }
                } ?: let {
                    // Success without data is still reported as an error, keeping the token step's
                    // code.
                    consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "access token data null"))
                }
            } else {
                consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: "error while require access token"))
            }

        }
    }
}
