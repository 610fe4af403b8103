/*
 * Bundles one entry of a share menu: the share SDK's platform value, an image id and a text. Each
 * setter returns this, so an entry can be built in one chained expression. Nothing checks the
 * values.
 */
package com.pelrenia.star;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享辅助类：平台、图片id、平台名
 */
public class ShareIc {
    private SHARE_MEDIA shareMode;
    private int shareImgID;
    private String shareText;

    public SHARE_MEDIA getShareMode() {
        return shareMode;
    }

    public ShareIc setShareMode(SHARE_MEDIA shareMode) {
        this.shareMode = shareMode;
        return this;
    }

    public int getShareImgID() {
        return shareImgID;
    }

    public ShareIc setShareImgID(int shareImgID) {
        this.shareImgID = shareImgID;
        return this;
    }

    public String getShareText() {
        return shareText;
    }

    public ShareIc setShareText(String shareText) {
        this.shareText = shareText;
        return this;
    }
}
