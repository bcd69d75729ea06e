/*
 * Downloads a text log from a device on the Wi-Fi network and stores it in the app's files
 * directory. getLogs first checks whether the active network uses Wi-Fi. If it does not,
 * setCameraUseWifiData requests a Wi-Fi network, and its callback binds the whole process to that
 * network. The device address is taken from the DHCP gateway, and a GET to port 20202 at /getlog
 * runs on TGThreadPool; the outcome is reported through the consumer. pendingCallback and
 * isWifiAvailable are shared by getLogs, the network callback and releaseNetworkBinding, which
 * undoes the binding when the pool task ends.
 */
package com.brirolin.core.trouble.shooting.logging

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import androidx.core.util.Consumer
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.data.structure.Ret
import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

object DeviceLogs {

    private const val TAG = "DeviceLogs_"

    /**
     * Name of the file in the app's filesDir that getLogs overwrites with the downloaded log text.
     */
    const val DEVICE_LOG_FILE_NAME = "device_log.log"

    /**
     * getLogs sets this from isWifiConnected, and the network callback sets it to true once a
     * Wi-Fi network becomes available.
     */
    internal var isWifiAvailable: Boolean = false

    /**
     * Holds the Wi-Fi request callback until it fires or is released. The atomic getAndSet and
     * compareAndSet calls let onAvailable and releaseNetworkBinding, which may run on different
     * threads, each unregister it at most once.
     */
    private val pendingCallback = AtomicReference<ConnectivityManager.NetworkCallback?>(null)

