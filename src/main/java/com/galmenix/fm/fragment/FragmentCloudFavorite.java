/*
 * Shows a paged list of radios from a cloud favorites endpoint and copies every radio in each
 * successful page into the local FavoritesStore. When the device is offline, no request is made
 * and the page is null. A click hands the clicked radio and the adapter's whole list to the
 * activity. Favorite toggles go to the activity along with the fragment's type. scrollToItem never
 * scrolls; it only drops the item when it is not the first one.
 */
package com.galmenix.fm.fragment;

import android.os.Bundle;

import com.galmenix.fm.backup.FavoritesStore;
import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.modules.settings.AppSettings;
import com.galmenix.fm.ypylibs.activity.YPYFragmentActivity;

import java.util.ArrayList;

import unnamed.NetworkUtil;
import unnamed.PagedResult;
import unnamed.RadioListAdapter;
import unnamed.RadioAdapter;

public class FragmentCloudFavorite extends XRadioListFragment<RadioModel> {

    private int layoutMode;

    private void onAddToList(ArrayList<RadioModel> radios, RadioModel radioSelected) {
        activity.onRadioSelected(radioSelected, radios);
    }

    private void setFavoriteChecked(RadioModel radioModel, boolean checked) {
        // Passes the inherited type field as the favorite kind, not a fixed value.
        activity.toggleFavorite(radioModel, type, checked);
    }

    @Override
    public void scrollToItem(long id, boolean isFirstItem) {
        // When isFirstItem is true nothing happens; otherwise the row with that id is removed.
        if (!isFirstItem) {
            removeItemById(id);
        }
    }

    @Override
    public void initAdapter() {
        // layoutMode is also passed to the adapter in createAdapter, and it stays 0 until this line
        // runs.
        layoutMode = AppSettings.INSTANCE.getFavoriteLayoutMode(activity);
        applyItemDecoration(layoutMode);
    }

    @Override
    public void restoreStateFromBundle(Bundle savedInstanceState) {
        super.restoreStateFromBundle(savedInstanceState);
        // The view is restored only when there was saved state and the list data already exists.
        if (savedInstanceState != null && listModels != null) {
            if (getActivity() != null) {
                ((YPYFragmentActivity) getActivity()).restoreView(rootView);
            }
        }
    }

    @Override
    public RadioListAdapter<RadioModel> createAdapter(ArrayList<RadioModel> t) {
        RadioAdapter adapter = new RadioAdapter(activity, t, urlEndPoint, columnWidth, layoutMode);
        // The lambda captures t, the same list the adapter shows, so the activity receives the
        // list as it is at click time.
        adapter.setOnItemClickListener(radio -> onAddToList(t, radio));
        adapter.setOnFavoriteChangedListener((radio, checked) -> setFavoriteChecked(radio, checked));
        return adapter;
    }

    @Override
    public PagedResult<RadioModel> requestPage(int offset, int limit) {
        PagedResult<RadioModel> pageResult = null;
        // When offline, requestPage skips the request and returns null.
        boolean networkOk = NetworkUtil.isOnline(activity);
        if (networkOk) {
            pageResult = DataLoader.getCloudFavorites(activity, urlEndPoint, apiKey, offset, limit);
            // A new store is created for every page request, even one that then fails.
            FavoritesStore favoritesStore = new FavoritesStore(activity);
            // Failed or null results store nothing, and null entries inside a page are skipped.
            if (pageResult != null && pageResult.isSuccess()) {
                for (RadioModel radioModel : pageResult.getItems()) {
                    if (radioModel != null) {
                        favoritesStore.addFavorite(radioModel);
                    }
                }
            }
        }
        return pageResult;
    }

}
