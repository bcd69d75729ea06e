/*
 * Sets up the SDK once per process. It reads optional overrides for app id, package name,
 * environment and push channel from shared preferences, falls back to defaults, builds a
 * Configurations object and initializes TGCore, then installs Wi-Fi scan and QR-code
 * implementations. It subscribes to persistent-connection messages: doorbell, cancelled and missed
 * events become a local broadcast, and all other messages are shown as a toast. When token
 * verification fails, it finishes every tracked activity and restarts at DispatchActivity. Push,
 * Bugly and the post-agreement core step start only if the user protocol was already agreed.
 */
package com.brirolin.ai.iot.client.sample

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brirolin.ai.iot.client.sample.Constants.KEY_CUSTOM_APP_ENV
import com.brirolin.ai.iot.client.sample.Constants.KEY_CUSTOM_APP_ID
import com.brirolin.ai.iot.client.sample.Constants.KEY_CUSTOM_APP_PKG
import com.brirolin.ai.iot.client.sample.Constants.KEY_CUSTOM_APP_PUSH
import com.brirolin.ai.iot.client.sample.internal.DispatchActivity
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.base.toolkit.ui
import com.brirolin.core.access.token.Authentication
import com.brirolin.core.backend.service.ep.Env
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor
import com.brirolin.core.camera.base.tookit.PeerServerLogging
import com.brirolin.core.initialization.Configurations
import com.brirolin.core.initialization.TGCore
import com.brirolin.core.message.distribution.Message
import com.brirolin.core.message.distribution.PersistentConnectionMessage
import com.brirolin.module.core.wifi.scan.AccessPointScanImpl
import com.brirolin.module.core.wifi.scan.WiFiScanManager
import com.brirolin.module.qrcode.scan.QrCodeBitmap
import com.brirolin.module.qrcode.scan.QrCodeBitmapImpl
import com.brirolin.module.qrcode.scan.QrCodeRecognitionFactoryImpl
import com.brirolin.module.qrcode.scan.QrCodeRecognitionHub
import com.tg.appcommon.android.TGLog
import org.json.JSONObject

class App : Application() {

    /**
     * Activities that have been created and not yet destroyed, kept by the lifecycle callbacks so
     * that a verification failure can finish all of them.
     */
    private val activities: MutableList<Activity> = mutableListOf()

