/*
 * Holds the parsed JSON reply of the share server: a result code and message, plus the page link,
 * the share link and a title and text for each platform.
 */
package com.pelrenia.star;

import java.util.Map;

/**
 * 服务器返回的分享信息，code 为 0 时成功
 */
public class HtmlShareBean {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public String pageUrl;
        public String shareUrl;
        //分享文案集合<MainActivity.SERVER_SHARE_*，标题与内容>
        public Map<String, Text> map;
    }

    public static class Text {
        public String title;
        public String context;
    }
}
