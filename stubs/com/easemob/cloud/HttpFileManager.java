// Stands in for the Easemob chat SDK 2.x (a small replacement): downloads a chat file by its URL.
package com.easemob.cloud;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The relay hands out full file URLs, so the storage URL and the app key are not needed.
 */
public class HttpFileManager {

	public HttpFileManager(Context context, String storageUrl) {
	}

	/**
	 * Plain HTTP GET of remoteUrl into localPath, in the calling thread. The file appears under its
	 * name only when complete.
	 */
	public void downloadFile(String remoteUrl, String localPath, String appKey, Map<String, String> headers,
			CloudOperationCallback callback) {
		File file = new File(localPath);
		File part = new File(localPath + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " for " + remoteUrl);
				}
				long total = conn.getContentLength();
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					int shown = -1;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						done += n;
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						if (percent != shown) {
							shown = percent;
							callback.onProgress(percent);
						}
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			if (!part.renameTo(file)) {
				throw new IOException("cannot write " + localPath);
			}
		} catch (Exception e) {
			part.delete();
			callback.onError(e.toString());
			return;
		}
		callback.onSuccess(localPath);
	}
}
