/*
 * Gathers static string helpers: URL checks and splitting, list joining, regex-based text
 * classification, charset detection and byte/string conversion, and formatting of packed integers,
 * random ids and bitrates. The CHAR_ENCODING_* codes select the charset in toString, toByte and
 * checkStringWithEncoding, and checkStringWithEncoding builds on toByte to test a round trip.
 * isEmpty is the shared null-or-empty test behind several checks, so equals and equalsIgnoreCase
 * treat null and "" as the same. No state is kept between calls.
 */
package com.brirolin.base.toolkit;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

public class StringUtils {
    public static final int CHAR_ENCODING_US_ASCII = 0;
    public static final int CHAR_ENCODING_UTF8 = 1;
    public static final int CHAR_ENCODING_GB2312 = 2;
    public static final int CHAR_ENCODING_GBK = 3;
    /**
     * The 52 letters come before the 10 digits, and getRandomStr relies on this order to keep
     * digits out of the first character.
     */
    public static final String SOURCES = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";

    public static boolean isDownloadUrl(String url) {
        if (isEmpty(url)) return false;
        String tmpUrl = url.toLowerCase();

        return tmpUrl.endsWith(".apk") && (tmpUrl.startsWith("https:") || tmpUrl.startsWith("http:"));
    }


    public static boolean isUrl(String url) {
        if (isEmpty(url)) return false;
        String tmpUrl = url.toLowerCase();

        return tmpUrl.startsWith("https:") || tmpUrl.startsWith("http:");
    }

    public static List<String> getUrlParam(String url) {
        List<String> list = new ArrayList<>();
        if (!isUrl(url)) {
            return list;
        }
        int index = url.indexOf("com");
        if (index == -1) {
            return list;
        }
        index = url.indexOf("/", index);
        if (index == -1) {
            return list;
        }
        String str = url.substring(0, index);
        if (!isEmpty(str)) {
            list.add(str);
        }
        int indexParam = url.indexOf("?");
        // without a query string the path runs to the end of the url
        if (indexParam == -1) {
            indexParam = url.length();
        }
        str = url.substring(index + 1, indexParam);
        list.add(str);

        return list;
    }

