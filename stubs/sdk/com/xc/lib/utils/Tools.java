// Stand-in for the com.xc.lib utility library: a view's size once it has been laid out.
package com.xc.lib.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class Tools {

    public interface ViewSizeListener {
        void onSize(int width, int height);
    }

    /** At once when the view has a size already, else after its first layout (main thread). */
    public static void getViewSize(final View view, final ViewSizeListener listener) {
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            listener.onSize(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() == 0 && view.getHeight() == 0)
                    return;
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onSize(view.getWidth(), view.getHeight());
            }
        });
    }
}
