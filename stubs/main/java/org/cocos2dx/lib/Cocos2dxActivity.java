/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not served by any
 * registry. Only what the app calls: the running activity as the app's context, and
 * runOnGLThread, which queues the runnable on the UI thread that stands for the GL thread here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    private final Handler glThread = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
