package com.calretor.tuodanyy.application;

/**
 * "shared_key_setting"中各设置项的键名
 */
public class PreferenceKeys {

    /** 服务器时间戳（毫秒），与keyLocalStamp一起保存，用来推算当前服务器时间 */
    public static final String keyServerStamp = "ServerStamp";
    /** 保存服务器时间戳时的本地时间（毫秒） */
    public static final String keyLocalStamp = "LocalStamp";
    /** 新表情包的提示 */
    public static final String keyNewEmoji = "NewEmoji";
    /** 登录页广告图地址 */
    public static final String keyEnterPicUrl = "EnterPicUrl";
    /** 新消息声音提醒 */
    public static final String keySound = "Sound";
    /** 新消息震动提醒 */
    public static final String keyVibrate = "Vibrate";
    /** 新消息通知 */
    public static final String keyNewMsg = "NewMsg";
    /** 是否点过食堂入口 */
    public static final String keyCanteenClick = "CanteenClick";
    /** 未读的群通知数 */
    public static final String keyNotiCount = "NotiCount";
    /** 接口服务器地址，以"/"结尾 */
    public static final String KEY_SERVER_APP_WEB = "ServerAPIWeb";
}
