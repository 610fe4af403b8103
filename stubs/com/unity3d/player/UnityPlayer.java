// Stand-in for Unity's player, which is not rebuilt here: a plain view, and a log line for each message to the game.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + " " + method + " " + message);
    }
}
