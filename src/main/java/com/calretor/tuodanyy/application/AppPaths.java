/*
 * Defines the app's directories on external storage and the process-wide state flags used across
 * screens. Every directory is derived from APP_DIR, which is read once when the class loads.
 * Several names are aliases of one path: picDir and basePath equal EMOJI_DIR, and IMAGE_DIR sits
 * inside cachePath, so clearing the cache also removes it.
 */
package com.calretor.tuodanyy.application;

import android.os.Environment;

/**
 * 应用在SD卡上的存储目录，以及几个进程内共享的状态标志。
 * 每个目录都以"/"结尾，调用处既有new File(dir, name)，也有dir + name 的写法，两种得到的是同一个文件。
 */
public class AppPaths {

    /** 应用根目录 */
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/tuodanyy/";

    /** 下载安装的表情包目录（每个用户一个子目录） */
    public static final String EMOJI_DIR = APP_DIR + "emoji/";
    /** 表情包图片目录，与EMOJI_DIR相同 */
    public static final String picDir = EMOJI_DIR;
    /** 聊天中大表情的本地目录，与EMOJI_DIR相同 */
    public static final String basePath = EMOJI_DIR;

    /** 缓存目录，设置里"清除缓存"会删除它 */
    public static final String cachePath = APP_DIR + "cache/";
    /** 登录页广告图的缓存目录 */
    public static final String IMAGE_DIR = cachePath + "image/";

    /** 分享用图标 */
    public static final String shareDir = APP_DIR + "share/";
    /** 聊天中下载的视频 */
    public static final String videoDir = APP_DIR + "video/";
    /** 聊天拍照、视频缩略图、举报截图 */
    public static final String imageDir = APP_DIR + "image/";
    /** 头像、照片拍照 */
    public static final String photoDir = APP_DIR + "photo/";
    /**
     * Upper-case alias of photoDir. Both names give the same directory.
     */
    public static final String PHOTO_DIR = photoDir;
    /** 发布动态、车辆认证拍照 */
    public static final String cameraDir = APP_DIR + "camera/";
    /**
     * Upper-case alias of cameraDir. Both names give the same directory.
     */
    public static final String CAMERA_DIR = cameraDir;
    /** 网页上传图片时的拍照 */
    public static final String path = APP_DIR + "web/";
    /** 发布新鲜事时的拍照 */
    public static final String picPath = APP_DIR + "news/";

    /**
     * 系统emoji表情的编码表。代码里没有这份编码表，这里保持为空。
     */
    public static String[] emojiCodes = new String[]{};

    /** 本次进入前台后是否已经做过初始化（服务器时间、定位权限），由BaseActivity维护 */
    public static boolean initialized = false;

    /** 应用是否有界面在前台，由MyApplication根据Activity的启动与停止维护 */
    public static boolean isAppForeground = false;

    /** 应用是否已退到后台，由MyApplication维护 */
    public static boolean isInBackground = false;
}
