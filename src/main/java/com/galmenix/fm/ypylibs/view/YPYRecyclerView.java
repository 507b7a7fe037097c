/*
 * RecyclerView that drives paged loading. The owner sets a listener, allows adding pages and keeps
 * currentPage. On each scroll that moves right or down, onScrolled checks whether the last visible
 * item is within LOAD_THRESHOLD of the end; if so, it marks a page as being added, shows loading
 * and asks for the next page. The owner clears startAddingPage when the page arrives and calls
 * resetPaging for a fresh list.
 */
package com.galmenix.fm.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that pages: scrolled near its end, it asks its listener for the next page while
 * adding pages is allowed and no page is being added.
 */
public class YPYRecyclerView extends RecyclerView {

    /**
     * Receives the paging calls of the list.
     */
    public interface OnDBListViewListener {
        void showLoading();

        void hideLoading();

        void onLoadNextPage();

        /**
         * True while the list must not ask for a page (loading, scrolling).
         */
        default boolean isBusy() {
            return false;
        }
    }

    /**
     * Items left below the last visible one when the next page is asked for.
     */
    private static final int LOAD_THRESHOLD = 3;

    private OnDBListViewListener listener;
    /**
     * Pages count from 1; the view itself changes this only in resetPaging.
     */
    private int currentPage = 1;
    private boolean allowAddPage;
    private boolean startAddingPage;

    public YPYRecyclerView(Context context) {
        super(context);
    }

    public YPYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YPYRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDBListViewListener(OnDBListViewListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setAllowAddPage(boolean allowAddPage) {
        this.allowAddPage = allowAddPage;
    }

    /**
     * Set while a page is being added; the page's caller clears it when the page has arrived.
     */
    public void setStartAddingPage(boolean startAddingPage) {
        this.startAddingPage = startAddingPage;
    }

    /**
     * Back to the first page, with no page being added; allowAddPage says whether more may come.
     */
    public void resetPaging(boolean allowAddPage) {
        this.currentPage = 1;
        this.allowAddPage = allowAddPage;
        this.startAddingPage = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Upward or leftward scrolls, and zero-delta calls such as after a layout pass, never
        // load.
        if ((dx <= 0 && dy <= 0) || !allowAddPage || startAddingPage || listener == null || listener.isBusy())
            return;
        Adapter<?> adapter = getAdapter();
        // This is -1 for layout managers that are not a LinearLayoutManager, and also for an empty
        // list, so neither one pages.
        int last = findLastVisiblePosition();
        // With 20 items, a last visible position of 16 or more (20 - 1 - 3) triggers; with 4 or
        // fewer items, any visible position triggers.
        if (adapter != null && last >= 0 && last >= adapter.getItemCount() - 1 - LOAD_THRESHOLD) {
            // Set before calling out, so further scroll events cannot ask for the same page twice.
            startAddingPage = true;
            listener.showLoading();
            listener.onLoadNextPage();
        }
    }

    private int findLastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager)
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        return -1;
    }
}
