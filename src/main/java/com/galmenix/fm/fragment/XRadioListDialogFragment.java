/*
 * Runs a paged radio list inside a dialog: subclasses supply the adapter and the page fetch, while
 * this class drives loading, caching, paging and error display. setUpUI wires the views and,
 * unless it is an unselected tab, calls startLoadData. That hands loadData to a ThreadPools
 * executor, and the results come back to the UI thread through runOnUiThread into onDataLoaded and
 * showList. Scrolling further calls onLoadNextPage, whose worker loadNextPage ends in
 * onPageLoaded, which appends to the items list. The destroyed flag stops those callbacks once the
 * view is gone, and the configuration flags survive recreation through onSaveInstanceState and
 * restoreState.
 */
package com.galmenix.fm.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.galmenix.fm.R;
import com.galmenix.fm.XMultiRadioMainActivity;
import com.galmenix.fm.model.ConfigureModel;
import com.galmenix.fm.model.UIConfigModel;
import com.galmenix.fm.modules.settings.AppSettings;
import com.galmenix.fm.ypylibs.fragment.YPYDialogFragment;
import com.galmenix.fm.ypylibs.view.YPYRecyclerView;

import java.util.ArrayList;

import unnamed.DebugLog;
import unnamed.NetworkUtil;
import unnamed.PagedResult;
import unnamed.PlayerFragmentCallback;
import unnamed.RadioListAdapter;
import unnamed.RadioListDialogBinding;
import unnamed.ThreadPools;

public abstract class XRadioListDialogFragment<T> extends YPYDialogFragment<RadioListDialogBinding> implements PlayerFragmentCallback, YPYRecyclerView.OnDBListViewListener {
    /**
     * Set in onDestroyView and checked by onDataLoaded, onPageLoaded and showList, because
     * background loads can finish after the view is torn down.
     */
    private boolean destroyed;
    protected XMultiRadioMainActivity mainActivity;
    UIConfigModel uiConfig;
    ConfigureModel configureModel;
    public String urlEndPoint;
    String apiKey;
    /**
     * Key into the data manager's category cache. Cached reads and writes in loadData need it
     * above zero, except offlineData reads, which use it whatever its value.
     */
    int type = -1;
    RadioListAdapter<T> adapter;
    /**
     * The list last handed to createAdapter in showList; onPageLoaded appends later pages to this
     * same list.
     */
    private ArrayList<T> items;
    private boolean allowMore;
    private boolean readCache;
    private boolean isTab;
    private boolean allowRefresh = false;
    private boolean allowShowNoData;
    /**
     * Page size; a page returning at least this many items is what keeps paging enabled.
     */
    int numberItemPage = 60;
    /**
     * Upper bound on paging: onPageLoaded compares it with the recycler's current page, and
     * hasMorePages compares it with the count of full pages already loaded.
     */
    private int maxPage = 60;
    /**
     * When set, loadData reads only the cache and never calls requestPage, and onDestroyView
     * leaves the recycler's adapter attached.
     */
    private boolean offlineData;
    /**
     * When a network request fails, cached items are shown instead of an error message.
     */
    private boolean cacheWhenNoData;
    /**
     * Width of one grid cell, computed in applyLayoutStyle.
     */
    int itemWidth;

    public abstract RadioListAdapter<T> createAdapter(ArrayList<T> items);

    public abstract PagedResult<T> requestPage(int page, int numberItem);

    public void onFirstLoad() {
    }

    public abstract void setupAdapterView();

    @Override
    protected RadioListDialogBinding createViewBinding(LayoutInflater inflater, ViewGroup container) {
        return RadioListDialogBinding.inflate(inflater, container, false);
    }

