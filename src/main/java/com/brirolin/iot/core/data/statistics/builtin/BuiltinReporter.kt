/*
 * Collects statistics requests on a queue and, once a user token exists, fetches a reporting
 * configuration from the backend, unless one was already set, then drains the queue on one
 * low-priority background thread. Each request is filled with app, user, locale and device fields,
 * turned into JSON, padded to 16-byte blocks, AES-CBC encrypted with a fresh random IV, and framed
 * behind the key id and a big-endian length before being posted to the configured server URL. The
 * configuration, key bytes and forbidden flag are shared between the enqueuing caller and the
 * worker thread. Requests enqueued before configureInternal runs simply wait in the queue.
 */
package com.brirolin.iot.core.data.statistics.builtin

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils

import androidx.core.util.Consumer

import com.alibaba.fastjson.JSONObject
import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.AppUtil
import com.brirolin.base.toolkit.bigEndian
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.asTimeWithMs
import com.brirolin.base.toolkit.unhex
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Resp
import com.brirolin.iot.core.data.statistics.Reporter
import com.brirolin.iot.core.data.statistics.Request
import com.tg.appcommon.android.TGLog

import java.security.SecureRandom
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class BuiltinReporter : Reporter {

    /**
     * Decoded from the configuration's hex key; reportInternal sends nothing while this is null or
     * empty.
     */
    private var keyBytes: ByteArray? = null

    /**
     * Written as the packet prefix and must decode to exactly 4 bytes, otherwise reportInternal
     * drops each request.
     */
    private var keyIdBytes: ByteArray? = null

    /**
     * Filled by enqueue even before any configuration or token exists; only the worker thread
     * removes entries.
     */
    private val requests = LinkedBlockingQueue<Request>()

    /**
     * Public, so a caller can set it before the first enqueue, in which case the backend query is
     * skipped.
     */
    var reportConfigure: ReportConfigure? = null

    /**
     * Checked twice around initializeLock so only the first enqueue that has a user token starts
     * configuration.
     */
    private var initializeCalled = false

    /**
     * Set after a 403 response; once set, both enqueue and reportInternal discard requests.
     */
    private var forbidden = false

    /**
     * Keeps the worker loop going and stops configureInternal from starting a second thread.
     */
    private var running = false

    private var thread: Thread? = null

    /**
     * Counts failed configuration queries: the first failure retries with count 1, the second with
     * count 2, and the third reaches 3 and stops, so at most three queries are made.
     */
    private var attemptCount: Int = 0

    private val attemptHandler = Handler(Looper.getMainLooper())

    private val initializeLock = Any()

    companion object {
        private const val TAG = "BuiltinReporter_"
        private const val MAX_INITIALIZE_ATTEMPT = 3
        private const val INITIALIZE_ATTEMPT_INTERVAL = 5_000L
        private const val REPORT_THREAD = "BuiltinReporter_Thread"
        private const val CONFIG_QUERY_PATH = "v2/stats/report/config"
        private const val HTTP_FORBIDDEN = 403
        private const val CRYPT_MODE = "AES/CBC/PKCS7Padding"
        private const val ALIGN_PLACE_HOLDER = " "
    }

    /**
     * Success hands the parsed configuration to configureInternal; failure schedules another query
     * on the main looper after 5 seconds, so the retry never blocks the caller.
     */
    private fun initializeWithPlatformConfigure() {
        queryConfigure { resp ->
            if (resp.success) {
                log("[initialize][queryConfigure] success: ")
                // The key is replaced in the logged copy so it never appears in the log.
                log("[initialize][queryConfigure]     |___ ${resp.data?.copy(key = "***")}")
                configureInternal(resp.data)
            } else {
                attemptHandler.postDelayed({
                    val count = ++attemptCount
                    if (count < MAX_INITIALIZE_ATTEMPT) {
                        initializeWithPlatformConfigure()
                    } else {
                        log("[initialize][queryConfigure] reach max attempt.")
                    }
                }, INITIALIZE_ATTEMPT_INTERVAL)
            }
        }
    }

    /**
     * The worker thread is started here even when the configuration is null, though reportInternal
     * will then skip every request.
     */
    private fun configureInternal(configure: ReportConfigure?) {
        configure?.let { con ->
            reportConfigure = con
            con.key?.let { key ->
                keyBytes = key.unhex()
            }
            reportConfigure?.keyId?.let { keyId ->
                keyIdBytes = keyId.unhex()
            }
        }
        if (!running) {
            running = true
            val t = createThread()
            t.start()
            thread = t
            log("[configureInternal] thread started.")
        }
    }

    /**
     * Enable counts as true while no configuration exists, so early requests are kept; a disabled
     * or forbidden reporter drops them.
     */
    override fun enqueue(request: Request) {
        val enable = reportConfigure?.enable ?: true
        if (!enable || forbidden) {
            return
        }
        requests.offer(request)
        // Without a user token the request stays queued and initialization waits for a later
        // enqueue.
        if (TextUtils.isEmpty(HttpConfigurations.getInstance().userToken)) {
            return
        }
        if (!initializeCalled) {
            synchronized(initializeLock) {
                if (!initializeCalled) {
                    if (reportConfigure == null) {
                        initializeWithPlatformConfigure()
                    } else {
                        log("[enqueue] configure specify, directly start.")
                        configureInternal(reportConfigure)
                    }
                }
                // Set after either path, so a query that uses up its retries is not restarted by
                // later enqueues.
                initializeCalled = true
            }
        }
    }

    /**
     * Turns the GET result into a Resp: a body that fails to parse gives error -1, and an HTTP
     * failure carries its code, or -1 when absent.
     */
    private fun queryConfigure(consumer: Consumer<Resp<ReportConfigure>>) {
        Http.build()
            .path(CONFIG_QUERY_PATH)
            .get { resp ->
                if (resp.isSuccess) {
                    val parseResp = resp.parse(ReportConfigure::class.java)
                    if (parseResp != null) {
                        consumer.accept(Resp.success(parseResp))
                    } else {
                        consumer.accept(Resp.error(-1, "error while parse"))
                    }
                } else {
                    consumer.accept(Resp.error(resp.code ?: -1, resp.message ?: ""))
                }
            }
    }

    /**
     * take blocks until a request arrives; a failing report is logged and the loop continues, and
     * the 500 ms sleep spaces out uploads. An exception outside the per-request catch, such as an
     * interrupt during take or sleep, ends the thread.
     */
    private fun createThread(): Thread {
        val t = object : Thread(REPORT_THREAD) {
            override fun run() {
                try {
                    while (running) {
                        requests.take()?.let { request ->
                            try {
                                reportInternal(request)
                            } catch (e: Throwable) {
                                log("[upload_thread][error] ${e.message}")
                            }
                        }
                        Thread.sleep(500)
                    }
                } catch (e: Throwable) {
                    log("[upload_thread] caught exception: $e")
                }
                log("[upload_thread] stopped.")
            }
        }
        t.priority = Thread.MIN_PRIORITY
        return t
    }

    private fun reportInternal(request: Request) {
        // Here enable must be explicitly true, unlike enqueue where a missing configuration counts
        // as enabled, so requests taken while disabled are discarded.
        if (reportConfigure?.enable != true) {
            return
        }
        if (forbidden) {
            return
        }
        if ((keyBytes?.size ?: 0) < 1) {
            return
        }
        if ((keyIdBytes?.size ?: 0) != 4) {
            return
        }

        // A missing entry becomes the text "null" through toString, so the shorter log line
        // appears only for an empty id.
        val deviceId = request.params["TG_device_id"].toString()
        if (deviceId.isEmpty()) {
            TGLog.i(TAG, "[report] [${request.params["TG_id"]}]   ${request.params["TG_ext"]}")
        } else {
            TGLog.i(TAG, "[report] [${request.params["TG_id"]}]   ${request.params["TG_device_id"]} | ${request.params["TG_ext"]}")
        }

        // Runs before encryption so the added fields end up inside the encrypted JSON.
        fill(request)

        val result = encrypt(request)
        val httpRequest = okhttp3.Request.Builder()
            .url(reportConfigure?.serverUrl ?: "")
            .addHeader("content-type", "application/octet-stream")
            .addHeader("X-Tg-App-Id", HttpConfigurations.getInstance().appId)
            .addHeader("Authorization", HttpConfigurations.getInstance().userToken)
            .addHeader("X-Tg-Platform", "android")
            .post(result.toRequestBody("application/octet-stream".toMediaType(), 0, result.size))
            .build()

        // Synchronous call on the worker thread; an exception here reaches the per-request catch
        // in createThread.
        val response = CoreHttpClient.getOkHttpClient().newCall(httpRequest).execute()
        if (response.code == HTTP_FORBIDDEN) {
            forbidden = true
        }
        if (response.code != 200) {
            TGLog.i(TAG, "[reportInternal] response error = ${response.code}")
        }
        response.close()
    }

    // Packet layout: key id | big-endian size of encrypted part | iv + cipher text
    private fun encrypt(request: Request): ByteArray {
        val origin = JSONObject(request.params).toJSONString()

        // Example: 100 bytes of JSON are padded to 112, PKCS7 adds a full 16-byte block for 128,
        // and the IV brings it to 144, so the packet is the 4-byte key id, the length field, then
        // 144 bytes.
        val bytes = alignBytes(origin.toByteArray())
        val encryptBytes = encrypt(keyBytes, bytes)
        val encryptSizeBytes = encryptBytes.size.bigEndian()

        val allBytes = ByteArray((keyIdBytes?.size ?: 0) + encryptSizeBytes.size + encryptBytes.size)
        System.arraycopy(keyIdBytes, 0, allBytes, 0, keyIdBytes?.size ?: 0)
        System.arraycopy(encryptSizeBytes, 0, allBytes, keyIdBytes?.size ?: 0, encryptSizeBytes.size)
        System.arraycopy(encryptBytes, 0, allBytes, (keyIdBytes?.size ?: 0) + encryptSizeBytes.size, encryptBytes.size)
        return allBytes
    }

    // Pads with spaces up to a multiple of 16 bytes
    private fun alignBytes(originBytes: ByteArray): ByteArray {
        var ret = originBytes
        if (ret.size % 16 != 0) {
            val size = (ret.size / 16 + 1) * 16
            val empty = ALIGN_PLACE_HOLDER.toByteArray()
            val aligned = ByteArray(size)

            System.arraycopy(ret, 0, aligned, 0, ret.size)
            for (i in ret.size until size) {
                aligned[i] = empty[0]
            }

            ret = aligned
        }
        return ret
    }

    /**
     * put overwrites any caller value under the same names; the Android ID lookup may throw or
     * return null, giving "unknown".
     */
    private fun fill(request: Request) {
        val applicationInfo = GlobalApplicationContext.application().applicationInfo
        val applicationName = GlobalApplicationContext.application().packageManager.getApplicationLabel(applicationInfo)
        val resolver = GlobalApplicationContext.application().contentResolver
        val androidID = runCatching {
            Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
        request.params.apply {
            put("TG_app_id", HttpConfigurations.getInstance().appId)
            put("TG_app_name", applicationName)
            put("TG_app_build_version", AppUtil.getVersionCode(GlobalApplicationContext.application()))
            put("TG_app_version_name", AppUtil.getVersionName(GlobalApplicationContext.application()))
            put("TG_app_pkg_name", GlobalApplicationContext.application().packageName)

            put("TG_sdk_build_version", 21450)
            put("TG_sdk_version_name", "2025.0711.0956.21450")

            put("TG_user_id", HttpConfigurations.getInstance().userId())
            // Holds the locale's country code, despite the key name.
            put("TG_language", Locale.getDefault().country)
            put("TG_timezone", TimeZone.getDefault().id)
            put("TG_device_identity", androidID ?: "unknown")

            put("TG_report_time", request.time)
            put("TG_report_time_readable", request.time.asTimeWithMs())

            put("TG_manufacture", Build.MANUFACTURER)
            put("TG_brand", Build.BRAND)
            put("TG_model", Build.MODEL)
            put("TG_os", "android")
            put("TG_os_version", Build.VERSION.SDK_INT)
            put("TG_os_version_name", Build.VERSION.RELEASE)
        }
    }

    /**
     * A null key returns the data unencrypted; otherwise the result is the 16-byte IV followed by
     * the cipher text, and the random IV makes equal inputs encrypt differently.
     */
    private fun encrypt(key: ByteArray?, data: ByteArray): ByteArray {
        if (key == null) {
            return data
        }

        val secretKeySpec = SecretKeySpec(key, "AES")
        val randomIv = ByteArray(16)
        SecureRandom().nextBytes(randomIv)
        val cipher = Cipher.getInstance(CRYPT_MODE)
        val ivSpec = IvParameterSpec(randomIv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec)

        val bytes = cipher.doFinal(data)
        val ret = ByteArray(bytes.size + randomIv.size)
        System.arraycopy(randomIv, 0, ret, 0, randomIv.size)
        System.arraycopy(bytes, 0, ret, randomIv.size, bytes.size)
        return ret
    }

    private fun log(msg: String) {
        TGLog.i(TAG, msg)
    }

    /**
     * The JSON names differ from the Kotlin names for serverUrl and keyId.
     */
    data class ReportConfigure(
        @SerializedName("enable") val enable: Boolean? = false,
        @SerializedName("server_url") val serverUrl: String? = null,
        @SerializedName("key") val key: String? = null,
        @SerializedName("kid") val keyId: String? = null
    )

}
