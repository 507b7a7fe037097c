/*
 * Shows a paged, pull-to-refresh list of items of type T, with subclasses supplying the adapter
 * and the page request. setUpUI reads configuration and calls loadInitialData, which starts
 * requestData. fetchData then loads the first page on a pool thread, from cache or network, and
 * onLoadComplete hands it to setItems on the UI thread. When allowMore is set, the recycler view
 * calls onLoadNextPage, and loadNextPage and applyLoadedPage append further pages at an offset
 * equal to the current item count. Flags restored from the Bundle pick cache, paging and
 * empty-view behaviour, and the destroyed flag stops results that arrive after onDestroyView.
 */
package com.galmenix.fm.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.R;
import com.galmenix.fm.XMultiRadioMainActivity;
import com.galmenix.fm.model.ConfigureModel;
import com.galmenix.fm.model.UIConfigModel;
import com.galmenix.fm.modules.settings.AppSettings;
import com.galmenix.fm.ypylibs.fragment.YPYFragment;
import com.galmenix.fm.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.Favoritable;
import unnamed.PagedResult;
import unnamed.NetworkUtil;
import unnamed.RadioListAdapter;
import unnamed.DebugLog;
import unnamed.RadioListBinding;
import unnamed.ThreadPools;
import unnamed.PlayerFragmentCallback;

/**
 * Subclasses implement initAdapter, createAdapter and requestPage. removeItemById can only match
 * items that implement Favoritable.
 */
public abstract class XRadioListFragment<T> extends YPYFragment<RadioListBinding> implements PlayerFragmentCallback, YPYRecyclerView.OnDBListViewListener {
    protected XMultiRadioMainActivity activity;
    /**
     * allowMore turns on paging, readCache allows the cache to be used when there is no network,
     * isTab defers loading until the tab is selected, allowRefresh enables the swipe gesture, and
     * allowShowNoData shows an empty list instead of the no-data text.
     */
    private boolean allowMore, readCache, isTab, allowRefresh = true, allowShowNoData;
    /**
     * Cache key for the dataManager; fetchData never reads or writes the cache for values of zero
     * or below, including the default -1.
     */
    int type = -1;
    public String urlEndPoint;
    String apiKey;
    private ArrayList<T> items;
    /**
     * Set first in onDestroyView; callbacks queued from pool threads check it and return instead
     * of touching released views.
     */
    private boolean destroyed;
    RadioListAdapter<T> adapter;
    /**
     * pageSize is the request limit and the full-page threshold; columnWidth is only computed, in
     * applyItemDecoration.
     */
    int pageSize = 60, columnWidth;
    /**
     * Upper bound on the recycler view's page counter; paging stops once it is reached.
     */
    private int maxPage = 60;
    /**
     * When set, data comes only from the cache, the network is never asked, and onDestroyView
     * keeps the list.
     */
    private boolean offlineData;
    /**
     * When set, a failed network load shows cached data instead of an error message.
     */
    private boolean cacheWhenNoData;
    UIConfigModel uiConfigModel;
    ConfigureModel configureModel;

