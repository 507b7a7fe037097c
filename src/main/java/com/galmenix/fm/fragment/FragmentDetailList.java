/*
 * Lists radios for a genre or category (type 7), a search (type 8) or a country (type 13). Radios
 * come from the local dataManager when configureModel is missing or not marked online, and from
 * paged DataLoader requests otherwise. Each successful page from either source is synced against
 * favorites of kind 5, the same kind used when a favorite is toggled. The category id, country id
 * and search text survive recreation through the saved-instance bundle. applySearch swaps in a new
 * query and reloads from the start.
 */
package com.galmenix.fm.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.modules.settings.AppSettings;
import com.galmenix.fm.ypylibs.activity.YPYFragmentActivity;

import java.util.ArrayList;

import unnamed.NetworkUtil;
import unnamed.PagedResult;
import unnamed.RadioListAdapter;
import unnamed.RadioAdapter;

public class FragmentDetailList extends XRadioListFragment<RadioModel> {
    /**
     * Restored from the bundle, with -1 when the key is absent. Used as the category id for type 7
     * requests.
     */
    private long catId;
    /**
     * Restored the same way as catId, and used only for type 13 online requests.
     */
    private long countryId;
    private int layoutMode;
    private String searchText;

    private void onAddToList(ArrayList<RadioModel> radios, RadioModel radioSelected) {
        activity.onRadioSelected(radioSelected, radios);
    }

    private void setFavoriteChecked(RadioModel radioModel, boolean checked) {
        // Kind 5 matches the syncFavorites call in requestPage, so toggles and sync refer to the
        // same favorites.
        activity.toggleFavorite(radioModel, 5, checked);
    }

    @Override
    public void initAdapter() {
        layoutMode = AppSettings.INSTANCE.getRadioLayoutMode(activity);
        applyItemDecoration(layoutMode);
    }

    public void applySearch(String search) {
        // Any exception during the reset or reload is printed and swallowed, so the caller never
        // sees a failure.
        try {
            // A null or empty query, or a detached activity, is ignored, and the current results
            // stay.
            if (!TextUtils.isEmpty(search) && activity != null) {
                // The text is stored before the reload, so requestPage reads the new query.
                this.searchText = search;
                resetData(false);
                loadInitialData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("cat_id", catId);
        outState.putLong("country_id", countryId);
        // An empty query is not saved. On restore the key is missing, so searchText becomes null.
        if (!TextUtils.isEmpty(searchText)) {
            outState.putString("search_data", searchText);
        }
    }

    @Override
    public void restoreStateFromBundle(Bundle savedInstanceState) {
        super.restoreStateFromBundle(savedInstanceState);
        if (savedInstanceState != null) {
            catId = savedInstanceState.getLong("cat_id", -1L);
            countryId = savedInstanceState.getLong("country_id", -1L);
            // Only searches restore their text; both ids are restored for every type.
            if (type == 8) {
                searchText = savedInstanceState.getString("search_data");
            }
            if (listModels != null && getActivity() != null) {
                ((YPYFragmentActivity)getActivity()).restoreView(rootView);
            }
        }
    }

    @Override
    public RadioListAdapter<RadioModel> createAdapter(ArrayList<RadioModel> t) {

        // The Mobile Ads SDK is initialized each time an adapter is created.
        MobileAds.initialize(activity);

        RadioAdapter adapter = new RadioAdapter(activity, t, urlEndPoint, columnWidth, layoutMode);
        adapter.setOnItemClickListener(radio -> onAddToList(t, radio));
        adapter.setOnFavoriteChangedListener((radio, checked) -> setFavoriteChecked(radio, checked));
        return adapter;
    }

    @Override
    public PagedResult<RadioModel> requestPage(int offset, int limit) {
        PagedResult<RadioModel> pageResult = null;
        // A null configureModel counts as the local mode.
        boolean isOnlineApp = configureModel != null && configureModel.isOnlineApp();
        if (!isOnlineApp) {
            // The local path ignores offset and limit, and type 13 gets no result here, so the
            // page is null.
            if (type == 7) {
                pageResult = activity.dataManager.searchByGenre(activity, catId);
            } else if (type == 8) {
                pageResult = activity.dataManager.searchRadios(activity, searchText);
            }
        } else {
            // Online mode without a network connection leaves the page null.
            boolean networkOk = NetworkUtil.isOnline(activity);
            if (networkOk) {
                if (type == 7) {
                    pageResult = DataLoader.getRadiosByCategory(activity, urlEndPoint, apiKey, catId, offset, limit);
                } else if (type == 8) {
                    pageResult = DataLoader.searchRadios(activity, urlEndPoint, apiKey, searchText, offset, limit);
                } else if (type == 13) {
                    pageResult = DataLoader.getRadiosByCountry(activity, urlEndPoint, apiKey, countryId, offset, limit);
                }
            }
        }
        // Favorite sync runs only for a successful page, whichever source produced it.
        if (pageResult != null && pageResult.isSuccess()) {
            activity.dataManager.syncFavorites(pageResult.getItems(), 5);
        }
        return pageResult;
    }
}
