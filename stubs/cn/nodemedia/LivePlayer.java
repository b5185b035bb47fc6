// Stand-in for NodeMedia's live player (cn.nodemedia.LivePlayer): plays nothing; startPlay/stopPlay report the SDK's events to the delegate.
package cn.nodemedia;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

public class LivePlayer {
    private static LivePlayerDelegate delegate;
    private static boolean playing;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePlayerDelegate playerDelegate) {
        delegate = playerDelegate;
    }

    public static void setUIVIew(SurfaceView view) {
    }

    public static void setBufferTime(int bufferTime) {
    }

    public static void setMaxBufferTime(int maxBufferTime) {
    }

    /** 1000 connecting and 1001 connected; 1002 failed when there is no URL. */
    public static void startPlay(String url) {
        if (TextUtils.isEmpty(url)) {
            event(1002, "视频连接失败");
            return;
        }
        playing = true;
        event(1000, "正在连接视频");
        event(1001, "视频连接成功");
    }

    /** 1004 play ended, when a play was running. */
    public static void stopPlay() {
        if (playing) {
            playing = false;
            event(1004, "视频播放结束");
        }
    }

    private static void event(int event, String msg) {
        if (delegate != null) {
            delegate.onEventCallback(event, msg);
        }
    }
}
