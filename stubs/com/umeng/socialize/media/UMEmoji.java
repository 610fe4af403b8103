// Stand-in for the Umeng share SDK, which is not rebuilt here: an emoji from a file.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMEmoji {
    public final File file;
    private UMImage thumb;

    public UMEmoji(Context context, File file) {
        this.file = file;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "emoji " + file + " thumb " + thumb;
    }
}
