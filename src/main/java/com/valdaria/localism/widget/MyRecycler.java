/*
 * A RecyclerView that reports a pull-down gesture made while the list is scrolled to its very top.
 * A scroll listener keeps isOnTop current. The touch overrides record the y coordinate of the
 * press and of the release, and on release they call the refresh listener when the finger moved
 * down more than 25 pixels.
 */
package com.valdaria.localism.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecycler extends RecyclerView {

    /**
     * Y of the last ACTION_DOWN in view pixels; it is compared with mCurY on ACTION_UP.
     */
    public float mPosY;
    public float mCurY;
    /**
     * Stays false until the scroll listener has run at least once, and it is only ever updated for
     * a LinearLayoutManager.
     */
    public boolean isOnTop;
    public RefreshListener mRefreshListener;

    public MyRecycler(Context context) {
        super(context);
        initMyRecycler();
    }

    public MyRecycler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMyRecycler();
    }

    public MyRecycler(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMyRecycler();
    }

    private OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LayoutManager layout = recyclerView.getLayoutManager();
            // With any other layout manager the flag is never changed, so the pull gesture never
            // triggers a refresh.
            if (layout != null && layout instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) layout;
                // True only when item 0 is completely visible; a partly cut-off first row counts
                // as not at the top.
                isOnTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
            }
        }
    };

    public void initMyRecycler() {
        this.addOnScrollListener(mScrollListener);
    }

    /**
     * A clickable item takes ACTION_DOWN, so onTouchEvent never sees it; the press point is also
     * taken here, where every gesture passes before the list intercepts it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPosY = event.getY();
        }
        // Interception is left to RecyclerView; this override only records the press point.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Covers the case where no child consumes the press, so the down event reaches the list
        // directly.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPosY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            mCurY = event.getY();
            // For example, down at y=100 and up at y=130 gives 30 > 25 and fires onRefresh; a
            // 20-pixel pull or any upward drag does not. The threshold is raw pixels, not dp.
            if (mRefreshListener != null && isOnTop && mCurY - mPosY > 25) {
                mRefreshListener.onRefresh();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置刷新监听
     *
     * @param listener
     */
    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * 移除刷新监听
     */
    public void removeRefreshListener() {
        mRefreshListener = null;
    }

    /**
     * 刷新接口
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
