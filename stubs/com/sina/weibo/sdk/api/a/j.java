// Stand-in for the Weibo SDK multi-message request (com.sina.weibo.sdk.api.a.j, obfuscated SendMultiMessageToWeiboRequest): a = transaction, b = message.
package com.sina.weibo.sdk.api.a;

public class j {
    public String a;
    public com.sina.weibo.sdk.api.b b;
}
