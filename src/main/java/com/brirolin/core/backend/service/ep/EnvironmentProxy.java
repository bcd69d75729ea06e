/*
 * Resolves the hub, business API, open API and H5 base URLs into CoreApiUrl's static fields. Each
 * value comes from the current Environment, values stored in preferences, and the debug flags.
 * configureHub and configureDefaultHost set starting values. requireRemoteConfiguration asks the
 * hub for server addresses and, on success, writes them to the fields and to preferences, where
 * configureDefaultHost picks them up on later runs. reset clears the stored region, recomputes the
 * defaults, and repeats the hub request if one was made earlier. CoreBackendService reads TG_HOST
 * only when it builds its Retrofit.
 */
package com.brirolin.core.backend.service.ep;

import static com.brirolin.core.backend.service.api.CoreApiUrl.TG_HOST;
import static com.brirolin.core.backend.service.api.CoreApiUrl.TG_HUB;
import static com.brirolin.core.backend.service.api.CoreApiUrl.TG_OPEN_API_HOST;
import static com.brirolin.core.backend.service.api.CoreApiUrl.TG_STATIC;

import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.TGCoreServiceApi;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.ServerHub;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class EnvironmentProxy {
	public static final String TAG = "_Environment_Proxy_";

	/* 缓存业务服务器地址 */
	public static final String PRE_SERVER_URL = "pre_sever_url";
	/**
	 * Preference keys for values returned by the hub. CUSTOM_H5_HOST is a developer override that
	 * always takes precedence over the H5 URL.
	 */
	public static final String PRE_SERVER__OPEN_API_URL = "pre_sever_open_api_url";
	public static final String PRE_WEB_SOCKET_URL = "pre_websocket_url";
	public static final String PRE_STATIC_URL = "pre_static_url";
	public static final String PRE_EP_REGION = "pre_ep_region";
	public static final String CUSTOM_H5_HOST = "DEV_TOOLS_CUSTOM_H5_HOST";

	public static boolean isDebug = false;
	public static boolean debugHttps = false;

	/**
	 * Set by every requireRemoteConfiguration call, even one that fails. Nothing shown clears it,
	 * so reset repeats the hub request after the first one.
	 */
	public static boolean requiredRemoteConfigBefore;
	/**
	 * set http://
	 * @param isDebug true, add http:// ...
	 */
	public static void setDebug(boolean isDebug) {
		EnvironmentProxy.isDebug = isDebug;
	}

	public static void setDebugHttps(boolean debugHttps) {
		EnvironmentProxy.debugHttps = debugHttps;
	}

	public static boolean isDebugHttps(){
		return debugHttps;
	}

	public static boolean isDebug() {
		return isDebug;
	}

	public static void reset() {
		// Clearing the region first makes a repeated hub request send an empty region.
		PreferenceUtil.setString(GlobalApplicationContext.application(), PRE_EP_REGION, "");

		// The defaults must be computed first, because setHost and setOpenApiHost read TG_HOST and
		// TG_OPEN_API_HOST. They then apply the debug rule and write those values back to
		// preferences.
		configureDefaultHost();
		configureHub();
		setHost(TG_HOST);
		setOpenApiHost(TG_OPEN_API_HOST);
		if (requiredRemoteConfigBefore) {
			requireRemoteConfiguration();
		}
	}

	public static String configureHub() {
		Env env = Environment.current();

		// For any environment other than these three, TG_HUB keeps its current value.
		if (env == Env.PRE_PRODUCT) {
			TG_HUB = "http://ep-pre.vendor.example";
		} else if (env == Env.TEST){
			TG_HUB = " http://ep-test.vendor.example";
		} else if (env == Env.PRODUCT) {
			TG_HUB = "https://ep.vendor.example";
		}


		// The https swap runs after the http swap. With both flags set, a secure hub URL goes to
		// http and back to https.
		if (isDebug()) {
			TG_HUB = TG_HUB.replace("https://", "http://");
		}

		if(isDebugHttps()){
			TG_HUB = TG_HUB.replace("http://", "https://");
		}

		TGLog.i(TAG, "[configureHub] hub = " + TG_HUB);
		return TG_HUB;
	}

	public static String initStatic(){
		String urlCache = PreferenceUtil.getString(GlobalApplicationContext.application(), PRE_STATIC_URL);
		// A stored H5 URL from an earlier hub response wins over the built-in default. It is
		// downgraded to http in debug mode.
		if(!TextUtils.isEmpty(urlCache)){
			if(isDebug){
				urlCache = urlCache.replace("https://","http://");
			}
			TG_STATIC = urlCache;
		}else {
			TG_STATIC = isDebug?"http://static-test.vendor.example":"https://static-cdn.vendor.example";
		}


		// 开启H5自定义开关后，h5地址由开发者工具控制，优先级高于接口获取的地址
		String customH5Url = PreferenceUtil.getString(GlobalApplicationContext.application(),CUSTOM_H5_HOST);
		if (!TextUtils.isEmpty(customH5Url)){
			TG_STATIC = customH5Url;
			TGLog.d("CoreApiUrl.TG_STATIC fixed to = " + CoreApiUrl.TG_STATIC);
		}
		return TG_STATIC;
	}

	public static String configureDefaultHost() {
		Env env = Environment.current();
		String openApiUrlCache = PreferenceUtil.getString(
				GlobalApplicationContext.application(), PRE_SERVER__OPEN_API_URL);
		// A non-empty stored value skips the environment defaults entirely. Only setOpenApiHost
		// writes this key, and Environment.configure clears it when the environment changes.
		if (!TextUtils.isEmpty(openApiUrlCache)) {
			TG_OPEN_API_HOST = openApiUrlCache;
		} else {
			if (env == Env.PRE_PRODUCT) {
				// The pre-product open API host is derived from the production host string by
				// swapping one segment.
				TG_OPEN_API_HOST = "https://openapi-cn01.vendor.example".replace("cn01", "pre");
			} else if (env == Env.TEST) {
                TG_OPEN_API_HOST = "http://openapi-test.vendor.example";
            } else if (env == Env.PRODUCT) {
				TG_OPEN_API_HOST = "https://openapi-cn01.vendor.example";
			}
		}

		String urlCache = PreferenceUtil.getString(
				GlobalApplicationContext.application(), PRE_SERVER_URL);
		// A stored host wins. Otherwise the value is picked by the debug flag and then replaced by
		// the environment's value. Only an unknown environment keeps the debug-based choice.
		if (!TextUtils.isEmpty(urlCache)) {
			TG_HOST = urlCache;
		} else {
            TG_HOST = isDebug?"http://api.test.vendor.example":"https://api.plt.vendor.example";
			if (env == Env.PRE_PRODUCT) {
				TG_HOST = "https://api.plt.vendor.example";
			} else if (env == Env.TEST) {
				TG_HOST = "http://api.test.vendor.example";

			} else if (env == Env.PRODUCT) {
				TG_HOST = "https://api.plt.vendor.example";
			}

		}

		TGLog.i(TAG, "[configureHost] openHost = " + CoreApiUrl.TG_OPEN_API_HOST);
		TGLog.i(TAG, "[configureHost] bizHost = " + CoreApiUrl.TG_HOST);

		return TG_HOST;
	}

	public static void setOpenApiHost(String url) {
		// The channel check skips the debug downgrade. The stored result is what
		// configureDefaultHost reads on the next start. On the debug path url must not be null,
		// because replace is called on it.
		if (HttpConfigurations.getInstance().isGoogleChannel()) {
			TG_OPEN_API_HOST = url;
		} else {
			if (isDebug) {
				TG_OPEN_API_HOST = url.replace("https://", "http://");
			} else {
				TG_OPEN_API_HOST = url;
			}
		}
		PreferenceUtil.setString(GlobalApplicationContext.application(),
				PRE_SERVER__OPEN_API_URL, TG_OPEN_API_HOST);
	}

	public static void setHost(String url){
		// Same rules as setOpenApiHost, but for the business host and its own preference key.
		if (HttpConfigurations.getInstance().isGoogleChannel()) {
			TG_HOST = url;
		} else {
			if (isDebug) {
				TG_HOST = url.replace("https://","http://");
			} else {
				TG_HOST = url;
			}
		}

		PreferenceUtil.setString(GlobalApplicationContext.application(),
				PRE_SERVER_URL, TG_HOST);
	}

	public static void requireRemoteConfiguration() {
		requireRemoteConfiguration("", "", null);
	}

	public static void requireRemoteConfiguration(final Consumer<String> consumer) {
		requireRemoteConfiguration("", "", consumer);
	}

	public static void requireRemoteConfiguration(String name, String last) {
		requireRemoteConfiguration(name, last, null);
	}


	public static void requireRemoteConfiguration(String name, String last, final Consumer<String> consumer) {
		requiredRemoteConfigBefore = true;

		TGLog.i(TAG, "[requireRemoteConfiguration] ... TG_HUB = " + CoreApiUrl.TG_HUB);

		// A separate Retrofit based on the hub URL. Its client lacks the query-parameter
		// interceptor that CoreBackendService adds.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(CoreApiUrl.TG_HUB)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.client(CoreHttpClient.getOkHttpClient())
				.build();

		TGCoreServiceApi api = retrofit.create(TGCoreServiceApi.class);
		HashMap<String, String> param = getStringStringHashMap(name, last);

		// The request runs on the IO scheduler, and results arrive on the main thread, where the
		// fields and preferences are updated.
		api.getHub(param)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ClientObserver<ServerHub>() {

					@Override
					public void onSuccess(ServerHub parms) {
						if (null != parms) {
							String url = parms.getApi();
							TGLog.i(TAG, "[requireRemoteConfiguration] onSuccess " + parms);
							// An empty API or open API value leaves the current host and its
							// stored value unchanged.
							if (!TextUtils.isEmpty(url)) {
								setHost(url);
							}
							if (!TextUtils.isEmpty(parms.getOpenapi())){
								setOpenApiHost(parms.getOpenapi());
							}

							// The region is stored without a check, so the next hub request sends
							// back whatever the server returned.
							PreferenceUtil.setString(GlobalApplicationContext.application(),
									PRE_EP_REGION, parms.getRegion());

							if(!TextUtils.isEmpty(parms.getReg())) {
								PreferenceUtil.setString(GlobalApplicationContext.application(),
										PRE_WEB_SOCKET_URL, parms.getReg());
							}
							if(!TextUtils.isEmpty(parms.getH5())){
								PreferenceUtil.setString(GlobalApplicationContext.application(),
										PRE_STATIC_URL, parms.getH5());
								// TG_UPLOAD_LOG is updated only when an H5 URL is present.
								CoreApiUrl.TG_STATIC = parms.getH5();
								CoreApiUrl.TG_UPLOAD_LOG = parms.getStat();
								TGLog.i(TAG, "[requireRemoteConfiguration]ApiUrl.TG_STATIC = " + CoreApiUrl.TG_STATIC);
								TGLog.i(TAG, "[requireRemoteConfiguration]ApiUrl.TG_UPLOAD_LOG = " + CoreApiUrl.TG_UPLOAD_LOG);
								// 开启H5自定义开关后，h5地址由开发者工具控制，优先级高于接口获取的地址
								String customH5Url = PreferenceUtil.getString(GlobalApplicationContext.application(),CUSTOM_H5_HOST);
								if (!TextUtils.isEmpty(customH5Url)){
									CoreApiUrl.TG_STATIC = customH5Url;
									TGLog.d("[requireRemoteConfiguration]ApiUrl.TG_STATIC fixed to = " + CoreApiUrl.TG_STATIC);
								}
							}

							TGLog.i(TAG, "[requireRemoteConfiguration][onSuccess] ===== Current-Environment-Config ======");
							TGLog.i(TAG, "[requireRemoteConfiguration][onSuccess]       TG_HUB = " + CoreApiUrl.TG_HUB);
							TGLog.i(TAG, "[requireRemoteConfiguration][onSuccess]       TG_HOST = " + CoreApiUrl.TG_HOST);
							TGLog.i(TAG, "[requireRemoteConfiguration][onSuccess]       TG_OPEN_API_HOST = " + CoreApiUrl.TG_OPEN_API_HOST);
							TGLog.i(TAG, "[requireRemoteConfiguration][onSuccess]       TG_STATIC = " + CoreApiUrl.TG_STATIC);
							TGLog.i(TAG, "[requireRemoteConfiguration][onSuccess]       TG_UPLOAD_LOG = " + CoreApiUrl.TG_UPLOAD_LOG);

							if (consumer != null) {
								// The consumer gets the raw open API value, which may be empty,
								// not the possibly downgraded host. It is not called on errors or
								// on a null response.
								consumer.accept(parms.getOpenapi());
							}

						} else {
							TGLog.i(TAG, "[requireRemoteConfiguration] error");
						}

					}

					@Override
					public void onResponseError(int errorCode, String errorMessage) {
						super.onResponseError(errorCode, errorMessage);
						TGLog.i(TAG, "[requireRemoteConfiguration] onResponseError " + errorCode + " , " + errorMessage);
					}

					@Override
					public void onOtherError(String content) {
						super.onOtherError(content);
						TGLog.i(TAG, "[requireRemoteConfiguration] onOtherError " + content);
					}
				});
	}

	public static HashMap<String, String> getStringStringHashMap(String name, String last) {
		String deviceID = new UniqueId(GlobalApplicationContext.application()).getId();

		TGLog.i(TAG, "[requireRemoteConfiguration] ... getStringStringHashMap deviceID= " + deviceID);

		HashMap<String, String> param = new HashMap<>();
		param.put("source", "app");
		param.put("deviceid", deviceID);

		String region = PreferenceUtil.getString(GlobalApplicationContext.application(),PRE_EP_REGION);
		// name and last are sent together, and only when name is non-empty. last may itself be
		// empty.
		if(!TextUtils.isEmpty(name)) {
			param.put("last",last);
			param.put("name",name);
		}
		// A region never stored, or stored as empty, is sent as an empty string.
		param.put("region",TextUtils.isEmpty(region)?"":region);
		return param;
	}

}