    /**
     * The separator goes only between elements, so [1, 2, 3] with "," gives "1,2,3"; a null
     * element is written as "null", and a null or empty list gives "".
     */
    public static String joinInteger(List<Integer> list, String symbol) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }

        int index = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            result += String.valueOf(list.get(i));
            if (++index < size) {
                result += symbol;
            }
        }

        return result;
    }

    public static String join(List<String> list, String symbol) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }

        int index = 0;
        int size = list.size();
        for (String str : list) {
            result += str;
            if (++index < size) {
                result += symbol;
            }
        }

        return result;
    }

    public static boolean isContainChinese(String str) {
        if (isEmpty(str)) {
            return false;
        }

        // Succeeds on one CJK ideograph in U+4E00 to U+9FA5 or one of the listed full-width
        // punctuation marks anywhere in the string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }

        return false;
    }

    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String ENCODING_GB2312 = "GB2312";
    public static final String ENCODING_GBK = "GBK";

    /**
     * Feeds the whole array to the detector in one pass and falls back to UTF-8 when it reports no
     * charset.
     */
    public static String GuessEncoding(byte[] bytes) {
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(bytes, 0, bytes.length);
        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        detector.reset();
        if (encoding == null) {
            encoding = DEFAULT_ENCODING;
        }
        return encoding;
    }

    public static boolean isNumeric(String str) {
        // An empty string returns true because the loop never runs, and Character.isDigit also
        // accepts non-ASCII digits.
        for (int i = 0;i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getDeviceVersion(String s) {
        if (TextUtils.isEmpty(s)) return "";

        try {
            int l = (int) Long.parseLong(s, 16);
            return String.format("%x.%x.%x.%x",
                    (l & 0xff000000) >>> 24,
                    0xff & (l & 0x00ff0000) >> 16,
                    0xff & (l & 0x0000ff00) >> 8,
                    0xff & l);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRandomStr(int length) {
        Random random = new Random();

        char[] text = new char[length];
        for (int i = 0; i < length; i++) {
            int len = SOURCES.length();
            // The first character draws only from the first 52 entries, the letters, so the result
            // never starts with a digit; later ones draw from all 62. A length of 0 gives "".
            if (i == 0) {
                len -= 10;
            }
            text[i] = SOURCES.charAt(random.nextInt(len));
        }

        return new String(text);
    }

    public static String toURLEncoded(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String urlStr = "";
        try {
            urlStr = new String(url.getBytes(),"UTF-8");
            // URLEncoder form-encodes the text as UTF-8, so "a b/c" becomes "a+b%2Fc".
            urlStr = URLEncoder.encode(urlStr,"UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Treats the buffer as zero-terminated: only bytes before the first 0 are decoded as UTF-8, so
     * {0x41, 0x42, 0, 0x43} gives "AB"; a null buffer ends in the catch and gives "".
     */
    public static String toString(byte[] buffer) {
        try {
            int length = buffer.length;
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] == 0) {
                    length = i;
                    break;
                }
            }
            return new String(buffer, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decodes the whole array with the charset for the given code; an unknown code or a failure
     * gives null rather than a string.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String toString(byte[] data, int CharEncoding) {
        String str = null;
        try {
            if (CharEncoding == StringUtils.CHAR_ENCODING_UTF8)
                str = new String(data, 0, data.length, StandardCharsets.UTF_8);
            else if (CharEncoding == StringUtils.CHAR_ENCODING_US_ASCII)
                str = new String(data, 0, data.length, StandardCharsets.US_ASCII);
            else if (CharEncoding == StringUtils.CHAR_ENCODING_GB2312)
                str = new String(data, 0, data.length, "GB2312");
            else if (CharEncoding == StringUtils.CHAR_ENCODING_GBK)
                str = new String(data, 0, data.length, "GBK");
        } catch (Exception ignored) {

        }

        return str;
    }

    /**
     * 检测是否有emoji表情
     */
    public static boolean containsEmoji(String input) {
        // Matches a code point in U+1F000 to U+1FBFF, a char in U+2100 to U+32FF, an ASCII char
        // followed by a combining mark for symbols, or a char in U+0080 to U+00FF; one match
        // anywhere is enough.
        Pattern p = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\ud83e\udc00-\ud83e\udfff]|[\u2100-\u32ff]|[0-\u007f][\u20d0-\u20ff]|[\u0080-\u00ff]");
        Matcher m = p.matcher(input);

        return m.find();

    }

    /**
     * Tests whether the text survives encoding and decoding unchanged. Characters the charset
     * cannot hold are replaced when encoding, so "中" in US-ASCII comes back as "?" and the check
     * fails. Null or empty text fails because toByte returns null.
     */
    public static boolean checkStringWithEncoding(String origin, int encoding) {
        byte[] bytes = toByte(origin, encoding);
        if (bytes == null) {
            return false;
        }
        try {
            String ret;
            if (encoding == CHAR_ENCODING_UTF8) {
                ret = new String(bytes, "UTF-8");
            } else if (encoding == CHAR_ENCODING_US_ASCII) {
                ret = new String(bytes, "US-ASCII");
            } else if (encoding == CHAR_ENCODING_GB2312) {
                ret = new String(bytes, "GB2312");
            } else if (encoding == CHAR_ENCODING_GBK) {
                ret = new String(bytes, "GBK");
            } else {
                return false;
            }
            return origin.equals(ret);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Returns null for null or empty text and for a code outside the four CHAR_ENCODING_* values.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static byte[] toByte(String data, int CharEncoding) {
        if (isEmpty(data)) return null;
        try {
            if (CharEncoding == StringUtils.CHAR_ENCODING_UTF8)
                return data.getBytes(StandardCharsets.UTF_8);
            else if (CharEncoding == StringUtils.CHAR_ENCODING_US_ASCII)
                return  data.getBytes(StandardCharsets.US_ASCII);
            else if (CharEncoding == StringUtils.CHAR_ENCODING_GB2312)
                return data.getBytes("GB2312");
            else if (CharEncoding == StringUtils.CHAR_ENCODING_GBK)
                return data.getBytes("GBK");
        } catch (Exception ignored) {

        }

        return null;
    }

    /**
     * equals(null, "") is true, while null or "" compared with non-empty text is false.
     */
    public static boolean equals(String text1, String text2) {
        if (isEmpty(text1) && isEmpty(text2)) {
            return true;
        } else if (isEmpty(text1)) {
            return false;
        } else if (isEmpty(text2)) {
            return false;
        }

        return text1.equals(text2);
    }

    public static boolean equalsIgnoreCase(String text1, String text2) {
        if (isEmpty(text1) && isEmpty(text2)) {
            return true;
        } else if (isEmpty(text1)) {
            return false;
        } else if (isEmpty(text2)) {
            return false;
        }

        return text1.equalsIgnoreCase(text2);
    }

    /**
     * 将整数转换成IP
     * @param i IP的int表示
     * @return
     */
    public static String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Keeps the text before the first "F" and removes every L, E and S: "L3E2F5" becomes "L3E2"
     * and then "32". Null or empty input gives "0".
     */
    public static String replaceZoom(String s) {
        if (TextUtils.isEmpty(s)) return "0";
        String zoomInfo = s.contains("F") ? s.split("F")[0] : s;
        return zoomInfo.replace("L", "").replace("E", "").replace("S","");
    }

    /**
     * 判断字符串是否包含字母或数字，包含则返回true
     *
     */
    public static boolean isEnOrNum(String str) {
        // matches must cover the whole string, hence the .* on both sides; one ASCII letter or
        // digit anywhere is enough.
        String regex1 = ".*[a-zA-Z0-9].*";
        return str.matches(regex1);
    }

    /**
     * 将整数按低字节在前转换成点分形式的字符串
     */
    public static String getStringId(int idString) {
        StringBuffer sb = new StringBuffer();
        int b = (idString & 0xFF);
        sb.append(b + ".");
        b = (idString >> 8 & 0xff);
        sb.append(b + ".");
        b = (idString >> 16 & 0xff);
        sb.append(b + ".");
        b = ((idString >> 24) & 0xFF);
        sb.append(b);
        return sb.toString();
    }


    /**
     * 验证是否为IPV6地址
     */
    public static boolean isIPV6Format(String value) {
        String s = value.trim();
        if (s.equals("")) {
            return false;
        }

        // Accepts only the full form of eight groups of one to four hex digits, so a compressed
        // form such as "::1" fails; find() matches anywhere, so text around a valid address still
        // passes.
        Pattern pattern =
                Pattern.compile("([0-9a-fA-F]{1,4}:){7,7}[0-9a-fA-F]{1,4}");   // 匹配ipv6
        Matcher matcher = pattern.matcher(s);   // 执行正则表达式

        if(matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 是否TCP
     */
    public static boolean isTCP(String value) {
        // A case-sensitive substring test after trimming, so "TCP" gives false; a null value
        // throws from trim.
        String s = value.trim();
        if (s.equals("")) {
            return false;
        }

        return s.contains("tcp");
    }


    /**
     * 是否Relay
     */
    public static boolean isRelay(String value) {
        String s = value.trim();
        if (s.equals("")) {
            return false;
        }

        return s.contains("relay");
    }

    /**
     * The value is labelled Kbps: below 100 it keeps one decimal (56.25 gives "56.3Kbps"), up to
     * 1000 it is cut to an int, and from 1000 it is divided by 1024, so 1536 gives "1.5Mbps". NaN
     * fails every comparison and gives "".
     */
    public static String getBitrateString(float bitrate) {
        String bitText = "";
        if (bitrate < 100) {
            bitText = String.format("%.1fKbps", bitrate);
        } else if (bitrate < 1000) {
            bitText = String.format("%dKbps", (int)bitrate);
        } else if (bitrate >= 1000) {
            bitText = String.format("%.1fMbps", bitrate / 1024f);
        }
        return bitText;
    }
}
