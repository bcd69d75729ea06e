/*
 * Registers the app with one vendor push service and records the result in PushParameters.
 * initPushing takes an explicit channel or picks one from the device brand, then hands off to a
 * per-vendor init method. Each vendor method registers asynchronously, through an SDK callback or,
 * for Huawei, a new thread. PushParameters.pushId and pushChannel are therefore written only after
 * a registration succeeds, possibly later and off the calling thread. Until then they keep their
 * initial values, and a failed registration leaves them untouched.
 */
package com.brirolin.ai.iot.client.sample

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.brirolin.ai.iot.client.sample.utils.PushUtils
import com.brirolin.base.toolkit.PhoneUtils
import com.brirolin.core.message.distribution.MessagePush
import com.tg.appcommon.android.TGLog
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient

object PushMgr {

    fun getPushChannel(customPush:String?): MessagePush.PushChannel {
        // "2" maps to FCM, and any other value, including null, maps to ALI.
        val channel = when(customPush){
            "2"->MessagePush.PushChannel.FCM
            else ->MessagePush.PushChannel.ALI
        }
        // The computed channel is ignored; Ali push is always used here.
        return MessagePush.PushChannel.ALI
    }

    /**
     * A non-null pushChannel skips the brand checks entirely; only null triggers device-based
     * selection.
     */
    fun initPushing(applicationContext: Context, pushChannel: MessagePush.PushChannel?) {
        var curPushChannel = pushChannel
        if (curPushChannel == null) {
            // Passing a Context resolves to the private brand-based overload, not the String? one
            // above.
            curPushChannel = getPushChannel(applicationContext)
        }
        TGLog.i("PUSH_TAG", "[initPushing] localPush = $curPushChannel")
        // Any enum value not listed falls to the empty else, so nothing registers and
        // PushParameters stays as it was.
        when (curPushChannel) {
            MessagePush.PushChannel.ALI -> {
                initAliYunPushing(applicationContext)
            }

            MessagePush.PushChannel.FCM -> {
                initFCMPushing(applicationContext)
            }

            MessagePush.PushChannel.XIAOMI -> {
                initXiaomiPushing(applicationContext)
            }

            MessagePush.PushChannel.HUAWEI -> {
                initHuaWeiPushing(applicationContext)
            }

            MessagePush.PushChannel.VIVO -> {
                initVIVOPushing(applicationContext)
            }

            MessagePush.PushChannel.OPPO -> {
                initOPPOPushing(applicationContext)
            }

            else -> {}
        }
        TGLog.i("App_", "[initPushing] pushChannel = $curPushChannel")
    }


    private fun initAliYunPushing(appCtx: Context) {
        TGLog.i("App_", "[initPushing] ...")
        // The SDK is initialised before getCloudPushService is called on the next line.
        PushServiceFactory.init(appCtx)
        val pushService = PushServiceFactory.getCloudPushService()
        if (BuildConfig.DEBUG) {
            // debug log level
            pushService.setLogLevel(2)
        }
        pushService.register(appCtx, object : CommonCallback {
            override fun onSuccess(response: String?) {
                // The id comes from the service's getDeviceId, not from the response string passed
                // to onSuccess.
                val deviceId = pushService.getDeviceId()
                TGLog.i("App_", "[initPushing][onSuccess] $deviceId")
                PushParameters.pushId = deviceId
                PushParameters.pushChannel = MessagePush.PushChannel.ALI
            }

            // Failure is only logged, so pushId and pushChannel keep their previous values.
            override fun onFailed(errorCode: String, errorMessage: String) {
                TGLog.i("App_", "[initPushing][onFailed] $errorCode $errorMessage")
            }
        })
    }


    private fun initFCMPushing(appCtx: Context) {
    }

