// Stand-in for the Weibo SDK factory (com.sina.weibo.sdk.api.a.n, obfuscated WeiboShareSDK): Weibo is not installed here; the download offer is cancelled and nothing is shared.
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.Intent;

/**
 * Unlike the Weibo SDK, which works with an installed Weibo app, this answers every call as if the
 * app were missing: false, and -1 as its API level.
 */
public class n {
    public static g a(Context context, String appKey) {
        return new g() {
            private e downloadListener;

            @Override
            public boolean a(Intent intent, f.a_2 handler) {
                return false;
            }

            @Override
            public boolean a() {
                return false;
            }

            @Override
            public void a(e listener) {
                downloadListener = listener;
            }

            // 未安装微博：要提示下载时，下载被取消
            @Override
            public boolean a(boolean showDownloadDialog) {
                if (showDownloadDialog && downloadListener != null) {
                    downloadListener.a();
                }
                return false;
            }

            @Override
            public boolean c() {
                return false;
            }

            @Override
            public int b() {
                return -1;
            }

            @Override
            public boolean a(j request) {
                return false;
            }

            @Override
            public boolean a(h request) {
                return false;
            }
        };
    }
}
