/*
 * Describes one request and provides the fluent Builder that fills it in. The builder holds host,
 * path, params and two auth flags; each send method wraps them in an HttpRequest and passes it to
 * request() in HttpKt. The consumer-based methods subscribe at once and deliver the single
 * response on the Android main thread. Any error reaching the subscriber is turned into an
 * HttpResponse with code -1, so the consumer is the only place the result arrives.
 */
package com.brirolin.core.backend.service.request

import androidx.core.util.Consumer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.brirolin.core.backend.service.api.CoreApiUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The constructor is private, so instances come only from Builder.
 */
class HttpRequest private constructor(
    val host: String,
    val path: String,
    val params: JSONObject,
    val unauthorizedDispatch: Boolean,
    val ignoreAuthorization: Boolean
) {

    class Builder {
        /**
         * Path has no default; sending before path() is called fails on path!! with a
         * NullPointerException.
         */
        private var path: String? = null
        /**
         * Defaults to TG_HOST; Http.build replaces it with the open API host.
         */
        private var host = CoreApiUrl.TG_HOST
        private var params: JSONObject = JSONObject()
        private var unauthorizedDispatch = true
        private var ignoreAuthorization = false

        /**
         * If you are using [com.brirolin.core.backend.service.request.Http.build],
         * you do NOT need to invoke this method as it has automatically used the open API host.
         */
        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun path(path: String): Builder {
            this.path = path
            return this
        }

        /**
         * A null list adds nothing. The other overloads always put, so repeating a key keeps the
         * last value.
         */
        fun param(key: String, value: List<String>?): Builder {
            value?.let {
                params.put(key, it)
            }
            return this
        }

        fun param(key: String, value: Int): Builder {
            params.put(key, value)
            return this
        }

        fun param(key: String, value: Long): Builder {
            params.put(key, value)
            return this
        }

        fun param(key: String, value: Float): Builder {
            params.put(key, value)
            return this
        }

        fun param(key: String, value: Double): Builder {
            params.put(key, value)
            return this
        }

        fun param(key: String, value: String): Builder {
            params.put(key, value)
            return this
        }

        fun param(key: String, value: Boolean): Builder {
            params.put(key, value)
            return this
        }

        /**
         * Merges into the current params; keys already present are replaced.
         */
        fun params(m: Map<out String, Any?>): Builder {
            params.putAll(m)
            return this
        }

        /**
         * @param jsonString It must be a JSON object
         */
        fun params(jsonString: String): Builder {
            // Replaces the whole params object, discarding earlier param calls. A string that
            // parses to null raises IllegalArgumentException.
            params = JSON.parseObject(jsonString) ?: throw IllegalArgumentException("Failed to parse as a json object! jsonString = $jsonString")
            return this
        }

        /**
         * When true, which is the default, a 401 reply notifies UnauthorizedDispatcher.
         */
        fun unauthorizedDispatch(enable: Boolean): Builder {
            unauthorizedDispatch = enable
            return this
        }

        /**
         * When true, HttpConfigurations is asked for headers without authorization.
         */
        fun ignoreAuthorization(enable: Boolean): Builder {
            ignoreAuthorization = enable
            return this
        }

        /**
         * The recommended method is [post] with the consumer as [Consumer]
         */
        @Deprecated(message = "Use post(Consumer) instead")
        fun post(): Observable<HttpResponse> {
            // Nothing is sent until the returned Observable is subscribed.
            return request(
                HttpRequest(host, path!!, params, unauthorizedDispatch, ignoreAuthorization),
                METHOD.POST
            )
        }

        fun post(consumer: Consumer<HttpResponse>) {
            send(METHOD.POST, consumer)
        }

        fun get(consumer: Consumer<HttpResponse>) {
            send(METHOD.GET, consumer)
        }

        fun delete(consumer: Consumer<HttpResponse>) {
            send(METHOD.DELETE, consumer)
        }

        fun patch(consumer: Consumer<HttpResponse>) {
            send(METHOD.PATCH, consumer)
        }

        private fun send(method: METHOD, consumer: Consumer<HttpResponse>) {
            val it = request(
                HttpRequest(host, path!!, params, unauthorizedDispatch, ignoreAuthorization),
                method
            )
            // The error branch covers failures that request() did not already turn into a
            // response, passing the throwable's message or "".
            it.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    consumer.accept(response)
                }, { throwable ->
                    consumer.accept(
                        HttpResponse(
                            -1,
                            -1,
                            throwable.message ?: ""
                        )
                    )
                })
        }
    }
}
