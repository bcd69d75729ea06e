/*
 * Adapts RxJava observer callbacks for a Response wrapper into simpler hooks for subclasses.
 * onNext checks the response's ok flag and routes either to onSuccess with the data or to
 * onResponseError with the server code and message. onError turns the throwable into a message
 * through exceptionHandler, passes it to onOtherError, then calls onFinish. onComplete calls only
 * onFinish. The label transform is static, so one setter call affects every observer.
 */
package com.brirolin.core.backend.service.http;

import android.text.TextUtils;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.auth.UnauthorizedDispatcher;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.brirolin.core.data.structure.Response;
import com.tg.appcommon.android.TGLog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

public abstract  class ClientObserver<T> implements Observer<Response<T>> {

    public static final String TAG = "ClientObserver";

    public static final int RESPONSE_OK = 1;

    public static final String COMMON_ERROR_PREFIX = "[Error] ";

    /**
     * Optional global hook. When it is set and returns non-empty text, that text takes priority
     * over every exception-derived message in exceptionTransform.
     */
    public static HttpErrorLabelTransform sHttpErrorLabelTransform;


    public static void setHttpErrorLabelTransform(HttpErrorLabelTransform httpErrorLabelTransform) {
        sHttpErrorLabelTransform = httpErrorLabelTransform;
    }


    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Response<T> tResponse) {
        // A null response produces no callback here. onFinish still arrives later through
        // onComplete or onError.
        if (tResponse != null) {
            // Only an ok value equal to RESPONSE_OK (1) counts as success. A value of 0 or any
            // other value goes to onResponseError.
            if (tResponse.getOk().intValue() == RESPONSE_OK) {
                onSuccess(tResponse.getData());
            } else {
                onResponseError(tResponse.getCode(), tResponse.getMsg());
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        String errorMsg = exceptionHandler(e);
        onOtherError(errorMsg);
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }


    /**
     * Server returned error information
     * @param errorCode
     * @param errorInfo
     */
    public void onResponseError(int errorCode, String errorInfo) {
        TGLog.d(TAG, "errorCode = " + errorCode + ", errorInfo" + errorInfo);
    }


    public abstract void onSuccess(T data);


    public void onOtherError(String error) {
        TGLog.e(TAG, "error = " + error);
    }

    public void onFinish() {
        TGLog.d(TAG, "onFinish");
    }



    public String exceptionHandler(Throwable e) {
        return exceptionTransform(e);
    }


    public static String exceptionTransform(Throwable e) {
        String errorMsg = "";
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // A 401 is handed to the unauthorized dispatcher. Any other HTTP status triggers a
            // remote configuration request for "api", passing the URL-encoded preference value
            // stored under pre_sever_url. Non-HTTP throwables skip both branches.
            if (httpException.code() == 401) {
                // Unauthorized request
                UnauthorizedDispatcher.unauthorized(0, "");
            } else {
                EnvironmentProxy.requireRemoteConfiguration("api", StringUtils.toURLEncoded(PreferenceUtil.getString(GlobalApplicationContext.application(), "pre_sever_url")));
            }
        }
        // ========================================= decide error text ==========================================
        if (sHttpErrorLabelTransform != null) {
            errorMsg = sHttpErrorLabelTransform.transform(e);
        }
        // Fallback order for the message is: the transform result, then the prefixed localized
        // message (for example "[Error] timeout"), then getMessage, and finally toString.
        if (TextUtils.isEmpty(errorMsg) && !TextUtils.isEmpty(e.getLocalizedMessage())) {
            errorMsg = COMMON_ERROR_PREFIX + e.getLocalizedMessage();
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = e.getMessage();
        }
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = e.toString();
        }
        return errorMsg;
    }

}
