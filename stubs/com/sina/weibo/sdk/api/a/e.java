// Stand-in for the Weibo SDK download listener (com.sina.weibo.sdk.api.a.e, obfuscated IWeiboDownloadListener); a() = the download was cancelled.
package com.sina.weibo.sdk.api.a;

public interface e {
    void a();
}
