/*
 * Builds and reads a debugging QR code that carries the package name, app id and user token from
 * HttpConfigurations. createBitmapAsync packs the three values into a JSON object, passes its text
 * through Encryption.encrypt and renders a square bitmap as wide as the screen. parse reverses
 * these steps on scanned text, writes the package name and app id back into HttpConfigurations,
 * and hands the token to the consumer. Failures come back as Resp.error with code -1 rather than
 * as exceptions, except that parse does nothing for null input.
 */
package com.brirolin.core.trouble.shooting.qrcode

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.core.util.Consumer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.data.structure.Resp
import com.brirolin.module.qrcode.scan.QrCodeBitmap

object DebuggingQrcode {

    private const val KEY_PKG_NAME = "package_name"
    private const val KEY_APP_ID = "app_id"
    private const val KEY_ACCESS_TOKEN = "access_token"

    private const val TAG = "DevelopAssistant_"

    /**
     * Runs createBitmapAsync on the caller's thread and then passes the result to consumer, so
     * this call blocks in the same way.
     */
    @JvmStatic
    fun create(consumer: Consumer<Resp<Bitmap>>) {
        val data = createBitmapAsync()
        consumer.accept(data)
    }

    /**
     * Not async here, you must call this method in async way.
     */
    @JvmStatic
    fun createBitmapAsync(): Resp<Bitmap> {

        // When no package name is configured, the host application's own package name is used.
        val pkgName = if (!TextUtils.isEmpty(HttpConfigurations.getInstance().packageName)) {
            HttpConfigurations.getInstance().packageName
        } else {
            GlobalApplicationContext.application().packageName
        }
        val appId = HttpConfigurations.getInstance().appId
        val accessToken = HttpConfigurations.getInstance().userToken

        // Without both app id and token there is nothing useful to encode, so no bitmap is built.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken)) {
            return Resp.error(-1, "Need to finish SDK init and token configure first !")
        }

        val wrapper = JsonObject()
        wrapper.addProperty(KEY_PKG_NAME, pkgName)
        wrapper.addProperty(KEY_APP_ID, appId)
        wrapper.addProperty(KEY_ACCESS_TOKEN, accessToken)
        val content = wrapper.toString()
        val encryptContent = Encryption.encrypt(content)

        val width = GlobalApplicationContext.application().resources.displayMetrics.widthPixels
        val bitmap = QrCodeBitmap.create(encryptContent, width, width)

        return Resp.success(bitmap)
    }

    /**
     * Any failure in decrypting or parsing is caught below and reported as an error. A missing key
     * also counts, for example a null wrapper[KEY_APP_ID] that makes asString throw. A null result
     * returns without calling consumer at all.
     */
    fun parse(result: String?, consumer: Consumer<Resp<String>>) {
        if (result == null) {
            return
        }
        try {
            val decryptStr = Encryption.decrypt(result)
            val wrapper = JsonParser().parse(decryptStr).asJsonObject
            val pkgName = wrapper[KEY_PKG_NAME].asString
            val appId = wrapper[KEY_APP_ID].asString
            val accessToken = wrapper[KEY_ACCESS_TOKEN].asString
            // The package name is stored even when the app id or token below turns out to be
            // empty.
            if (!TextUtils.isEmpty(pkgName)) {
                HttpConfigurations.getInstance().packageName = pkgName
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(accessToken)) {
                consumer.accept(Resp.error(-1, "Failed to parse, appid or token empty"))
            } else {
                HttpConfigurations.getInstance().appId = appId
                consumer.accept(Resp.success(accessToken))
            }
        } catch (e: Throwable) {
            consumer.accept(Resp.error(-1, "Failed to parse: ${e.message}"))
        }
    }

    /**
     * Opens the screen that shows the code; it is separate from the consumer-based overload above
     * despite the shared name.
     */
    @JvmStatic
    fun create(context: Context) {
        val intent = Intent(context, DebuggingQrcodeDisplayActivity::class.java)
        context.startActivity(intent)
    }

}