    @Override
    public void onDestroyView() {
        // Set first so any load still running on the executor returns early instead of touching
        // the dismantled binding.
        destroyed = true;
        try {
            if (!offlineData) {
                binding.swipeRefreshLayout.setRefreshing(false);
                binding.swipeRefreshLayout.setEnabled(false);
                binding.recyclerView.setAdapter(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    void onRefresh() {
        if (mainActivity != null) {
            // A pull is ignored while the first load's progress bar shows, or while the load-more
            // footer shows, since a request is already running; only the spinner is stopped.
            if (binding.progressBar.getVisibility() == View.VISIBLE) {
                binding.swipeRefreshLayout.setRefreshing(false);
            } else {
                if (allowMore) {
                    if (binding.layoutLoadMore.getRoot().getVisibility() == View.VISIBLE) {
                        binding.swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                }
                // Resets paging and reloads without hiding the list that is currently shown.
                startLoad(true, false);
            }
        }
    }

    void applyLayoutStyle(int layoutStyle) {
        try {
            if (binding.recyclerView != null) {
                int margin = getResources().getDimensionPixelOffset(R.dimen.dialog_margin);
                int smallMargin = getResources().getDimensionPixelOffset(R.dimen.small_margin);
                int columns = AppSettings.INSTANCE.getGridColumns(mainActivity);
                float wt = mainActivity.getScreenWidth();
                // Screen width minus one margin per gap, counting both edges, split evenly: a 1080
                // px screen with 3 columns and a 16 px margin gives (1080 - 4 × 16) / 3 = 338
                // after truncation.
                itemWidth = (int) (((wt - ((1f + columns) * margin)) / (float) columns));
                switch (layoutStyle) {
                    case 1:
                    case 3: {
                        Drawable dividerDrawable = null;
                        try {
                            // Style 1 takes the large divider and style 3 the small one; if the
                            // lookup fails, the grid is set up with no divider.
                            dividerDrawable = mainActivity.getDrawableById(layoutStyle == 1 ? R.drawable.alpha_divider_large_verti :
                                    R.drawable.alpha_divider_small_verti);
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                        mainActivity.setUpRecyclerViewAsGridView(binding.recyclerView, columns, dividerDrawable, null);
                        // The cast expects a GridLayoutManager; a ClassCastException here is
                        // caught by the outer handler.
                        GridLayoutManager layoutManager = (GridLayoutManager) binding.recyclerView.getLayoutManager();
                        final int col = columns;
                        if (layoutManager != null) {
                            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    int type = adapter != null ? adapter.getItemViewType(position) : 0;
                                    // view types -1 and 1 take the whole row
                                    switch (type) {
                                        case -1:
                                        case 1:
                                            return col;
                                        default:
                                            return 1;
                                    }
                                }
                            });
                        }
                    }
                    break;
                    case 2:
                    case 4:
                        // Styles 2 and 4 are single-column lists; only style 4 gets a divider.
                        mainActivity.setUpRecyclerViewAsListView(binding.recyclerView, layoutStyle == 4 ? mainActivity.getDrawableById(R.drawable.alpha_divider_small_verti) : null);
                        break;
                    case 5:
                        // Style 5 is a fixed two-span grid that ignores the column setting.
                        mainActivity.setUpRecyclerViewAsGridWithSpan(binding.recyclerView, 2, mainActivity.getDrawableById(R.drawable.alpha_divider_small_verti), null);
                        break;
                }
                // Every style except 2 gets this padding, including values that match no case
                // above.
                if (layoutStyle != 2)
                    binding.recyclerView.setPadding(smallMargin, margin, smallMargin, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreState.
        outState.putInt("type", type);
        outState.putBoolean("allow_more", allowMore);
        outState.putBoolean("read_cache", readCache);
        outState.putBoolean("is_tab", isTab);
        outState.putBoolean("allow_refresh", allowRefresh);
        outState.putBoolean("allow_show_no_data", allowShowNoData);
        outState.putInt("number_item_page", numberItemPage);
        outState.putInt("max_page", maxPage);
        outState.putBoolean("offline_data", offlineData);
        outState.putBoolean("cache_when_no_data", cacheWhenNoData);
    }

    @Override
    public void hideLoading() {
        // Controls the load-more footer, not the full-screen progress bar.
        binding.layoutLoadMore.getRoot().setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        binding.layoutLoadMore.getRoot().setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadNextPage() {
        // Without a connection the next-page attempt is dropped, and setStartAddingPage(false)
        // makes the same reset that onPageLoaded makes after a page arrives.
        if (!NetworkUtil.isOnline(mainActivity)) {
            hideLoading();
            binding.swipeRefreshLayout.setRefreshing(false);
            mainActivity.showToast(R.string.info_lose_internet);
            binding.recyclerView.setStartAddingPage(false);
            return;
        }
        ThreadPools.getInstance().getExecutor().execute(this::loadNextPage);
    }

    private ArrayList<T> getCachedItems() {
        return loadCachedList(type);
    }

    private ArrayList<T> loadCachedList(int type) {
        ArrayList<T> get = (ArrayList<T>) mainActivity.dataManager.getCategory(type);
        // A null category triggers invalidateCache and one more read; the result can still be
        // null, which loadData treats as no cache.
        if (get == null) {
            mainActivity.dataManager.invalidateCache(mainActivity, type);
            get = (ArrayList<T>) mainActivity.dataManager.getCategory(type);
        }
        return get;
    }

    private void onDataLoaded(boolean networkTried, PagedResult<T> response, ArrayList<T> responseItems, boolean isRefresh) {
        try {
            if (destroyed) {
                return;
            }
            // Both the progress bar and the refresh spinner are cleared whatever the outcome.
            setLoadingVisible(false);
            binding.swipeRefreshLayout.setRefreshing(false);
            // networkTried is true only when loadData made a network request. Cache-only loads skip
            // straight to showList. With cacheWhenNoData, responseItems already holds cached
            // items.
            if (networkTried && (response == null || !response.isSuccess())) {
                if (cacheWhenNoData) {
                    showList(responseItems);
                } else {
                    String message = null;
                    if (response != null) {
                        message = response.getMessage();
                    }
                    // A server message takes priority; otherwise the text depends on whether the
                    // device is online at this moment.
                    if (!TextUtils.isEmpty(message)) showErrorText(message);
                    else showErrorRes(NetworkUtil.isOnline(mainActivity) ? R.string.info_server_error : R.string.info_lose_internet);
                }
            } else {
                // isRefresh carries startLoad's resetPage, so this runs after a
                // pull-to-refresh, not after the first load.
                if (isRefresh) {
                    onFirstLoad();
                }
                showList(responseItems);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onPageLoaded(boolean numberItemLoadSuccess, int count, ArrayList<T> responseItems, int startPage) {
        try {
            if (destroyed) {
                return;
            }
            hideLoading();
            // Paging continues only if the page was full and the recycler's counter is below
            // maxPage. For example, a full 60-item page while on page 3 with maxPage 60 moves the
            // counter to 4.
            boolean allowLoadPage = numberItemLoadSuccess && binding.recyclerView.getCurrentPage() < maxPage;
            DebugLog.log("DCM", "=========>isLoadOkNumberItem=" + numberItemLoadSuccess + "==>isAllowLoadPage=" + allowLoadPage);
            binding.recyclerView.setAllowAddPage(allowLoadPage);
            if (allowLoadPage) {
                binding.recyclerView.setCurrentPage(binding.recyclerView.getCurrentPage() + 1);
            }
            if (count > 0) {
                // Because this.items is the list passed to createAdapter, inserting at startPage
                // (the old size) places the new rows after the existing ones.
                items.addAll(responseItems);
                if (adapter != null)
                    adapter.notifyItemRangeInserted(startPage, count);
                mainActivity.dataManager.saveCachedList(type);
            }
            // Cleared whether or not anything arrived, so the recycler can ask for the next page
            // again.
            binding.recyclerView.setStartAddingPage(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadData(boolean isRefresh) {
        boolean networkTried = false;
        ArrayList<T> list = null;
        PagedResult<T> response = null;
        // read cached
        if (offlineData || (!isRefresh && readCache && type > 0 && !NetworkUtil.isOnline(mainActivity))) {
            list = getCachedItems();
        }
        // The network is tried, unless offlineData is set, whenever the cache gave nothing or the
        // load is a refresh.
        if (!offlineData && (list == null || isRefresh)) {
            response = requestPage(0, numberItemPage);
            if (response != null && response.isSuccess()) {
                // With caching on, the response is stored under the type and read back; if the
                // store returns null or an empty list, the raw response items are used instead.
                if (readCache && type > 0) {
                    mainActivity.dataManager.putCategory(type, response.getItems());
                    list = (ArrayList<T>) mainActivity.dataManager.getCategory(type);
                }
                if (list == null || list.size() == 0) list = response.getItems();
            } else if (cacheWhenNoData) {
                list = getCachedItems();
            }
            networkTried = true;
        }
        // Copies into effectively final locals so the lambda can capture them.
        ArrayList<T> responseItems = list;
        PagedResult<T> result = response;
        boolean requestTried = networkTried;
        mainActivity.runOnUiThread(() -> onDataLoaded(requestTried, result, responseItems, isRefresh));
    }

    private void loadNextPage() {
        // The current item count, not a page index, is passed as the page argument and later used
        // as the insert position. With 60 items shown, requestPage(60, 60) is called.
        int startPage = this.items != null ? this.items.size() : 0;
        PagedResult<T> result = requestPage(startPage, numberItemPage);
        ArrayList<T> responseItems = null;
        if (result != null && result.isSuccess()) {
            responseItems = result.getItems();
        }
        int count = responseItems != null ? responseItems.size() : 0;
        // A short page ends paging: 59 items with a page size of 60 gives false.
        boolean numberItemLoadSuccess = count >= numberItemPage;
        ArrayList<T> resultItems = responseItems;
        mainActivity.runOnUiThread(() -> onPageLoaded(numberItemLoadSuccess, count, resultItems, startPage));
    }

    private void startLoad(boolean resetPage, boolean showLoading) {
        if (resetPage) {
            // Paging restarts only for a refresh; the first load keeps the recycler's current
            // page.
            binding.recyclerView.resetPaging(false);
        }
        if (showLoading) {
            binding.recyclerView.setVisibility(View.GONE);
            setLoadingVisible(true);
        }
        // resetPage also serves as loadData's isRefresh flag.
        ThreadPools.getInstance().getExecutor().execute(() -> XRadioListDialogFragment.this.loadData(resetPage));
    }

    private void showList(ArrayList<T> items) {
        if (destroyed)
            return;
        binding.recyclerView.setAdapter(null);
        this.items = items;
        int listSize = this.items != null ? this.items.size() : 0;
        // Because && binds tighter than ||, the list is shown when it is non-empty, or when it is
        // empty and allowShowNoData is set; a null list is never shown.
        if (this.items != null && listSize > 0 || allowShowNoData && this.items != null) {
            binding.recyclerView.setVisibility(View.VISIBLE);
            adapter = createAdapter(items);
            if (adapter != null)
                binding.recyclerView.setAdapter(adapter);
            if (allowMore) {
                // The items already loaded count toward the page limit; see hasMorePages.
                boolean allowLoadPage = hasMorePages(listSize);
                binding.recyclerView.setAllowAddPage(allowLoadPage);
                if (allowLoadPage)
                    binding.recyclerView.setCurrentPage(binding.recyclerView.getCurrentPage() + 1);
            }
        }
        if (!allowShowNoData)
            updateNoDataView();
    }

    private void setLoadingVisible(boolean isLoading) {
        if (binding.progressBar != null) {
            binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            if (isLoading) {
                binding.recyclerView.setVisibility(View.GONE);
                binding.tvNoResult.setVisibility(View.GONE);
            }
        }
    }

    private void showErrorRes(int id) {
        if (mainActivity != null) {
            showErrorText(mainActivity.getString(id));
        }
    }

    private void showErrorText(String error) {
        if (binding.tvNoResult != null) {
            binding.tvNoResult.setText(error);
            // If a list is already on screen it stays, and the error appears as a toast; otherwise
            // the text view shows the error.
            binding.tvNoResult.setVisibility(adapter == null ? View.VISIBLE : View.GONE);
            if (adapter != null) {
                mainActivity.showToast(error);
            }
        }
    }

    private void updateNoDataView() {
        if (binding.tvNoResult != null) {
            // A null list counts as no data.
            boolean isDataExists = items != null && items.size() > 0;
            binding.tvNoResult.setVisibility(isDataExists ? View.GONE : View.VISIBLE);
            if (!isDataExists) {
                binding.tvNoResult.setText(R.string.title_no_data);
            }
        }
    }

    private boolean hasMorePages(int itemCount) {
        // Counts full pages already loaded: 130 items at 60 per page gives 2, so paging is allowed
        // while that stays below maxPage. Fewer than 60 items means the first page was short, so
        // there is no next page.
        int pages = (int) Math.floor((float) itemCount / numberItemPage);
        boolean allowLoadPage = pages < maxPage && itemCount >= numberItemPage;
        return allowLoadPage;
    }

    @Override
    public void setUpUI() {
        mainActivity = (XMultiRadioMainActivity) getActivity();
        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        binding.swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // allowRefresh starts false and only becomes true after restoreState reads a bundle, where
        // its default is true.
        binding.swipeRefreshLayout.setEnabled(allowRefresh);
        uiConfig = mainActivity.dataManager.getUiConfig();
        configureModel = mainActivity.dataManager.getConfigModel();
        urlEndPoint = configureModel != null ? configureModel.getUrlEndPoint() : null;
        apiKey = configureModel != null ? configureModel.getApiKey() : null;
        // Runs after urlEndPoint, apiKey and the config models are set, so subclasses can use them
        // here.
        setupAdapterView();
        if (allowMore)
            binding.recyclerView.setOnDBListViewListener(this);
        // An unselected tab does not load here.
        if (!isTab || isSelectedTab()) {
            startLoadData();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type", -1);
            allowMore = savedInstanceState.getBoolean("allow_more", false);
            readCache = savedInstanceState.getBoolean("read_cache", false);
            isTab = savedInstanceState.getBoolean("is_tab", false);
            allowRefresh = savedInstanceState.getBoolean("allow_refresh", true);
            allowShowNoData = savedInstanceState.getBoolean("allow_show_no_data", false);
            numberItemPage = savedInstanceState.getInt("number_item_page", 60);
            maxPage = savedInstanceState.getInt("max_page", 60);
            offlineData = savedInstanceState.getBoolean("offline_data", false);
            cacheWhenNoData = savedInstanceState.getBoolean("cache_when_no_data", false);
        }
    }

    @Override
    public void startLoadData() {
        super.startLoadData();
        if (mainActivity != null && !isDataLoaded()) {
            // Marked as loaded before the load starts, so repeated calls do not start a second
            // load. The first load shows the progress bar and keeps the current paging position.
            setDataLoaded(true);
            startLoad(false, true);
        }
    }
}
