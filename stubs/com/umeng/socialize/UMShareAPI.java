// Stand-in for the Umeng share SDK, which is not rebuilt here: each call is logged.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("UMShare", "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i("UMShare", "onSaveInstanceState");
    }

    public void release() {
        Log.i("UMShare", "release");
    }
}
