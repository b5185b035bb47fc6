// Stand-in for the Weibo SDK multi message (com.sina.weibo.sdk.api.b, obfuscated WeiboMultiMessage): a = text, b = image.
package com.sina.weibo.sdk.api;

public class b {
    public TextObject a;
    public ImageObject b;
}
