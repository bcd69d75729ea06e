/*
 * Holds the outcome of one backend call for Rx subscribers: the payload in content on success, or
 * errorCode and errorMsg on failure, with isSuccess telling which fields apply. The static
 * factories build raw instances with only the fields for their case set.
 */
package com.brirolin.core.backend.service.response;

import com.brirolin.base.toolkit.NotProguard;

/**
 * 描述: 向上层回调 成功或失败。<br>
 * Rx规范化通信类
 */
@NotProguard
public class RxResponse<T> {
    public T content;
    /**
     * Starts false, so an instance built directly reads as failed until a success path sets it.
     */
    public boolean isSuccess = false;
    public int errorCode;
    public String errorMsg;

    @Override
    public String toString() {
        return "RxResponse{" +
                "content=" + content +
                ", isSuccess=" + isSuccess +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * 创建 失败的结果
     */
    public static RxResponse createFailed(int errorCode, String msg) {
        RxResponse rxResult = new RxResponse();
        rxResult.isSuccess = false;
        rxResult.errorMsg = msg;
        rxResult.errorCode = errorCode;
        return rxResult;
    }

    /**
     * 创建 失败的结果
     */
    public static RxResponse createFailed(String msg) {
        RxResponse rxResult = new RxResponse();
        rxResult.isSuccess = false;
        rxResult.errorMsg = msg;
        return rxResult;
    }

    /**
     * 创建 正确的结果
     */
    public static <K> RxResponse createSuccess(K item) {
        RxResponse rxResult = new RxResponse();
        rxResult.isSuccess = true;
        rxResult.content = item;
        return rxResult;
    }
}
