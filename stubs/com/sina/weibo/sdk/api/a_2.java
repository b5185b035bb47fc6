// Stand-in for the Weibo SDK single message (com.sina.weibo.sdk.api.a_2, obfuscated WeiboMessage); field a is the media object.
package com.sina.weibo.sdk.api;

public class a_2 {
    public TextObject a;
}
