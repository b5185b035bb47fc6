// Stand-in for the Weibo SDK single-message request (com.sina.weibo.sdk.api.a.h, obfuscated SendMessageToWeiboRequest): a = transaction, b = message.
package com.sina.weibo.sdk.api.a;

public class h {
    public String a;
    public com.sina.weibo.sdk.api.a_2 b;
}
