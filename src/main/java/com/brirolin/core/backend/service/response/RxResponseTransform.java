/*
 * Adapts the ClientObserver callbacks of an HTTP call into RxResponse items pushed to an
 * ObservableEmitter, so failures reach subscribers as onNext values rather than Rx errors. Each
 * callback wraps its data and emits once, and skips emitting when the emitter is null or already
 * disposed.
 */
package com.brirolin.core.backend.service.response;

import android.annotation.SuppressLint;

import com.brirolin.core.backend.service.http.ClientObserver;

import io.reactivex.ObservableEmitter;

/**
 * 描述: 将通讯结果转换为RxResponse，并通过emitter回调通知。
 */
public class RxResponseTransform<K> extends ClientObserver<K> {
    public ObservableEmitter<RxResponse<K>> emitter;

    public RxResponseTransform(ObservableEmitter<RxResponse<K>> emitter) {
        this.emitter = emitter;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onSuccess(K result) {
        if (emitter != null && !emitter.isDisposed()) {
            RxResponse<K> rxResult = new RxResponse<K>();
            rxResult.content = result;
            rxResult.isSuccess = true;
            emitter.onNext(rxResult);
        }
    }

    @Override
    public void onResponseError(int errorCode, String message) {
        if (emitter != null && !emitter.isDisposed()) {
            RxResponse rxResult = new RxResponse();
            rxResult.isSuccess = false;
            // The numeric code is folded into the text as "code, message", e.g. 404 and "Not
            // Found" give "404, Not Found"; errorCode stays at its default 0.
            rxResult.errorMsg = errorCode + ", " + message;
            emitter.onNext(rxResult);
        }
    }

    @Override
    public void onOtherError(String errorInfo) {
        if (emitter != null && !emitter.isDisposed()) {
            RxResponse rxResult = new RxResponse();
            rxResult.isSuccess = false;
            rxResult.errorMsg = errorInfo;
            emitter.onNext(rxResult);
        }
    }

    @Override
    public void onFinish() {

    }
}
