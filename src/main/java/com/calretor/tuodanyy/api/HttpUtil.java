/*
 * Sends HTTP GET and form-encoded POST requests through Apache HttpClient and returns the response
 * body as a UTF-8 string. GET calls share one static client, whose connect timeout the static
 * initializer sets before any call runs. Each POST builds and shuts down its own client. On a
 * non-200 status, GET returns null but POST returns an empty string, so callers must handle both
 * forms of "no result".
 */
package com.calretor.tuodanyy.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calretor.tuodanyy.util.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressLint("SimpleDateFormat")
/**
 * httpGet与httpPost请求工具类
 */
public class HttpUtil {

	/**
	 * 声明httpClient
	 */
	public static HttpClient httpClient = new DefaultHttpClient();

	static {
		// Only the connect phase is bounded here, since no socket read timeout is set on the
		// shared client.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
	}

	/**
	 * Get
	 * 
	 * @throws IOException
	 */
	public static String httpGet(String url) throws IOException {
		// Runs on the shared client, which waits at most 10 seconds to connect.
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response = httpClient.execute(httpGet);

		// The body is read only for status 200, and any other code comes back as null rather than
		// an exception.
		if (response.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(response.getEntity(), "UTF-8");

		} else {
			return null;
		}
	}

	/**
	 * Post
	 * 
	 * @throws IOException
	 */
	public static String httpPost(String url,
			Map<String, String> nameValuePairs) throws IOException {

		// 定义httpPost对象,并传入url地址
		HttpPost httpPost = new HttpPost(url);
		// Every POST carries this fixed User-Agent value.
		httpPost.addHeader("User-Agent", "android_cxr");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// 封装网络请求参数
		for (String key : nameValuePairs.keySet()) {
			// TextUtils.isEmpty drops null and empty values, so a map of {"a":"1","b":""} posts
			// only a=1.
			if (!TextUtils.isEmpty(nameValuePairs.get(key))) {
				params.add(new BasicNameValuePair(key, nameValuePairs.get(key)));
			}
		}
		// The kept pairs are encoded as an application/x-www-form-urlencoded body in UTF-8.
		httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		AppLogger.log("url", url);
		AppLogger.log("请求参数", params.toString());

		HttpParams p = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(p, 10000);
		// Each post uses its own client that waits at most 10 seconds to connect, and shuts it
		// down once the response is read, so no connection is left open.
		HttpClient client = new DefaultHttpClient(p);
		try {
			HttpResponse response = client.execute(httpPost);
			// 定义httpReponse对象,并获取返回数据
			int statusCode = response.getStatusLine().getStatusCode();
			AppLogger.log("返回码", statusCode + "");
			// The result starts empty, so a non-200 reply returns "" rather than null, unlike
			// httpGet.
			String result = "";
			if (statusCode == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				// 输出httpPost返回值
				AppLogger.log("postRequest_result", result);
			}

			return result;
		} finally {
			// Because this is in finally, the client is shut down even when execute or reading the
			// body throws.
			client.getConnectionManager().shutdown();
		}

	}

}
