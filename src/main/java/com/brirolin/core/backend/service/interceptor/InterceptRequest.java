package com.brirolin.core.backend.service.interceptor;

/**
 * One request kept by HttpLoggingInterceptor for the debugging list.
 */
public class InterceptRequest {
    public String time;
    public String method;
    public String url;
    public String params;
    public String header;
    public String cURL;
    public int responseCode;
    public String responseContent;
}
