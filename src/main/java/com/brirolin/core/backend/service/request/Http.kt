/*
 * Hands out request builders: build presets the open API host on a new builder, and
 * onRequestListener receives each finished request's path with a JSON summary.
 */
package com.brirolin.core.backend.service.request

import androidx.core.util.Consumer
import androidx.core.util.Pair
import com.brirolin.core.backend.service.api.CoreApiUrl

@Suppress("DEPRECATION")
object Http {

    var enableCompatibilityMode = true

    var onRequestListener: Consumer<Pair<String, String>>? = null

    @Deprecated(message = "Use OpenAPI instead")
    @JvmStatic
    fun create() = HttpRequest.Builder()

    @JvmStatic
    fun build() = HttpRequest.Builder().host(CoreApiUrl.TG_OPEN_API_HOST)

}
