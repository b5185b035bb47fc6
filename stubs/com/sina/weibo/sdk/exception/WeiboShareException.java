// Stand-in for the Weibo SDK share exception (com.sina.weibo.sdk.exception.WeiboShareException), unchecked as in the SDK.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends RuntimeException {
    public WeiboShareException(String message) {
        super(message);
    }
}
