package com.calretor.tuodanyy.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制字符串。密码、请求签名和微信支付签名都用它。
 */
public class DigestUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 字符串按UTF-8编码后取MD5
     */
    public static String digest(String str) {
        if (str == null) {
            str = "";
        }
        try {
            return digest(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return digest(str.getBytes());
        }
    }

    public static String digest(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime must provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 由网络地址得到缓存文件名
     */
    public static String hashName(String url) {
        return digest(url);
    }

    /**
     * 由图片地址得到本地文件名：地址的MD5，保留原来的扩展名。
     * 例如"http://a.b/c/d.png?x=1"得到"&lt;md5&gt;.png"，没有扩展名时只有MD5。
     */
    public static String toFileName(String url) {
        if (url == null) {
            url = "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = "";
        // Only a short alphanumeric ending counts as an extension.
        if (dot >= 0 && name.length() - dot <= 5 && name.substring(dot + 1).matches("[A-Za-z0-9]+")) {
            ext = name.substring(dot);
        }
        return digest(url) + ext;
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
