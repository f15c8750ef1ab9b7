// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which is not served here.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;
}
