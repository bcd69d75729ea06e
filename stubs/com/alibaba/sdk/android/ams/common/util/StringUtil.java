// Stand-in for Aliyun AMS common utils (alicloud-android-utils): StringUtil.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
