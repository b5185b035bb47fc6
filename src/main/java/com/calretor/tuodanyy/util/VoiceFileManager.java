/*
 * Returns a local File for a voice URL. It uses the URL itself if that names a non-empty local
 * file, otherwise a cached copy under tuodanyy/voice on external storage, otherwise a fresh
 * download into that cache. Empty files met on the way are deleted, and an IOException yields
 * null.
 */
package com.calretor.tuodanyy.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class VoiceFileManager {

	public static File downloadVoiceFile(Context context, String url) {
        File f = null;
        try {
        String filename=url.substring(url.lastIndexOf("/"));
        VoiceFileManager.getVoiceDirectory();
        f =  new File(url);
        if(f.exists()){
        	if(f.length()>0){
        		return f;
        	} else {
        		f.delete();
        	}
        }
        f =  new File(Environment.getExternalStorageDirectory() + "/tuodanyy/voice/" + filename);
        if(f.exists()){
        	if(f.length()>0){
        		return f;
        	} else {
        		f.delete();
        	}
        }
        // The file is created before downloading, and the catch deletes it again if the download
        // fails.
        f.createNewFile();
        URL u = new URL(url);
        HttpURLConnection c=(HttpURLConnection) u.openConnection();
		c.setConnectTimeout(10 * 1000); //Timeout 10 secs
		c.setReadTimeout(10000);
	    
	    InputStream is = null;
	    // The whole body is held in memory and written only after the stream ends, so nothing is
	    // written if the read fails.
	    ByteArrayBuffer baf = new ByteArrayBuffer(1024);
	    try {
	    is = c.getInputStream();
	    BufferedInputStream bis = new BufferedInputStream(is);
	    
	    int current = 0;
	    while ((current = bis.read()) != -1) {
	         baf.append((byte) current);
	    }
	    } finally {
	    	if (is != null) {
	    		is.close();
	    	}
	    	c.disconnect();
	    }

	    FileOutputStream fos = new FileOutputStream(f);
	    try {
	    fos.write(baf.toByteArray());
	    } finally {
	    fos.close();
	    }
	    } catch (IOException e) {
	    	if(f!=null){
	    		f.delete();
	    	}
	         Log.d("ImageManager", "Error: " + e);
	         f = null;
	    }
	    return f;
	}
	
	/**
	 * Creates the directory if needed and returns it even when mkdirs fails. It returns null only
	 * if an exception is thrown.
	 */
	public static File getVoiceDirectory() {
		try {
			File d = new File(Environment.getExternalStorageDirectory()
					+ "/tuodanyy/voice");
			if (!d.exists()) {
				d.mkdirs();
			}
			return d;
		} catch (Exception e) {
			return null;
		}
	}
}
