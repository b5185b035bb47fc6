package com.calretor.tuodanyy.util;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从聊天文字中取出网址、电话号码和邮箱，没有时返回空字符串
 */
public class MessageParser {

    /** 手机号或带区号的固定电话 */
    private static final Pattern PHONE = Pattern.compile("(1[3-9]\\d{9})|(0\\d{2,3}-?\\d{7,8})");

    /**
     * 没有协议头的网址补上"http://"，以便网页界面打开
     */
    public static String parseUrl(String text) {
        if (text == null) {
            return "";
        }
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            // The domain part of an e-mail address also looks like a web address: skip it.
            if (m.start() > 0 && text.charAt(m.start() - 1) == '@') {
                continue;
            }
            String url = m.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            return url;
        }
        return "";
    }

    public static String parsePhone(String text) {
        return findFirst(PHONE, text);
    }

    public static String parseEmail(String text) {
        return findFirst(Patterns.EMAIL_ADDRESS, text);
    }

    private static String findFirst(Pattern pattern, String text) {
        if (text == null) {
            return "";
        }
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            return m.group();
        }
        return "";
    }
}