    /**
     * Runs on the UI thread with the result of loadNextPage; startPosition is the count before the
     * fetch.
     */
    private void applyLoadedPage(boolean isLoadOkNumberItem, int sizeItem, ArrayList<T> list, int startPosition) {
        try {
            if (destroyed) {
                return;
            }
            hideLoading();
            // More pages are allowed only if this fetch filled a whole page and the page cap is
            // not reached; e.g. pageSize 60 and 60 items on page 3 continues, while 45 items stops
            // paging.
            boolean isAllowLoadPage = isLoadOkNumberItem && this.viewBinding.recyclerView.getCurrentPage() < this.maxPage;
            DebugLog.log("DCM", "=========>isLoadOkNumberItem=" + isLoadOkNumberItem + "==>isAllowLoadPage=" + isAllowLoadPage);
            this.viewBinding.recyclerView.setAllowAddPage(isAllowLoadPage);
            if (isAllowLoadPage) {
                this.viewBinding.recyclerView.setCurrentPage(this.viewBinding.recyclerView.getCurrentPage() + 1);
            }
            if (sizeItem > 0) {
                this.items.addAll(list);
                if (this.adapter != null) {
                    // startPosition is the item count before this fetch, so only the appended range
                    // is notified.
                    this.adapter.notifyItemRangeInserted(startPosition, sizeItem);
                }
                // The cache for this type is saved after each append that added items, not after
                // an empty one.
                this.activity.dataManager.saveCachedList(this.type);
            }
            // Runs even when nothing was added, so a failed fetch does not leave the view stuck in
            // its adding state.
            this.viewBinding.recyclerView.setStartAddingPage(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread; e.g. with 120 items held it calls requestPage(120, 60).
     */
    private void loadNextPage() {
        int currentCount = this.items != null ? this.items.size() : 0;
        PagedResult<T> pagedResult = requestPage(currentCount, this.pageSize);
        // A null or unsuccessful result becomes a null list of size 0, which also ends paging in
        // applyLoadedPage.
        final ArrayList<T> list = pagedResult != null && pagedResult.isSuccess() ? pagedResult.getItems() : null;
        final int sizeItem = list != null ? list.size() : 0;
        final boolean isLoadOkNumberItem = sizeItem >= this.pageSize;
        this.activity.runOnUiThread(() -> applyLoadedPage(isLoadOkNumberItem, sizeItem, list, currentCount));
    }

    /**
     * Runs on a pool thread and chooses between cache and network for the first page, then posts
     * the result to the UI thread.
     */
    private void fetchData(boolean isRefresh) {
        PagedResult<T> pagedResult;
        // Offline lists always start from the cache; others only when caching is on and there is no network
        ArrayList<T> tempList = (!this.offlineData && (isRefresh || !this.readCache || this.type <= 0 || NetworkUtil.isOnline(this.activity))) ? null : getCurrentCachedItems();
        boolean needUpdate = false;
        // The network is skipped for offline data, or when a cached list was found and this is not
        // a refresh; a null cache still falls through to the network.
        if (this.offlineData || (tempList != null && isRefresh == false)) {
            pagedResult = null;
        } else {
            // The first page always starts at offset 0.
            pagedResult = requestPage(0, this.pageSize);
            needUpdate = true;
            if (pagedResult != null && pagedResult.isSuccess()) {
                // With caching on, the fresh page is stored under this type and read back, so the
                // list shown is the one the dataManager holds.
                if (this.readCache && this.type > 0) {
                    this.activity.dataManager.putCategory(this.type, pagedResult.getItems());
                    tempList = (ArrayList<T>) this.activity.dataManager.getCategory(this.type);
                }
                // If the cache read-back is null or empty, the raw result is used directly.
                if (tempList == null || tempList.size() == 0) {
                    tempList = pagedResult.getItems();
                }
            } else if (this.cacheWhenNoData) {
                tempList = getCurrentCachedItems();
            }
        }
        PagedResult<T> finalResult = pagedResult;
        final ArrayList<T> finalItems = tempList;
        boolean finalNeedUpdate = needUpdate;
        // needUpdate tells onLoadComplete that the network was tried, so a failed result is
        // treated as an error.
        activity.runOnUiThread(() -> onLoadComplete(finalNeedUpdate, finalResult, finalItems, isRefresh));
    }

    /**
     * A refresh also forces the network in fetchData. showLoading hides the list behind the
     * full-screen progress.
     */
    private void requestData(final boolean isRefresh, boolean showLoading) {
        if (isRefresh) {
            // Paging state is reset so the refreshed list starts counting pages again.
            this.viewBinding.recyclerView.resetPaging(false);
        }
        if (showLoading) {
            this.viewBinding.recyclerView.setVisibility(View.GONE);
            setLoadingVisible(true);
        }
        ThreadPools.getInstance().getExecutor().execute(() -> fetchData(isRefresh));
    }

    /**
     * Showing the spinner also hides the list and empty text; hiding it leaves them for setItems
     * or updateEmptyView to set.
     */
    private void setLoadingVisible(boolean visible) {
        if (this.viewBinding.progressBar != null) {
            this.viewBinding.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                this.viewBinding.recyclerView.setVisibility(View.GONE);
                this.viewBinding.tvNoResult.setVisibility(View.GONE);
            }
        }
    }

    private void showMessageRes(final int resId) {
        if (this.activity != null) {
            showMessage(this.activity.getString(resId));
        }
    }

    /**
     * With no adapter yet the message fills the empty-result text; once a list is on screen that
     * text is hidden and the message appears as a toast instead.
     */
    private void showMessage(String message) {
        if (this.viewBinding.tvNoResult != null) {
            this.viewBinding.tvNoResult.setText(message);
            this.viewBinding.tvNoResult.setVisibility(this.adapter == null ? View.VISIBLE : View.GONE);
            if (this.adapter != null) {
                this.activity.showToast(message);
            }
        }
    }

    /**
     * A null or empty list shows the no-data text; otherwise the text is hidden.
     */
    private void updateEmptyView() {
        if (this.viewBinding.tvNoResult != null) {
            boolean hasItems = this.items != null && this.items.size() > 0;
            this.viewBinding.tvNoResult.setVisibility(hasItems ? View.GONE : View.VISIBLE);
            if (!hasItems) {
                this.viewBinding.tvNoResult.setText(R.string.title_no_data);
            }
        }
    }

    /**
     * True when at least one full page is held and the count of full pages is under maxPage; e.g.
     * pageSize 60, maxPage 60: 120 gives true, 59 gives false, and 3600 gives false because 60 is
     * not under 60.
     */
    private boolean hasMorePage(int total) {
        return ((int) Math.floor((float) total / (float) this.pageSize)) < this.maxPage && total >= this.pageSize;
    }

    private ArrayList<T> getCurrentCachedItems() {
        return getCachedItems(this.type);
    }

    /**
     * On a cache miss the category cache is invalidated and read again; the result can still be
     * null.
     */
    private ArrayList<T> getCachedItems(int itemType) {
        ArrayList<T> cached = (ArrayList<T>) this.activity.dataManager.getCategory(itemType);
        if (cached == null) {
            this.activity.dataManager.invalidateCache(this.activity, itemType);
            cached = (ArrayList<T>) this.activity.dataManager.getCategory(itemType);
        }
        return cached;
    }

    /**
     * Returns false when there is no view or the check throws.
     */
    private boolean isRecyclerScrolling() {
        try {
            if (this.viewBinding.recyclerView != null) {
                return this.viewBinding.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Wraps notifyItemChanged so that it can be posted from a pool thread.
     */
    private void notifyItemChangedOnUi(final int position) {
        notifyItemChanged(position);
    }

    /**
     * networkTried is true when the network was tried. Cache-only loads always take the success
     * branch.
     */
    private void onLoadComplete(boolean networkTried, PagedResult<T> pagedResult, ArrayList<T> list, boolean isRefresh) {
        try {
            if (destroyed) {
                return;
            }
            setLoadingVisible(false);
            this.viewBinding.swipeRefreshLayout.setRefreshing(false);
            // The error branch needs both a network attempt and a failed or missing result;
            // cache-only loads never enter it.
            if (networkTried && (pagedResult == null || !pagedResult.isSuccess())) {
                if (this.cacheWhenNoData) {
                    // Here the list is the cached fallback from fetchData, which may be null and
                    // then only updates the empty view.
                    setItems(list);
                } else {
                    // Message priority: the server's own message, then lost internet if the device
                    // is offline, otherwise a generic server error.
                    String message = pagedResult != null ? pagedResult.getMessage() : null;
                    if (!TextUtils.isEmpty(message)) {
                        showMessage(message);
                    } else {
                        showMessageRes(!NetworkUtil.isOnline(this.activity) ? R.string.info_lose_internet : R.string.info_server_error);
                    }
                }
            } else {
                if (isRefresh) {
                    // The onPageLoaded hook runs only for refreshes, before the new list is set.
                    onPageLoaded();
                }
                setItems(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Set before cleanup so that any UI callback still queued returns early.
        this.destroyed = true;
        try {
            // Offline lists keep their items and adapter across view destruction.
            if (!this.offlineData) {
                this.viewBinding.swipeRefreshLayout.setRefreshing(false);
                this.viewBinding.swipeRefreshLayout.setEnabled(false);
                this.viewBinding.recyclerView.setAdapter(null);
                if (this.items != null) {
                    this.items.clear();
                    this.items = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Updates the favourite flag of the item with this id through setFavoriteById and redraws only
     * that row; a negative position means no item matched.
     */
    public void scrollToItem(long id, boolean isFavorite) {
        if (this.activity != null && this.items != null && this.items.size() > 0) {
            int pos = activity.dataManager.setFavoriteById((ArrayList) this.items, id, isFavorite);
            if (pos >= 0) {
                activity.runOnUiThread(() -> notifyItemChangedOnUi(pos));
            }

        }
    }

    /**
     * Swipe-to-refresh handler. A swipe while the full-screen spinner shows, or while a paged
     * append is loading, only cancels the refresh indicator.
     */
    void onRefreshRequested() {
        if (this.activity == null) {
            return;
        }
        if (this.viewBinding.progressBar.getVisibility() == View.VISIBLE) {
            this.viewBinding.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (!this.allowMore || this.viewBinding.layoutFooter.getRoot().getVisibility() != View.VISIBLE) {
            // Refreshes without the full-screen spinner, since the swipe indicator is already
            // shown.
            requestData(true, false);
        } else {
            this.viewBinding.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Replaces the whole list and builds a new adapter for it. The old adapter is detached first
     * so the view never binds against a cleared list.
     */
    protected void setItems(ArrayList<T> arrayList) {
        if (destroyed) {
            return;
        }
        this.viewBinding.recyclerView.setAdapter(null);
        // For online data the previous list is cleared, and the new one replaces it, unless the new
        // one is that same list. For offline data the old list is left untouched.
        if (!this.offlineData && this.items != null && this.items != arrayList) {
            this.items.clear();
            this.items = null;
        }
        this.items = arrayList;
        int sizeItem = this.items != null ? this.items.size() : 0;
        // The list is shown when it has items, or when it is non-null but empty and
        // allowShowNoData is set.
        if (sizeItem > 0 || (this.allowShowNoData && this.items != null)) {
            this.viewBinding.recyclerView.setVisibility(View.VISIBLE);
            this.adapter = createAdapter(arrayList);
            if (this.adapter != null) {
                this.viewBinding.recyclerView.setAdapter(this.adapter);
            }
            if (this.allowMore) {
                // After a first page, paging continues only if hasMorePage allows it; e.g. 60
                // items with pageSize 60 moves the page counter on by one.
                boolean hasMore = hasMorePage(sizeItem);
                this.viewBinding.recyclerView.setAllowAddPage(hasMore);
                if (hasMore) {
                    this.viewBinding.recyclerView.setCurrentPage(this.viewBinding.recyclerView.getCurrentPage() + 1);
                }
            }
        }
        if (!this.allowShowNoData) {
            updateEmptyView();
        }
    }

    /**
     * Mode 2 is a list without divider, 4 a list with a small divider, 1 a grid with a large
     * divider, 3 a grid with a small divider, and 5 a two-column grid. Other values only get
     * padding.
     */
    void applyItemDecoration(int layoutMode) {
        Drawable divider;
        GridLayoutManager layoutManager;
        try {
            if (this.viewBinding.recyclerView != null) {
                int dialogMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
                int smallMargin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
                final int columnNumber = AppSettings.INSTANCE.getGridColumns(this.activity);
                // Column width is the screen width minus one margin per gap, divided by columns;
                // e.g. 1080 px, margin 16, 3 columns gives (1080 - 64) / 3 = 338.
                columnWidth = (int) ((this.activity.getScreenWidth() - (dialogMargin * (columnNumber + 1))) / columnNumber);
                if (layoutMode == 2 || layoutMode == 4) {
                    if (layoutMode != 4) {
                        divider = null;
                    } else {
                        divider = this.activity.getDrawableById(R.drawable.alpha_divider_small_verti);
                    }
                    this.activity.setUpRecyclerViewAsListView(this.viewBinding.recyclerView, divider);
                } else if (layoutMode == 3 || layoutMode == 1) {
                    Drawable gridDivider = null;
                    try {
                        if (layoutMode == 1) {
                            gridDivider = this.activity.getDrawableById(R.drawable.alpha_divider_large_verti);
                        } else {
                            gridDivider = this.activity.getDrawableById(R.drawable.alpha_divider_small_verti);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.activity.setUpRecyclerViewAsGridView(this.viewBinding.recyclerView, columnNumber, gridDivider, null);
                    layoutManager = (GridLayoutManager) this.viewBinding.recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // Positions where adapter.getItemViewType returns -1 or 1 span every column. All others
                        // take one cell, as does every position while there is no adapter.
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int itemViewType = adapter != null ? adapter.getItemViewType(position) : 0;
                                if (itemViewType == -1 || itemViewType == 1) {
                                    return columnNumber;
                                }
                                return 1;
                            }
                        });
                    }
                } else if (layoutMode == 5) {
                    this.activity.setUpRecyclerViewAsGridWithSpan(this.viewBinding.recyclerView, 2, this.activity.getDrawableById(R.drawable.alpha_divider_small_verti), null);
                }
                // All modes except the plain list get side and top padding.
                if (layoutMode != 2) {
                    this.viewBinding.recyclerView.setPadding(smallMargin, dialogMargin, smallMargin, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keys must match restoreStateFromBundle.
        bundle.putInt("type", this.type);
        bundle.putBoolean("allow_more", this.allowMore);
        bundle.putBoolean("read_cache", this.readCache);
        bundle.putBoolean("is_tab", this.isTab);
        bundle.putBoolean("allow_refresh", this.allowRefresh);
        bundle.putBoolean("allow_show_no_data", this.allowShowNoData);
        bundle.putInt("number_item_page", this.pageSize);
        bundle.putInt("max_page", this.maxPage);
        bundle.putBoolean("offline_data", this.offlineData);
        bundle.putBoolean("cache_when_no_data", this.cacheWhenNoData);
    }

    @Override
    public void setUpUI() {
        this.activity = (XMultiRadioMainActivity) getActivity();
        this.viewBinding.swipeRefreshLayout.setOnRefreshListener(() -> onRefreshRequested());
        this.viewBinding.swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        this.viewBinding.swipeRefreshLayout.setEnabled(this.allowRefresh);
        this.uiConfigModel = activity.dataManager.getUiConfig();
        this.configureModel = activity.dataManager.getConfigModel();
        this.urlEndPoint = configureModel != null ? configureModel.getUrlEndPoint() : null;
        this.apiKey = configureModel != null ? configureModel.getApiKey() : null;

        initAdapter();
        if (this.allowMore) {
            // The paging listener is registered only when paging is allowed, so onLoadNextPage is
            // never called otherwise.
            this.viewBinding.recyclerView.setOnDBListViewListener(this);
        }
        if (!this.isTab || isSelectedTab()) {
            loadInitialData();
        }
    }

    /**
     * Called from setUpUI before any data is requested.
     */
    public abstract void initAdapter();

    @Override
    public void hideLoading() {
        this.viewBinding.layoutFooter.getRoot().setVisibility(View.GONE);
    }

    /**
     * Called by setItems for each new list; a null return leaves the recycler view without an
     * adapter.
     */
    public abstract RadioListAdapter<T> createAdapter(ArrayList<T> items);

    @Override
    public void showLoading() {
        this.viewBinding.layoutFooter.getRoot().setVisibility(View.VISIBLE);
    }

    /**
     * Busy while a page append is shown (online lists only), while the full-screen spinner shows,
     * or while the list scrolls.
     */
    @Override
    public boolean isBusy() {
        if (!this.offlineData && this.viewBinding.layoutFooter.getRoot().getVisibility() == View.VISIBLE) {
            return true;
        }
        if (this.viewBinding.progressBar != null && this.viewBinding.progressBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (isRecyclerScrolling()) {
            return true;
        }
        return super.isBusy();
    }

    @Override
    public void onLoadNextPage() {
        // Offline, the request is dropped and the footer, swipe indicator and adding-page flag are
        // reset so that paging can run again later.
        if (!NetworkUtil.isOnline(this.activity)) {
            hideLoading();
            this.viewBinding.swipeRefreshLayout.setRefreshing(false);
            this.activity.showToast(R.string.info_lose_internet);
            this.viewBinding.recyclerView.setStartAddingPage(false);
            return;
        }
        ThreadPools.getInstance().getExecutor().execute(() -> loadNextPage());
    }

    /**
     * Called on a pool thread; offset is the number of items already held. A null or unsuccessful
     * result counts as a failure.
     */
    public abstract PagedResult<T> requestPage(int offset, int limit);

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        // The empty view is updated only when an adapter exists and allowShowNoData is off.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            if (!this.allowShowNoData) {
                updateEmptyView();
            }
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        super.notifyItemChanged(position);
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void restoreStateFromBundle(Bundle bundle) {
        super.restoreStateFromBundle(bundle);
        if (bundle != null) {
            this.type = bundle.getInt("type", -1);
            this.allowMore = bundle.getBoolean("allow_more", false);
            this.readCache = bundle.getBoolean("read_cache", false);
            this.isTab = bundle.getBoolean("is_tab", false);
            this.allowRefresh = bundle.getBoolean("allow_refresh", true);
            this.allowShowNoData = bundle.getBoolean("allow_show_no_data", false);
            this.pageSize = bundle.getInt("number_item_page", 60);
            this.maxPage = bundle.getInt("max_page", 60);
            this.offlineData = bundle.getBoolean("offline_data", false);
            this.cacheWhenNoData = bundle.getBoolean("cache_when_no_data", false);
        }
    }

    @Override
    public void loadInitialData() {
        super.loadInitialData();
        if (!(this.activity == null || isDataLoaded())) {
            setDataLoaded(true);
            requestData(false, true);
        }
    }

    /**
     * Removes the first Favoritable item whose id matches and refreshes the whole list on the UI
     * thread. An id of 0, no adapter or an empty list does nothing.
     */
    public void removeItemById(long id) {
        try {
            if (destroyed) {
                return;
            }
            if (adapter == null || items == null || items.size() <= 0) {
                return;
            }
            if (id == 0) {
                return;
            }
            final Iterator<T> iterator = items.iterator();
            while (iterator.hasNext()) {
                T item = iterator.next();
                boolean hasItem = false;
                if (item instanceof Favoritable) {
                    hasItem = ((Favoritable) item).getId() == id;
                }
                if (hasItem) {
                    iterator.remove();
                    activity.runOnUiThread(() -> notifyDataChanged());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RadioListBinding createBinding(LayoutInflater inflater, ViewGroup viewGroup) {
        return RadioListBinding.inflate(inflater, viewGroup, false);
    }

    /**
     * Hook for subclasses, run on a successful refresh before setItems; empty by default.
     */
    public void onPageLoaded() {

    }
}
