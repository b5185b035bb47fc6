// Stand-in for the Weibo SDK share API (com.sina.weibo.sdk.api.a.g, obfuscated IWeiboShareAPI).
package com.sina.weibo.sdk.api.a;

import android.content.Intent;

public interface g {
    /** handleWeiboResponse */
    boolean a(Intent intent, f.a_2 handler);

    /** isWeiboAppInstalled */
    boolean a();

    /** registerWeiboDownloadListener */
    void a(e listener);

    /** checkEnvironment */
    boolean a(boolean showDownloadDialog);

    /** registerApp */
    boolean c();

    /** getWeiboAppSupportAPI */
    int b();

    /** sendRequest */
    boolean a(j request);

    /** sendRequest */
    boolean a(h request);
}
