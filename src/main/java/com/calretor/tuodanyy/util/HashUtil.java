package com.calretor.tuodanyy.util;

/**
 * 由字符串得到稳定的文件名（MD5）
 */
public class HashUtil {

    public static String hash(String str) {
        return DigestUtil.digest(str);
    }
}
