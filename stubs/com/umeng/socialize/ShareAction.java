// Stand-in for the Umeng share SDK, which is not rebuilt here: a share is logged, and it fails when
// the media has nothing to share, else it succeeds.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private Object media;
    private boolean empty;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        empty = image.bitmap == null && image.resId == 0;
        return this;
    }

    public ShareAction withMedia(UMEmoji emoji) {
        media = emoji;
        empty = !emoji.file.exists();
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        empty = web.url == null;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the Umeng SDK, which hands the media to the chosen platform, this stub contacts none
     * and reports onResult or onError by the empty flag alone.
     */
    public void share() {
        Log.i("UMShare", "share " + platform + " " + media);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                if (empty) {
                    callback.onError(platform, new IllegalArgumentException("nothing to share"));
                } else {
                    callback.onResult(platform);
                }
            }
        });
    }
}
