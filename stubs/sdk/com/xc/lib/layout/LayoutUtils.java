// Stand-in for the com.xc.lib utility library: a size drawn for the design width, in this
// screen's pixels (ScreenConfig).
package com.xc.lib.layout;

public class LayoutUtils {

    public static int getRate4px(int px) {
        return Math.round(px * ScreenConfig.rate);
    }
}
