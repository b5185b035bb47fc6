/*
 * Loads animated GIF drawables by URL. It keeps a soft-reference memory cache and a file cache on
 * external storage. displayGif returns a drawable from memory right away or returns null, then
 * loads it on a new thread and hands the result, possibly null, to the listener on the main
 * thread. loadGif chooses one of three paths: with no mounted storage, or with less than 1 MB
 * free, it decodes straight from an in-memory download. Otherwise it writes the file into the
 * cache directory under a name derived from the URL, then calls itself again to decode that file.
 */
package com.calretor.tuodanyy.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GifLoader {
	/**
	 * All access goes through synchronized (cache). Soft references let the garbage collector
	 * reclaim drawables when memory runs low.
	 */
	private HashMap<String, SoftReference<pl.droidsonroids.gif.GifDrawable>> cache;

	public interface GifLoadListener {
		void onGifLoaded(pl.droidsonroids.gif.GifDrawable gif, ImageView imageView, String urlString);
	}

	public GifLoader() {
		this.cache = new HashMap<String, SoftReference<pl.droidsonroids.gif.GifDrawable>>();
	}

	/**
	 * @return the gif or null if it could not be found within local cache, will
	 *         be downloaded asynchronously.
	 */
	public pl.droidsonroids.gif.GifDrawable displayGif(final String url, final ImageView imageView,
			final GifLoadListener listener) {
		// A key whose reference has been cleared, or holds null, falls through and is loaded
		// again.
		synchronized (cache) {
			if (cache.containsKey(url)) {
				SoftReference<pl.droidsonroids.gif.GifDrawable> cachedRef = cache.get(url);
				pl.droidsonroids.gif.GifDrawable cachedDrawable = cachedRef.get();
				if (cachedDrawable != null) {
					return cachedDrawable;
				}
			}
		}
		// Bound to the main looper, so the listener runs on the UI thread whatever thread called
		// displayGif.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				listener.onGifLoaded((pl.droidsonroids.gif.GifDrawable) message.obj, imageView, url);
			}
		};
		// Each call that misses the cache starts its own thread, so two calls for the same URL
		// both load it.
		new Thread() {
			@Override
			public void run() {
				pl.droidsonroids.gif.GifDrawable drawable = null;
				try { 
					drawable = loadGif(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (cache) {
					// A null result is stored too, wrapped in a reference whose get() returns
					// null, so the next call loads it again.
					cache.put(url, new SoftReference<pl.droidsonroids.gif.GifDrawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message); 
			}
		}.start();
		return null;
	}

	public static pl.droidsonroids.gif.GifDrawable loadGif(String url) throws IOException {
		pl.droidsonroids.gif.GifDrawable gif = null;
		File gifFile = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String sdcardRootPath = Environment.getExternalStorageDirectory().getPath();

			// 获得SD卡的可用空间
			StatFs stat = new StatFs(sdcardRootPath);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// 如果SD卡空间不足，直接取出流，不进行cache
			if ((availableBlocks * blockSize / 1048576) == 0) {
				HttpGet getRequest = new HttpGet(url);

				HttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(getRequest);
				HttpEntity entity = httpResponse.getEntity();
				// The buffered entity holds the body in memory, which lets the connection manager
				// shut down before the content is read.
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				client.getConnectionManager().shutdown();
				InputStream input = bufferedHttpEntity.getContent();
				BufferedInputStream bis = new BufferedInputStream(input);
				gif = new pl.droidsonroids.gif.GifDrawable(bis);
			} else {
				String cacheDirPath = Environment.getExternalStorageDirectory() + "/tuodanyy/cache/";
				String fileName = DigestUtil.hashName(url);
				File cacheDir = new File(cacheDirPath);
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}

				gifFile = new File(cacheDirPath, fileName);
				// A cache hit decodes from the file and makes no network request.
				if (gifFile != null && gifFile.exists()) {
					FileInputStream fis = new FileInputStream(gifFile);
					BufferedInputStream input = new BufferedInputStream(fis);
					gif = new pl.droidsonroids.gif.GifDrawable(input);
				} else {
					try {
						// An empty URL returns null without creating a cache file.
						if ("".equals(url)) {
							return gif;
						} else {
							gifFile.createNewFile();

							HttpGet getRequest = new HttpGet(url);

							HttpClient client = new DefaultHttpClient();
							HttpResponse httpResponse = client.execute(getRequest);
							// A status other than 200 raises an exception, which the catch below
							// handles like any other download error.
							if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
								throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
							}
							HttpEntity entity = httpResponse.getEntity();
							BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
							client.getConnectionManager().shutdown();
							InputStream input = bufferedHttpEntity.getContent();
							DataInputStream inStream = new DataInputStream(input);
							FileOutputStream out = new FileOutputStream(gifFile);
							try {
								byte[] buffer = new byte[8192];
								int count = 0;
								// 读取文件内容
								while ((count = inStream.read(buffer)) != -1) {
									// 写入到文件中
									out.write(buffer, 0, count);
								}
							} finally {
								inStream.close();
								out.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Deletes the partial or empty file so a later call does not take it for a
						// cache hit.
						gifFile.delete();
						throw new IOException(e.toString());
					}
					// 下载写入缓存后再从缓存文件读取
					gif = loadGif(url);
				}
			}
		} else {
			// Without mounted storage, an empty URL returns null and nothing is cached on disk.
			if (!"".equals(url)) {
				HttpGet getRequest = new HttpGet(url);

				HttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(getRequest);
				HttpEntity entity = httpResponse.getEntity();
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
				client.getConnectionManager().shutdown();
				InputStream input = bufferedHttpEntity.getContent();
				BufferedInputStream bis = new BufferedInputStream(input);
				gif = new pl.droidsonroids.gif.GifDrawable(bis);
			}
		}
		return gif;
	}

}
