// Stand-in for NodeMedia's live publisher (cn.nodemedia.LivePublisher): no camera, no RTMP; startPublish/stopPublish report the SDK's events to the delegate.
package cn.nodemedia;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

public class LivePublisher {
    private static LivePublisherDelegate delegate;
    private static boolean publishing;

    public static void init(Context context) {
    }

    public static void setDelegate(LivePublisherDelegate publisherDelegate) {
        delegate = publisherDelegate;
    }

    public static void setDynamicRateEnable(boolean enable) {
    }

    public static void setAudioParam(int bitrate, int profile) {
    }

    public static void setVideoParam(int width, int height, int fps, int bitrate, int profile) {
    }

    public static void setDenoiseEnable(boolean enable) {
    }

    public static void setSmoothSkinLevel(int level) {
    }

    public static void startPreview(GLSurfaceView view, int cameraId, boolean frontMirror) {
    }

    public static void stopPreview() {
    }

    public static void setCameraOrientation(int rotation) {
    }

    public static void setVideoOrientation(int orientation) {
    }

    public static void switchCamera() {
    }

    public static void setFlashEnable(boolean enable) {
    }

    public static void setMicEnable(boolean enable) {
    }

    /** 2000 connecting and 2001 published; 2002 failed when there is no URL. */
    public static void startPublish(String url) {
        if (TextUtils.isEmpty(url)) {
            event(2002, "视频发布失败");
            return;
        }
        // Both events reach the delegate synchronously before this returns, and no server is
        // contacted. The SDK reports 2001 only once its connection succeeds.
        publishing = true;
        event(2000, "正在发布视频");
        event(2001, "视频发布成功");
    }

    /** 2004 publish ended, when a publish was running. */
    public static void stopPublish() {
        if (publishing) {
            publishing = false;
            event(2004, "视频发布结束");
        }
    }

    private static void event(int event, String msg) {
        if (delegate != null) {
            delegate.onEventCallback(event, msg);
        }
    }
}
