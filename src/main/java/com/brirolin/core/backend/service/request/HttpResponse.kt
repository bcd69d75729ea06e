/*
 * Holds a decoded response envelope, keeping the payload as a raw JSON tree that callers read as
 * an object or array, or re-parse into a typed model.
 */
package com.brirolin.core.backend.service.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.brirolin.base.toolkit.NotProguard
import java.lang.reflect.Type

@NotProguard
data class HttpResponse(
    @SerializedName("ok") var ok: Int? = 1,
    @SerializedName("code") val code: Int? = 0,
    @SerializedName("msg") val message: String? = null,
    @SerializedName("requestid") val requestId: String? = null,
    @SerializedName("data") val data: JsonElement? = null,
    @SerializedName("status") val status: String? = null
) {
    /**
     * With the defaults (ok 1, code 0) this yields false, so an envelope lacking a code never
     * counts as success.
     */
    val isSuccess: Boolean get() = ok == 1 && code == 200
    fun asJsonObject(): JsonObject? = if (data?.isJsonObject == true) data.asJsonObject else null
    fun asJsonArray(): JsonArray? = if (data?.isJsonArray == true) data.asJsonArray else null
    /**
     * Serializes data back to text and re-parses it; any exception, such as a type mismatch,
     * becomes null.
     */
    fun <T> parse(clazz: Class<T>): T? = runCatching {
        gson.fromJson(data?.toString(), clazz)
    }.getOrNull()

    fun <T> parse(type: Type): T? = runCatching {
        gson.fromJson<T>(data?.toString(), type)
    }.getOrNull()

    inline fun <reified T> genericType(): Type = object : TypeToken<T>() {}.type

}
