// Stand-in for the Weibo SDK share response (com.sina.weibo.sdk.api.a.d, obfuscated BaseResponse); field b is the error code, 0 = ok.
package com.sina.weibo.sdk.api.a;

public class d {
    public int b;
}
