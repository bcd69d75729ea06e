// Stand-in for NetEase Yidun captcha: CaptchaConfiguration and its Builder.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    public enum ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    public enum LangType { LANG_ZH_CN, LANG_ZH_TW, LANG_EN }

    final String captchaId;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder) {
        captchaId = builder.captchaId;
        listener = builder.listener;
    }

    public static class Builder {
        private ModeType mode;
        private String captchaId;
        private LangType langType;
        private CaptchaListener listener;

        public Builder mode(ModeType mode) {
            this.mode = mode;
            return this;
        }

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Keeps only captchaId and listener; the mode, language and context go unused, whereas the
         * library applies mode and language to its check.
         */
        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
