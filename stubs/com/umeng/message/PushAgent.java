// Stand-in for Umeng push, which is not rebuilt here: the call is logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static final PushAgent instance = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return instance;
    }

    public void onAppStart() {
        Log.i("Umeng", "push onAppStart");
    }
}
