/*
 * Normalises one octet of an IPv4 address as it is typed: isFocusInNextBtn stores the cleaned
 * value in mTempIp and says whether input should move to the next field, and getValidIP cleans a
 * whole octet string.
 */
package com.brirolin.ai.iot.client.sample.view;

import com.brirolin.base.toolkit.StringUtils;

public class IPTextHelper {

    public static final int MAX_IP_NUMBER = 255;      // 一级ip最大的数字
    public static final int MAX_CHAR_COUNT = 3;       // 一级ip最大的字符长度
    public String mTempIp;                     // 一级ip临时的字符串值


    public String getTempIp() {
        return mTempIp;
    }


    /**
     * 是否需要跳转下一级按钮，或关闭按钮
     *
     * @param s
     * @return    true:表示要focus进下一行 false:后退删除键
     */
    public boolean isFocusInNextBtn(CharSequence s) {

        // A lone dot empties the octet and keeps focus.
        if (s.toString().trim().equals(".")) {
            mTempIp = "";
            return false;
        }

        // 首先判断小键盘末尾是否输入.
        boolean isContainDot = s.toString().trim().contains(".");

        // 判断当前字符是否需要跳转至下一级ip
        // 字符少于三个且未输入“.”时，不跳转
        if (s.length() < MAX_CHAR_COUNT && !isContainDot) {

            // Under three characters with no dot, input stays in the field; "05" is stored as "5",
            // "1" as "1".
            mTempIp = s.toString().trim();

            // 如果是两位字符串,且第一位是0的话
            // 需要删除第0位字符
            if (mTempIp.length() == 2 && mTempIp.startsWith("0")) {
                mTempIp = mTempIp.substring(1, s.length());
            }
            return false;
        }

        // 输入值已达到3个字符，或输入了.
        // 包含.时需要删除最后一位

        if (isContainDot) {
            // Keeps the text before the first dot, so "12." becomes "12".
            String text = s.toString().trim();
            mTempIp = text.substring(0, text.indexOf('.'));

        } else {
            mTempIp = s.toString().trim();
        }

        // 一级ip值最大不能大于255
        if (!mTempIp.isEmpty() && Integer.parseInt(mTempIp) > MAX_IP_NUMBER) {
            // Values over 255 are capped, so "300" or "999." become "255".
            mTempIp = String.valueOf(MAX_IP_NUMBER);
        }

        return true;
    }

    public static String getValidIP(String ipstr) {
        if (StringUtils.isEmpty(ipstr)) {
            return "";
        }
        if (!StringUtils.isNumeric(ipstr)) {
            return "";
        }
        // Leading zeros go but one digit stays: "007" gives "7", "000" gives "0"; then "1234" or
        // "300" give "255".
        while (ipstr.length() > 1 && ipstr.startsWith("0")) {
            ipstr = ipstr.substring(1);
        }
        if (ipstr.length() <= 3 && Integer.parseInt(ipstr) <= 255) {
            return ipstr;
        } else {
            return String.valueOf(255);
        }
    }
}
