package com.calretor.tuodanyy.util;

/**
 * 聊天图片缩略图的路径：与原图同一目录，文件名前加"th"。
 */
public class ThumbnailPaths {

    /**
     * 例如"/sdcard/a/b.jpg"得到"/sdcard/a/thb.jpg"
     */
    public static String toThumbnailPath(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        int index = imagePath.lastIndexOf("/");
        return imagePath.substring(0, index + 1) + "th" + imagePath.substring(index + 1);
    }
}
