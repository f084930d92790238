// Stand-in for the pull-to-refresh list library: a view (a ListView in PullToRefreshListView)
// with an indicator above and one below it. Pulled down while the view shows its top (or up while
// it shows its bottom, when the mode allows) further than the indicator's height and let go, it
// stays open and tells the OnRefreshListener2, until onRefreshComplete closes it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The indicator opens by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final Indicator header;
    private final Indicator footer;
    /** Open this far (px), an indicator refreshes when let go. */
    private final int threshold;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    private Indicator pulled;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Indicator(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new Indicator(context, "上拉加载更多", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context);

    /** The view shows its first line from its top. */
    protected abstract boolean isReadyForPullStart();

    /** The view shows its last line to its bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** The texts of the top indicator (the bottom one keeps its own). */
    public ILoadingLayout getLoadingLayoutProxy() {
        // The library's no-argument proxy sets the labels of both indicators; this one reaches
        // only the top one.
        return header;
    }

    /** Closes the indicators after a refresh. */
    public void onRefreshComplete() {
        // The indicators close at once, with no animation; the library scrolls them shut smoothly.
        refreshing = false;
        header.setOpen(0);
        footer.setOpen(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startPull(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch (an empty list): follow it from here.
                downY = ev.getY();
                pulled = null;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulled == null) {
                    startPull(ev);
                    return true;
                }
                float travel = pulled == header ? ev.getY() - downY : downY - ev.getY();
                pulled.setOpen((int) Math.max(0, travel / FRICTION));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Indicator let = pulled;
                pulled = null;
                if (let != null) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && let.open >= threshold)
                        refresh(let);
                    else
                        let.setOpen(0);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart())
            pulled = header;
        else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd())
            pulled = footer;
        else
            return false;
        downY = ev.getY();
        return true;
    }

    private void refresh(Indicator indicator) {
        refreshing = true;
        indicator.setOpen(threshold);
        if (listener == null)
            return;
        if (indicator == header)
            listener.onPullDownToRefresh(this);
        else
            listener.onPullUpToRefresh(this);
    }

    /**
     * Shows text only. The library's indicator also shows an image that turns as it is pulled, and
     * a progress spinner while refreshing.
     */
    private class Indicator extends TextView implements ILoadingLayout {

        private CharSequence pullLabel;
        private CharSequence releaseLabel;
        private CharSequence refreshingLabel;
        private CharSequence lastUpdatedLabel;
        int open;

        Indicator(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshing;
            setGravity(Gravity.CENTER);
            setTextColor(Color.parseColor("#888888"));
            setTextSize(14);
        }

        /** Opens to height px and shows the text of that state. */
        void setOpen(int height) {
            open = height;
            getLayoutParams().height = height;
            requestLayout();
            CharSequence label = refreshing && height > 0 ? refreshingLabel
                    : height >= threshold ? releaseLabel : pullLabel;
            setText(TextUtils.isEmpty(lastUpdatedLabel) ? label : label + "\n" + lastUpdatedLabel);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedLabel = label;
        }
    }
}
