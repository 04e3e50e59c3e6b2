/*
 * Measures the screen's notch for the game. On Android 9 and newer it returns the width of the
 * widest cutout rectangle from the game activity's window insets; on older versions it returns 0.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.cocos2dx.lib.Cocos2dxActivity;

public class HaveNotch {

    /**
     * The width in px of the display cutout (the notch), 0 without one.
     */
    public static float getLiuHaiWidth() {
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        // Root insets are null until the view is attached to a window, and that case also returns
        // 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        int width = 0;
        for (Rect rect : cutout.getBoundingRects()) {
            // With two cutouts, say 120 and 80 px wide, the result is 120, not their sum.
            width = Math.max(width, rect.width());
        }
        return width;
    }
}
