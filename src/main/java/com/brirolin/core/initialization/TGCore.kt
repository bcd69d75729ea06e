/*
 * Bootstraps the SDK from a Configurations object and wires up global hooks: logging, backend
 * environment and HTTP settings, statistics reporting, a chained uncaught-exception handler and
 * activity lifecycle tracking. initialize does the work in a fixed order under the object's
 * monitor. It requests remote configuration when the user protocol is agreed, then installs the
 * process-wide hooks. The lifecycle callbacks keep cumulative start and stop counters, which
 * checkApplicationStatus compares to log foreground or background, and they report page events to
 * Statistics. All state lives in this singleton and is shared across callers.
 */
package com.brirolin.core.initialization

import androidx.core.util.Consumer
import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.brirolin.ai.iot.core.media.capture.logging.Logging
import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging
import com.brirolin.base.toolkit.GlobalApplicationContext
import com.brirolin.base.toolkit.KitVersions
import com.brirolin.base.toolkit.ProcessUtils
import com.brirolin.core.backend.service.ep.Env
import com.brirolin.core.backend.service.ep.Environment
import com.brirolin.core.backend.service.ep.EnvironmentProxy
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.trouble.shooting.logging.LiveTimeLogging
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging
import com.brirolin.iot.core.data.statistics.Statistics
import com.brirolin.module.camera.hub.CameraHub
import com.tg.app.util.BizLogWrapper
import com.tg.appcommon.android.TGLog
import com.tg.data.media.MediaDecoderConfig
import java.util.Locale
import kotlin.jvm.JvmStatic

object TGCore {

    private const val TAG = "TGCore_"
    private const val UNKOWN_CORE_BRANCH = "Unknown"
    /**
     * One shared handler instance that logs crash details before the previous default handler
     * runs.
     */
    private val coreHandler = TGCoreUncaughtExceptionHandler()
    /**
     * Guards registerUncaughtExceptionHandler so repeated calls, including the one in every
     * initialize, install the wrapper only once.
     */
    private var uncaughtHandlerRegistered = false
    /**
     * The application whose lifecycle callbacks were last registered, compared by identity to skip
     * duplicate registration.
     */
    private var lifecycleCallbacksApplication: Application? = null

