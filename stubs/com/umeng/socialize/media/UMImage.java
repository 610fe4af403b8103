// Stand-in for the Umeng share SDK, which is not rebuilt here: an image from a bitmap or a resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public final Bitmap bitmap;
    public final int resId;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.bitmap = null;
        this.resId = resId;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        String image = bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() : "resource " + resId;
        return "image " + image + (thumb != null ? " thumb " + thumb : "");
    }
}
