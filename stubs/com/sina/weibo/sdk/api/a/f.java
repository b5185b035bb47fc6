// Stand-in for the Weibo SDK handler (com.sina.weibo.sdk.api.a.f, obfuscated IWeiboHandler); a_2 is its Response, a(d) gets the share result.
package com.sina.weibo.sdk.api.a;

public interface f {
    interface a_2 {
        void a(d response);
    }
}
