package com.calretor.tuodanyy.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的一个文件夹
 */
public class ImageInfo {
	/** 文件夹路径 */
	public String path;
	/** 文件夹封面（第一张图片的缩略图） */
	public Bitmap icon;
	/** 图片数 */
	public int picturecount;
	/** 文件夹中图片的路径 */
	public List<String> images = new ArrayList<String>();
}
