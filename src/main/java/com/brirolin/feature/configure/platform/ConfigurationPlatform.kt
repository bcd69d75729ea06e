package com.brirolin.feature.configure.platform

import com.brirolin.base.toolkit.GlobalApplicationContext
import io.reactivex.Observable
import java.io.FileNotFoundException

/**
 * Configuration texts by key, read from the app's assets (file "configuration/<key>"). A key
 * without a file reads as an empty text.
 */
object ConfigurationPlatform {

    @JvmStatic
    fun read(key: String): Observable<String> {
        return Observable.fromCallable {
            try {
                GlobalApplicationContext.application().assets.open("configuration/$key")
                    .bufferedReader().use { it.readText() }
            } catch (e: FileNotFoundException) {
                ""
            }
        }
    }
}
