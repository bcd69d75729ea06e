// Stand-in for NetEase Yidun captcha: Captcha; validate() answers at once as a passed check.
package com.netease.nis.captcha;

import java.util.UUID;

public class Captcha {
    public enum CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE }

    private static final Captcha instance = new Captcha();
    private CaptchaConfiguration config;

    public static Captcha getInstance() {
        return instance;
    }

    public Captcha init(CaptchaConfiguration config) {
        this.config = config;
        return this;
    }

    public void validate() {
        CaptchaListener listener = config.listener;
        if (listener == null) return;
        listener.onReady();
        listener.onValidate("true", UUID.randomUUID().toString(), "");
    }
}
