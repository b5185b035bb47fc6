/*
 * Posts a string body to a URL and returns the raw reply bytes. Any failure becomes an empty
 * array, so callers check the length instead of catching.
 */
package com.calretor.tuodanyy.wxpay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向微信支付接口提交XML
 */
public class HttpPoster {

    /**
     * POST请求体并读取返回内容
     *
     * @return 返回内容，失败时为空数组
     */
    public static byte[] post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second connect and read limits stop a stalled server from blocking the caller
            // indefinitely.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // The body was already turned into ISO8859-1 characters, one per UTF-8 byte.
            os.write(body == null ? new byte[0] : body.getBytes("ISO8859-1"));
            os.close();

            // getInputStream throws for HTTP error statuses, so those replies also come back as an
            // empty array.
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            // Runs on success and failure alike, releasing the connection in both cases.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