    @JvmStatic
    fun registerUncaughtExceptionHandler() {
        TGLog.i(TAG, "[registerUncaughtExceptionHandler] ")
        if (uncaughtHandlerRegistered) return
        uncaughtHandlerRegistered = true
        // Captured on the first call only; later calls keep the existing wrapper.
        val originHandler = Thread.getDefaultUncaughtExceptionHandler()
        TGLog.i(TAG, "[registerUncaughtExceptionHandler] originHandler = $originHandler")
        // Log first, then hand the exception on to the previously installed handler
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            coreHandler.uncaughtException(t, e)
            // The lambda must yield Unit. When no handler existed before, the Elvis branch
            // supplies it, so the crash is only logged.
            originHandler?.uncaughtException(t, e) ?: Unit
        }
    }

    private fun registerActivityLifecycleCallbacks(application: Application) {
        // A second initialize with the same Application returns here. A different Application
        // replaces the reference and gets its own registration, while the earlier one keeps its
        // callbacks.
        if (lifecycleCallbacksApplication === application) return
        lifecycleCallbacksApplication = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                TGLog.i(
                    TAG, "[onActivityCreated] $activity"
                )
            }

            override fun onActivityStarted(activity: Activity) {
                // The counters only grow, so foreground state comes from comparing them rather
                // than from a running count of visible activities.
                startedActivities++
                TGLog.i(TAG, "[onActivityStarted] $activity")
                checkApplicationStatus()
                Statistics.create(
                    "client_lifecycle",
                    "页面状态切换"
                ).ext("创建 ${activity.javaClass.simpleName}").enqueue()
            }

            override fun onActivityPostResumed(activity: Activity) {
                super.onActivityPostResumed(activity)
                // The test-build warning is logged on every post-resume of a non-release build,
                // and remindBeta is set to true either way.
                if (!KitVersions.isReleaseVersion()) {
                    TGLog.w(
                        TAG,
                        "[Notice] ============================================"
                    )
                    TGLog.w(
                        TAG,
                        "[Notice]    注意：TG SDK 为测试版本，不能用于生产环境 ！"
                    )
                    TGLog.w(
                        TAG,
                        "[Notice] ============================================"
                    )
                }
                remindBeta = true
            }

            override fun onActivityResumed(activity: Activity) {
                TGLog.i(TAG, "[onActivityResumed] $activity")
                Statistics.create(
                    "client_lifecycle",
                    "页面状态切换"
                ).ext("显示 ${activity.javaClass.simpleName}").enqueue()
            }

            override fun onActivityPaused(activity: Activity) {
                TGLog.i(TAG, "[onActivityPaused] $activity")
                Statistics.create(
                    "client_lifecycle",
                    "页面状态切换"
                ).ext("隐藏 ${activity.javaClass.simpleName}").enqueue()
                // Drops anything pending on betaRemindHandler whenever an activity pauses or is
                // destroyed.
                betaRemindHandler.removeCallbacksAndMessages(null)
            }

            override fun onActivityStopped(activity: Activity) {
                stoppedActivities++
                TGLog.i(
                    TAG, "[onActivityStopped] $activity"
                )
                checkApplicationStatus()
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                TGLog.i(TAG, "[onActivitySaveInstanceState] $activity")
            }

            override fun onActivityDestroyed(activity: Activity) {
                TGLog.i(TAG, "[onActivityDestroyed] $activity")
                Statistics.create(
                    "client_lifecycle",
                    "页面状态切换"
                ).ext("销毁 ${activity.javaClass.simpleName}").enqueue()
                betaRemindHandler.removeCallbacksAndMessages(null)
            }
        })
    }

    // The app is in the background once every started activity has been stopped
    internal fun checkApplicationStatus() {
        // For example, after three starts and three stops the app logs background; a fourth start
        // makes the count 4 against 3 and logs foreground.
        if (stoppedActivities >= startedActivities) {
            TGLog.i(TAG, "[checkApplicationStatus] APP-BACKGROUND")
        } else {
            TGLog.i(TAG, "[checkApplicationStatus] APP-FOREGROUND")
        }
    }

    /**
     * Locks on the TGCore object, shared with initializeOnUserProtocolAgreed, which is called from
     * inside and re-enters the same monitor. The lifecycle callback is registered once per
     * application.
     */
    @JvmStatic
    @Synchronized
    fun initialize(configuration: Configurations) {
        // The application is registered globally first, and debug mode is applied before
        // TGLog.init, ahead of any logging below.
        GlobalApplicationContext.setApplication(configuration.application)
        RuntimeLogging.enableDebugMode(configuration.debugMode)
        TGLog.init(configuration.application)
        // The version reported in the log is a fixed string, and the branch is always the
        // UNKOWN_CORE_BRANCH constant.
        val coreVersion = "BUILD_FROM_SOURCE"
        TGLog.i(
            TAG, "[initialize] VERSION = $coreVersion"
        )
        TGLog.i(
            TAG, "[initialize]   |__ BRANCH = $UNKOWN_CORE_BRANCH"
        )
        TGLog.i(
            TAG, "[initialize]   |__ COMMIT_HASH = ${KitVersions.commitHash()}"
        )
        TGLog.i(TAG, "[initialize]   |")
        TGLog.i(
            TAG, "[initialize]   |__ SDK_INT = ${Build.VERSION.SDK_INT}"
        )
        TGLog.i(
            TAG, "[initialize]   |__ SDK_RELEASE = ${Build.VERSION.RELEASE}"
        )
        TGLog.i(
            TAG, "[initialize]   |__ LANGUAGE = ${Locale.getDefault().language}"
        )
        TGLog.i(
            TAG, "[initialize]   |__ PRODUCT = ${Build.PRODUCT}"
        )
        TGLog.i(
            TAG, "[initialize]     |__ MANUFACTURER = ${Build.MANUFACTURER}"
        )
        TGLog.i(
            TAG, "[initialize]     |__ BRAND = ${Build.BRAND}"
        )
        TGLog.i(
            TAG, "[initialize]     |__ MODEL = ${Build.MODEL}"
        )
        val stackPrefix = "[initialize]     |__ "
        // First five caller frames, skipping java.lang.Thread's own frames
        val stack = Thread.currentThread().stackTrace
            .drop(1).filter { it.className != Thread::class.java.name }
            .take(5)
            .joinToString("\n") {
                "$stackPrefix${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})"
            }
        TGLog.i(
            TAG, "[initialize] invoke stack: \n$stack"
        )
        // Flattens the logged stack for the statistics event: each line loses its prefix and the
        // lines are joined with commas. For example, two frames a.B.c(F.kt:1) and d.E.f(G.kt:2)
        // become "a.B.c(F.kt:1), d.E.f(G.kt:2)".
        val stackInline = stack.replace("\n", ", ").replace(stackPrefix, "")
        Statistics.create(
            "client_lifecycle",
            "调用库初始化"
        ).ext("堆栈 $stackInline").enqueue()
        TGLog.i(
            TAG, "[initialize] configuration = $configuration"
        )
        // A null env, which Builder leaves in place unless setEnvironment is called, falls back to
        // Env.PRODUCT.
        val env = configuration.env
        if (env != null) {
            TGLog.i(
                TAG, "[initialize] use custom Environment = $env"
            )
            Environment.configure(env)
        } else {
            TGLog.i(
                TAG, "[initialize] use Environment PRODUCT as default"
            )
            Environment.configure(Env.PRODUCT)
        }
        // The proxy host and hub are configured only after Environment.configure has run for this
        // call.
        EnvironmentProxy.configureDefaultHost()
        EnvironmentProxy.configureHub()

        HttpLoggingInterceptor.init(configuration.application)
        CameraHub.getInstance().initSDK(configuration.application)
        HttpConfigurations.getInstance().setGoogleChannel(configuration.googleChannel)
        // An empty package name leaves the HTTP package name as it was; Builder.build normally
        // fills it from the application.
        if (!TextUtils.isEmpty(configuration.packageName)) {
            HttpConfigurations.getInstance().packageName = configuration.packageName
        }
        HttpConfigurations.getInstance().appId = configuration.appId
        HttpConfigurations.getInstance().language = configuration.language
        // Every platform request is reported as a statistics event, and a null first or second
        // pair member is replaced by an empty string.
        Http.onRequestListener = Consumer {
            Statistics.create("client_basic", "请求平台接口").ext(it.first ?: "")
                .extSub(it.second ?: "").enqueue()
        }
        // When the protocol is not agreed, no remote configuration is requested here; it happens
        // only if initializeOnUserProtocolAgreed is called later.
        if (configuration.userProtocolAgreed) {
            initializeOnUserProtocolAgreed(configuration.application)
        }
        BizLogWrapper.setInstance(LiveTimeLogging)
        // Repeated initialize calls reach the guards in these two methods, so the exception
        // wrapper and the lifecycle callbacks are not installed twice.
        registerUncaughtExceptionHandler()
        registerActivityLifecycleCallbacks(configuration.application)
        // Routes media-capture logging at all four levels to the matching TGLog methods.
        MediaCaptureLogging.setImpl(object : Logging {
            override fun d(tag: String, message: String) {
                TGLog.d(tag, message)
            }

            override fun e(tag: String, message: String) {
                TGLog.e(tag, message)
            }

            override fun i(tag: String, message: String) {
                TGLog.i(tag, message)
            }

            override fun w(tag: String, message: String) {
                TGLog.w(tag, message)
            }
        })
        MediaDecoderConfig.initNativeLog()
    }

    /**
     * Shares the TGCore monitor with initialize, so the two cannot run at the same time, and the
     * call from initialize re-enters the lock. It asks EnvironmentProxy for remote configuration.
     * The callback records a completion event with the resolved OpenAPI host only in the main
     * process.
     */
    @Deprecated("No need to invoke")
    @Synchronized
    @JvmStatic
    fun initializeOnUserProtocolAgreed(application: Application) {
        TGLog.i(TAG, "[initializeAfterProtocolAgreed] ")
        EnvironmentProxy.requireRemoteConfiguration { openAPI ->
            if (ProcessUtils.isMainProcess(application)) {
                Statistics.create(
                    "client_lifecycle",
                    "库完成初始化"
                ).ext("OPENAPI域名为 $openAPI").enqueue()
            }
        }
    }

    /**
     * Set to true after each activity post-resume and never reset in this object.
     */
    internal var remindBeta = false
    /**
     * Cumulative counts of onActivityStarted and onActivityStopped calls, compared by
     * checkApplicationStatus.
     */
    internal var startedActivities = 0
    internal var stoppedActivities = 0
    private var lastForegroundState = -1
    /**
     * Main-looper handler whose pending messages are cleared on each activity pause and destroy.
     */
    internal val betaRemindHandler = Handler(Looper.getMainLooper())
}
