// Stand-in for the com.xc.lib utility library: the screen's scale against the width (px) the
// app's sizes were drawn for; LayoutUtils scales by it.
package com.xc.lib.layout;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenConfig {

    static final int DESIGN_WIDTH = 720;
    /** Screen width / DESIGN_WIDTH; 1 until init. */
    static float rate = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        rate = Math.min(dm.widthPixels, dm.heightPixels) / (float) DESIGN_WIDTH;
    }
}
