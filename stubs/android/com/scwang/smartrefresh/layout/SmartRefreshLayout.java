// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout), which is not served here:
// a FrameLayout around one content view. Dragging down by more than 100 dp while the content is at
// its top calls onRefresh; dragging up by as much while it is at its end calls onLoadmore. The
// header/footer (ClassicsHeader/ClassicsFooter children, or made here) show while pulling and working.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Date;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private ClassicsHeader header;
    private ClassicsFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private int direction; // 1 pulling down, -1 pulling up, 0 not dragging
    private final int touchSlop;
    private final float threshold;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger distance is fixed here; the library derives it from the header's height.
        threshold = 100 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    private void ensureParts() {
        content = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            header.setVisibility(GONE);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (footer == null) {
            footer = new ClassicsFooter(getContext());
            footer.setVisibility(GONE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            ensureParts();
            downY = ev.getY();
            direction = 0;
        } else if (action == MotionEvent.ACTION_MOVE && direction == 0 && !refreshing && !loading && content != null) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !content.canScrollVertically(-1)) {
                direction = 1;
            } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
                direction = -1;
            }
            if (direction != 0) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (direction == 0) {
            super.dispatchTouchEvent(ev);
            return true;
        }
        float pulled = Math.max(0, (ev.getY() - downY) * direction);
        if (action == MotionEvent.ACTION_MOVE) {
            content.setTranslationY(direction * pulled / 2);
            int state = pulled >= threshold ? 1 : 0;
            if (direction > 0) {
                header.showState(state);
                header.setVisibility(VISIBLE);
            } else {
                footer.showState(state);
                footer.setVisibility(VISIBLE);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int released = direction;
            direction = 0;
            if (action == MotionEvent.ACTION_UP && pulled >= threshold) {
                if (released > 0) {
                    startRefresh();
                } else {
                    startLoadmore();
                }
            } else {
                reset();
            }
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        header.showState(2);
        // Jumps to the header height at once; the library animates the content there.
        content.setTranslationY(header.getHeight());
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        loading = true;
        footer.showState(2);
        content.setTranslationY(-footer.getHeight());
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void reset() {
        if (content != null) {
            content.setTranslationY(0);
        }
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public ClassicsHeader getRefreshHeader() {
        ensureParts();
        return header;
    }

    @Override
    public ClassicsFooter getRefreshFooter() {
        ensureParts();
        return footer;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setLastUpdateTime(new Date());
            // Snaps back at once here, while the library animates the header closed.
            reset();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (loading) {
            loading = false;
            reset();
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }
}
