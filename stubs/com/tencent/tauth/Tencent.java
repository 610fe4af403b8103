// Stand-in for the Tencent SDK, which is not rebuilt here: a share is logged, and it completes when
// the local image that its params name exists, else it fails.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.List;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("shareToQQ", params.getString("imageLocalUrl"), listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        List<String> images = params.getStringArrayList("imageUrl");
        share("publishToQzone", images == null || images.isEmpty() ? null : images.get(0), listener);
    }

    private void share(String call, String image, IUiListener listener) {
        Log.i("Tencent", call + " " + image);
        if (image != null && new File(image).exists()) {
            listener.onComplete(image);
        } else {
            listener.onError(new UiError("no image " + image));
        }
    }
}
