/*
 * Turns one HttpRequest into a cold Observable whose work is handed to TGThreadPool when
 * subscribed. The task joins host and path into a URL, attaches the headers from
 * HttpConfigurations, encodes params as a JSON body or as query parameters depending on the
 * method, and runs the OkHttp call synchronously. The body is parsed with Gson into HttpResponse,
 * reported to Http.onRequestListener, and checked for 401 before exactly one response is emitted
 * and the stream completes. Failures inside the task arrive as an HttpResponse with code -1, not
 * through onError.
 */
@file:JvmName("HttpKt")

package com.brirolin.core.backend.service.request

import androidx.core.util.Pair
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.core.backend.service.http.HttpConfigurations
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Compared with the raw HTTP status, not with the code in the parsed body.
 */
private const val HTTP_STATUS_UNAUTHORIZED = 401
/**
 * One Gson instance is shared by every call and is visible across the module.
 */
internal val gson = Gson()

/**
 * subscribeOn(io) only moves the create block; the network work itself runs on a TGThreadPool
 * thread.
 */
internal fun request(request: HttpRequest, method: METHOD): Observable<HttpResponse> {
    return Observable.create<HttpResponse> { emitter ->
        if (emitter.isDisposed) return@create
        // Disposal is checked again inside the task because the pool may start it after the
        // subscriber has gone.
        TGThreadPool.execute {
            try {
                if (emitter.isDisposed) return@execute
                //去掉host的最后一个'/'
                var urlHost = request.host
                if (urlHost.endsWith("/")) {
                    urlHost = urlHost.substring(0, request.host.length - 1)
                }
                var urlPath = request.path

                if (!urlPath.startsWith("/")) {
                    urlPath = "/$urlPath"
                }
                val okHttpClient = CoreHttpClient.getOkHttpClient()

                // An invalid URL sends no request and completes with a code -1 response whose
                // message carries the bad URL.
                val httpUrl: HttpUrl? = "$urlHost$urlPath".toHttpUrlOrNull()
                if (httpUrl == null) {
                    emitter.onNext(HttpResponse(-1, -1, "url parse error: $urlHost$urlPath"))
                    emitter.onComplete()
                    return@execute
                }

                val urlBuilder = httpUrl.newBuilder()
                var requestBuilder = Request.Builder()

                // Passing ignoreAuthorization lets HttpConfigurations decide whether the auth
                // headers are included.
                requestBuilder = requestBuilder.headers(
                        HttpConfigurations.getInstance().createHttpHeader(request.ignoreAuthorization))

                // PATCH and POST send params as a JSON body; PATCH also sets a charset header.
                if (method == METHOD.PATCH) {
                    requestBuilder.header("content-type", "application/json")
                    requestBuilder.header("charset", "utf-8")
                    val requestBody =
                            RequestBody.create("application/json".toMediaType(), request.params.toJSONString())
                    requestBuilder.patch(requestBody)
                    requestBuilder.url(urlBuilder.build())


                } else if (method == METHOD.POST) {
                    requestBuilder.header("content-type", "application/json")
                    val requestBody =
                            RequestBody.create("application/json".toMediaType(), request.params.toJSONString())
                    requestBuilder.post(requestBody)
                            .url(urlBuilder.build())
                } else if (method == METHOD.DELETE) {
                    // DELETE sends neither a body nor query parameters, so params are not sent.
                    requestBuilder.delete()
                            .url(urlBuilder.build())
                } else if (method == METHOD.GET) {
                    // For GET each list value repeats the key, so ids=[1,2] becomes ?ids=1&ids=2.
                    if (request.params.size > 0) {
                        for (key in request.params.keys) {
                            when (val param = request.params[key]) {
                                is List<*> -> param.forEach { value ->
                                    urlBuilder.addQueryParameter(key, value.toString())
                                }
                                else -> urlBuilder.addQueryParameter(key, param.toString())
                            }
                        }
                    }
                    requestBuilder.url(urlBuilder.build())
                }

                val r = requestBuilder.build()
                // Blocks the pool thread until the reply arrives; a missing body is read as "".
                val okHttpResponse = okHttpClient.newCall(r).execute()
                val responseString = okHttpResponse.body?.string() ?: ""

                // An empty body or one that fails to parse leaves httpResponse null.
                val httpResponse = try {
                    gson.fromJson(responseString, HttpResponse::class.java)
                } catch (e: Throwable) {
                    null
                }

                // Requests whose path contains the exception report path are never passed to the
                // listener.
                Http.onRequestListener?.let { listener ->
                    if (urlPath.contains("open/exception_report")) return@let

                    val originDetail = JSONObject()
                    originDetail.put("urlPath", urlPath)
                    originDetail.put("request_param", request.params.toJSONString())
                    originDetail.put("resp_status", okHttpResponse.code)
                    originDetail.put("requestid", httpResponse?.requestId ?: "")
                    // Example: a 250-character body is stored as its first 100 characters followed
                    // by "...".
                    if (responseString.length < 100) {
                        originDetail.put("resp_content", responseString)
                    } else {
                        val subContent = responseString.substring(0, 100)
                        originDetail.put("resp_content", "$subContent...")
                    }

                    listener.accept(Pair(urlPath, originDetail.toJSONString()))
                }

                // Unauthorized Dispatch
                if (request.unauthorizedDispatch && HTTP_STATUS_UNAUTHORIZED == okHttpResponse.code) {
                    var code = HTTP_STATUS_UNAUTHORIZED
                    var msg = "Unauthorized"
                    if (httpResponse != null) {
                        code = httpResponse.code ?: 0
                        msg = httpResponse.message ?: ""
                    }
                    UnauthorizedDispatcher.unauthorized(code, msg)
                }

                // Example: an unparseable 502 reply emits code -1 with message "http request
                // failed , code = 502".
                val finalResponse = httpResponse
                        ?: HttpResponse(code = -1, message = "http request failed , code = ${okHttpResponse.code}")

                if (emitter.isDisposed) return@execute
                emitter.onNext(finalResponse)
                emitter.onComplete()

            } catch (it: Throwable) {
                // Any throwable, including network errors, becomes code -1 with a message from
                // ClientObserver.exceptionTransform.
                if (emitter.isDisposed) return@execute
                emitter.onNext(HttpResponse(code = -1, message = ClientObserver.exceptionTransform(it)))
                emitter.onComplete()
            }
        }
    }.subscribeOn(Schedulers.io())
}