    private fun initXiaomiPushing(appCtx: Context) {
        TGLog.i("PUSH_TAG", "[initPushing] ...")
        try {
            // The Xiaomi app id and key are read from the manifest meta-data; a missing package
            // only prints a stack trace and skips registration.
            val appInfo: ApplicationInfo = appCtx.packageManager.getApplicationInfo(
                appCtx.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle: Bundle? = appInfo.metaData
            if (bundle != null) {
                // A missing key yields "" through the default value, and the trim strips leading
                // and trailing characters up to and including space.
                var miAppID: String = bundle.getString("com.mi.push.api_id", "").trim { it <= ' ' }
                var miAppKey: String = bundle.getString("com.mi.push.app_key", "").trim { it <= ' ' }
                if (!TextUtils.isEmpty(miAppID)) {
                    // replace removes every occurrence of "mi_", so "mi_12345" becomes "12345".
                    miAppID = miAppID.replace("mi_", "")
                }
                if (!TextUtils.isEmpty(miAppKey)) {
                    miAppKey = miAppKey.replace("mi_", "")
                }
                TGLog.i("PUSH_TAG", "[register] miAppID = $miAppID")
                TGLog.i("PUSH_TAG", "[register] miAppKey = $miAppKey")
                // Both values must be non-empty; otherwise no Xiaomi call is made and
                // PushParameters is unchanged.
                if (!TextUtils.isEmpty(miAppID) && !TextUtils.isEmpty(miAppKey)) {
                    TGLog.i("PUSH_TAG", "[registerToken]")
                    MiPushClient.registerToken(
                        appCtx, miAppID, miAppKey, null
                    ) { tokenResult ->
                        TGLog.i("PUSH_TAG", "[tokenResult] = $tokenResult")
                        // The stored id is read from getRegId, not from tokenResult.token, which
                        // is only logged.
                        val deviceID = MiPushClient.getRegId(appCtx)
                        PushParameters.pushId = deviceID
                        PushParameters.pushChannel = MessagePush.PushChannel.XIAOMI
                        TGLog.i(
                            "PUSH_TAG",
                            "[onResult] ret = ${tokenResult.resultCode}[onResult] token = ${tokenResult.token}[deviceId] = $deviceID"
                        )
                    }
                    TGLog.i("PUSH_TAG", "[registerPush]")
                    // registerPush and enablePush are called right after registerToken returns,
                    // without waiting for its callback.
                    MiPushClient.registerPush(appCtx, miAppID, miAppKey)
                    MiPushClient.enablePush(appCtx)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun initHuaWeiPushing(appCtx: Context) {
        TGLog.i("App_", "[initPushing] ...")
        // HmsInstanceId.getToken is a blocking call, so the lookup runs on a new thread and
        // PushParameters is written from that thread.
        val thread = Thread {
            try {
                val hmsInstanceId = HmsInstanceId.getInstance(appCtx)
                TGLog.i("App_", "[register] hmsInstanceId = $hmsInstanceId")
                val info =
                    appCtx.packageManager.getApplicationInfo(
                        appCtx.packageName,
                        PackageManager.GET_META_DATA
                    )
                val appId = info.metaData.get("com.huawei.hms.client.appid").toString()
                if (hmsInstanceId != null) {
                    val deviceId = hmsInstanceId.getToken(appId, "HCM")
                    TGLog.i("App_", "[register] appId = $appId")
                    TGLog.i("App_", "[register] deviceId = $deviceId")
                    PushParameters.pushId = deviceId
                    PushParameters.pushChannel = MessagePush.PushChannel.HUAWEI
                }
            } catch (e: ApiException) {
                // An ApiException from getToken is only logged, and no push id is stored.
                TGLog.i("App_", "[register] ApiException = ${e.message}")
            } catch (e: PackageManager.NameNotFoundException) {
                throw RuntimeException(e)
            }
        }
        thread.start()
    }

    private fun initVIVOPushing(appCtx: Context) {
        TGLog.i("App_", "[initPushing] ...")
        // initialize is called before turnOnPush on the same PushClient instance.
        PushClient.getInstance(appCtx).initialize()
        PushClient.getInstance(appCtx).turnOnPush { state ->
            TGLog.i("App_", "[register] state = $state")
            // Only state 0 is treated as success; any other value is logged as an error code and
            // nothing is stored.
            if (state == 0) {
                val token = PushClient.getInstance(appCtx).regId
                TGLog.i("App_", "[register] token = $token")
                PushParameters.pushId = token
                PushParameters.pushChannel = MessagePush.PushChannel.VIVO
            } else {
                TGLog.i("App_", "[register] Failed to get token, error code: $state")
            }
        }
    }

    private fun initOPPOPushing(appCtx: Context) {
    }

    /**
     * Checks run in a fixed order and the first match wins: Huawei, vivo, OPPO, Xiaomi, then ALI.
     * vivo is detected by a case-insensitive Build.BRAND compare, so "VIVO" also matches. A
     * matching brand whose PushUtils check is false falls through. For example, a Xiaomi phone
     * where isMiEnable is false gets ALI.
     */
    private fun getPushChannel(context: Context): MessagePush.PushChannel {
        val brand = Build.BRAND
        TGLog.i("PUSH_TAG", "[init] brand = $brand")
        return if (PhoneUtils.isHW() && PushUtils.isHuaweiEnable(context)) {
            MessagePush.PushChannel.HUAWEI
        } else if (brand.equals("vivo",true)
                && PushUtils.isVivoEnable(context)) {
            MessagePush.PushChannel.VIVO
        }else if (PhoneUtils.isOppo() && PushUtils.isOppoEnable(context)) {
            MessagePush.PushChannel.OPPO
        }else if (PhoneUtils.isMi() && PushUtils.isMiEnable(context)) {
            MessagePush.PushChannel.XIAOMI
        } else {
            MessagePush.PushChannel.ALI
        }
    }
}
