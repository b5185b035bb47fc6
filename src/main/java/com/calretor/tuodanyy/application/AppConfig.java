package com.calretor.tuodanyy.application;

/**
 * 应用配置常量
 */
public class AppConfig {

    /** 表情包的本地根目录，与AppPaths.EMOJI_DIR相同 */
    public static final String EMOJI_PATH = AppPaths.EMOJI_DIR;
}