    /**
     * Get the camera AP IP address (the Wi-Fi DHCP gateway)
     */
    @JvmStatic
    private fun getApIpAddress(): String {
        var device = ""
        val wifi = GlobalApplicationContext.application().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcp = wifi.dhcpInfo

        // DhcpInfo stores the gateway IPv4 address as an int with the first octet in the lowest
        // byte, which intToIp converts to dotted form.
        val gateway = dhcp.gateway
        device = intToIp(gateway)
        return device
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isWifiConnected(context: Context): Boolean {
        // Returns false when there is no active network or no capabilities for it; returns true
        // only when the active network has Wi-Fi transport.
        val cm: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetwork ?: return false
        val info : NetworkCapabilities?=  cm.getNetworkCapabilities(net)?:return false
        return info!!.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }


    /**
     * Reads the lowest byte first. For example, 0x0101A8C0 gives 0xC0, 0xA8, 0x01, 0x01, which is
     * 192.168.1.1.
     */
    private fun intToIp(ipInt: Int): String {
        return (ipInt and 0xFF).toString() + "." +
                (ipInt shr 8 and 0xFF) + "." +
                (ipInt shr 16 and 0xFF) + "." +
                (ipInt shr 24 and 0xFF)
    }


    /**
     * Early failures (empty IP, bad URL) call the consumer on the caller's thread. Every HTTP
     * outcome calls it later from a pool thread, so callers must not assume which thread they are
     * on.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.M)
    fun getLogs(consumer: Consumer<Ret>) {

        val context = GlobalApplicationContext.application();
        // If the application context is null, the comparison with true yields false.
        isWifiAvailable = context?.let { isWifiConnected(it) } == true


        TGLog.i(TAG, "[getLogs] start isWifiAvailable = $isWifiAvailable")

        // The 100 ms sleep is the only wait. getLogs continues whether or not onAvailable has
        // bound the process to Wi-Fi by then.
        if (!isWifiAvailable) {
            setCameraUseWifiData(context!!)
            // give the Wi-Fi network request a moment to bind
            SystemClock.sleep(100)
        }

        val apIp = getApIpAddress()
        if (apIp.isEmpty()) {
            consumer.accept(Ret.error(-1, "get device ip error"))
            return
        }

        val serverUrl = String.format("http://%s:20202", apIp)
        // Uses HTTP/1.1 only, with 30-second connect, read and write timeouts. NetworkInterceptor
        // adds Connection: close on every network attempt, as the request builder below also does
        // at the application level.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addNetworkInterceptor(NetworkInterceptor())
            .retryOnConnectionFailure(true)
            .protocols(listOf(Protocol.HTTP_1_1))
            .build()


        val path = String.format("%s/getlog", serverUrl)
        val httpUrl = path.toHttpUrlOrNull()
        if (httpUrl == null) {
            consumer.accept(Ret.error(-1, "url parse error: $path"))
            return
        }
        val urlBuilder = httpUrl.newBuilder()

        val okRequest = Request.Builder()
            .addHeader("Connection", "close")

        okRequest.url(urlBuilder.build())

        val request: Request = okRequest.build()

        TGLog.i(TAG, "[getLogs] start $path")

        // The blocking call runs on the pool so that getLogs returns right away.
        TGThreadPool.execute {

            try {

                // use closes the response on every path. return@execute only leaves the pool
                // lambda, so the finally block still runs.
                client.newCall(request).execute().use {
                    if (!it.isSuccessful) {
                        TGLog.i(TAG, "[getLogs][onResponse][Error]  " + it.message)
                        consumer.accept(Ret.error(-1, it.message ?: ""))
                        return@execute
                    }

                    it.body.use { responseBody ->
                        val s = responseBody?.string()

                        // A missing or empty body counts as success, and no file is written.
                        if (s.isNullOrEmpty()) {
                            TGLog.i(TAG, "[getLogs][onResponse] isEmpty")
                            consumer.accept(Ret.success())
                            return@execute
                        }

                        // FileOutputStream truncates, so each successful fetch replaces the
                        // previous log.
                        val file =
                            File(GlobalApplicationContext.application().filesDir, DEVICE_LOG_FILE_NAME)
                        FileOutputStream(file).use { fos ->
                            fos.write(s.toByteArray(Charsets.UTF_8))
                            fos.flush()
                            TGLog.i(TAG, "[getLogs] [write]   debugging device_log create done: $file")
                        }
                    }

                    consumer.accept(Ret.success())
                }
            } catch (e: IOException) {
                e.printStackTrace()
                TGLog.i(TAG, "[getLogs][onResponse][IOException]  " + e.message)
                consumer.accept(Ret.error(-1, e.message ?: ""))

            }finally {
                // Runs after every outcome of the pool task, so the process stops routing through
                // the forced Wi-Fi network.
                releaseNetworkBinding()
            }
        }


    }

    /**
     * Unregisters the callback if onAvailable never fired, then clears the process-wide network
     * binding so other traffic uses the system default network again.
     */
    private fun releaseNetworkBinding() {
        val cm =
            GlobalApplicationContext.application().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        pendingCallback.getAndSet(null)?.let { cm.unregisterNetworkCallback(it) }
        // bindProcessToNetwork exists from API 23; older releases use the static
        // setProcessDefaultNetwork instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm.bindProcessToNetwork(null)}
        else { ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }


    /**
     * Retries only on IOException, sleeping attempt × 1000 ms between tries. With maxRetries 3, it
     * tries, sleeps 1 s, tries, sleeps 2 s, tries, then throws the last exception.
     */
    @Throws(IOException::class)
    fun executeWithRetry(client: OkHttpClient, request: Request?, maxRetries: Int): Response {
        var attempt = 0
        var lastException: Throwable? = null
        while (attempt < maxRetries) {
            if (request != null) {
                try {
                    return client.newCall(request).execute()

                } catch (e: IOException) {
                    lastException = e
                    attempt++
                    if (attempt < maxRetries) {

                        TGLog.i(TAG, "[getLogs][executeWithRetry] attempt $attempt")

                        try {
                            Thread.sleep((attempt * 1000).toLong())
                        } catch (ie: InterruptedException) {
                            // Restores the interrupt flag that catching InterruptedException
                            // cleared, so callers can still see the interruption.
                            Thread.currentThread().interrupt()
                        }
                    }
                }
            }
        }
        throw lastException!!
    }



    /**
     * Clears any earlier pending request before registering a new one, so at most one Wi-Fi
     * callback is tracked.
     */
    private fun setCameraUseWifiData(context: Context) {

        TGLog.i(TAG, "[setCameraUseWifiData] ")
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        pendingCallback.getAndSet(null)?.let { cm.unregisterNetworkCallback(it) }
        val builder = NetworkRequest.Builder()
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        val request = builder.build()
        try {
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    TGLog.i(TAG, "[setCameraUseWifiData][onAvailable] ")
                    // compareAndSet unregisters only if this callback is still the pending one, so
                    // it cannot race with releaseNetworkBinding into a double unregister.
                    if (pendingCallback.compareAndSet(this, null)) cm.unregisterNetworkCallback(this)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cm.bindProcessToNetwork(network)
                    } else {

                        ConnectivityManager.setProcessDefaultNetwork(network)
                    }
                    isWifiAvailable = true
                }
            }
            cm.requestNetwork(request, callback)
            pendingCallback.set(callback)
        } catch (ex: SecurityException) {
            TGLog.i(TAG, "[setCameraUseWifiData] error = $ex")
        }
    }

    /**
     * As a network interceptor it sees each actual connection attempt, including OkHttp's retries.
     * Connection: close stops the device's connection from being reused.
     */
    class NetworkInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder()
                .addHeader("Connection", "close")
                .build()
            return chain.proceed(request)
        }
    }


}