    override fun onCreate() {
        super.onCreate()

        // 自定义参数设置
        val customAppId = SP.getString(this, KEY_CUSTOM_APP_ID, "").trim()
        val customPkgName = SP.getString(this, KEY_CUSTOM_APP_PKG, "").trim()
        val customEnv = SP.getString(this, KEY_CUSTOM_APP_ENV, "").trim()
        val customPush = SP.getString(this, KEY_CUSTOM_APP_PUSH, "").trim()

        // Each stored value was trimmed above, so a whitespace-only entry such as "  " counts as
        // unset and the default is used.
        val appId = if (!TextUtils.isEmpty(customAppId)) {
            customAppId
        } else {
            "YOUR_APP_ID"
        }
        val pkgName = if (!TextUtils.isEmpty(customPkgName)) {
            customPkgName
        } else {
            packageName
        }
        // Maps the stored code to an environment: "0" gives PRODUCT, "1" PRE_PRODUCT and "2" TEST;
        // any other value, including an empty one such as "" or "3", falls back to PRODUCT.
        val env = when (customEnv) {
            "0" -> Env.PRODUCT
            "1" -> Env.PRE_PRODUCT
            "2" -> Env.TEST
            else -> {
                Env.PRODUCT
            }
        }
        // The raw trimmed string is passed through, and choosing the channel is left to PushMgr.
        val pushChannel = PushMgr.getPushChannel(customPush)

        // Protocol agreement is always built as false here; the agreed path is taken later through
        // initializeOnUserProtocolAgreed, and only when the helper reports that agreement is
        // stored.
        val configurations = Configurations.Builder(this)
                // ********** 开发者密钥，必须修改 ********** //
                .setAppId(appId)
                .setPackageName(pkgName)
                .setEnvironment(env)
                .enableDebugMode(BuildConfig.DEBUG)
                .setUserProtocolAgreed(false)
                .build()
        TGCore.initialize(configurations)
        // The scanner and QR implementations are registered in Application.onCreate, which runs
        // before any activity starts.
        WiFiScanManager.setWiFiScan(AccessPointScanImpl())
        QrCodeRecognitionHub.register(QrCodeRecognitionFactoryImpl())
        QrCodeBitmap.setQrCodeBitmapImpl(QrCodeBitmapImpl())

        // 长连接消息监听
        PersistentConnectionMessage.observe {
            TGLog.i("DeviceCallActivityTAG", "[onMessage] receive persistent connection message: $it")
            // A message goes to processRingEvent only when its name is non-empty and contains
            // "doorbell", "cancelled" or "missed"; for example "doorbell_press" counts as a ring,
            // while a null name falls through to the toast. The !! is reached only after the
            // emptiness check.
            if (!TextUtils.isEmpty(it.name) && (it.name!!.contains("doorbell") || it.name!!.contains("cancelled") || it.name!!.contains("missed")))
                processRingEvent(it)
            else
                Toast.makeText(this, "收到长连接消息：\n$it", Toast.LENGTH_LONG).show()
        }
        // Registers the auth-failure handler together with the lifecycle tracking that fills
        // activities; it runs here so that every activity is recorded from the start.
        observeOnVerificationFailed()
        val isAgree = UserProtocolHelper.isAgreeProtocol(this)
        // Without stored agreement only a log line is written, and push, Bugly and the
        // post-agreement core step stay off for this launch.
        if (isAgree) {
            PushMgr.initPushing(this, pushChannel)
            BuglyMgr.initBugly(this)
            TGCore.initializeOnUserProtocolAgreed(this)
        } else {
            TGLog.i(TAG, "isAgree is no")
        }
        // Both logging switches are set on every launch, whether or not the protocol was agreed.
        HttpLoggingInterceptor.enableCache = true
        PeerServerLogging.ENABLE = true
    }

    /**
     * Switches to ui, parses the JSON param and sends a local "ring_request" broadcast carrying
     * device_id (the "uuid" field) and message_ring (the message name). A null param does nothing.
     * Malformed JSON, or a missing "uuid" or "image_path" key, makes getString throw, and the code
     * then falls back to the same toast used for other messages.
     */
    private fun processRingEvent(ringMessage: Message) {
        ui {
            val message = ringMessage.name ?: ""

            ringMessage.param?.also {
                try {
                    val jsonObject = JSONObject(it)
                    val deviceId = jsonObject.getString("uuid")
                    jsonObject.getString("image_path")
                    val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
                    val intent = Intent("ring_request").apply {
                        // Limits the intent to this app's package; LocalBroadcastManager delivers
                        // it only to receivers registered inside this process.
                        setPackage(applicationContext.packageName)
                        putExtra("device_id", deviceId)
                        putExtra("message_ring", message)
                    }
                    localBroadcastManager.sendBroadcast(intent)
                } catch (throwable: Throwable) {
                    Toast.makeText(this, "收到长连接消息：\n$it", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun observeOnVerificationFailed() {
        // Runs on the UI thread: shows a toast, finishes each tracked activity, then starts
        // DispatchActivity. FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
        // Application context rather than from an Activity.
        Authentication.observeOnVerificationFailed {
            ui {
                Toast.makeText(this@App, "用户令牌过期或者被挤下线！\n你需要重新登录", Toast.LENGTH_LONG).show()
                for (activity in activities) {
                    activity.finish()
                }
                val intent = Intent(this@App, DispatchActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this@App.startActivity(intent)
            }
        }

        // Adds each activity when it is created and removes it when it is destroyed, so the list
        // holds only live activities for the handler above.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }
        })
    }

    companion object {
        const val TAG = "App_"
        const val PUSH_TAG = "PUSH_TAG"
    }
}
