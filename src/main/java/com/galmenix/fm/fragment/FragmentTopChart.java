/*
 * Supplies the top-chart radio list to the shared list fragment. It builds a RadioAdapter whose
 * item clicks and favorite toggles are passed back to the activity, and it fetches pages either
 * from the network or from a bundled asset. In online mode a page is requested only while the
 * device is connected. Otherwise radios.json is parsed and cut down to featured entries. A
 * successful result is synced with favorites under list type 5 before it is returned.
 */
package com.galmenix.fm.fragment;

import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.modules.settings.AppSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.NetworkUtil;
import unnamed.PagedResult;
import unnamed.RadioAdapter;
import unnamed.RadioListAdapter;
import com.google.gson.reflect.TypeToken;

public class FragmentTopChart extends XRadioListFragment<RadioModel> {
    private int layoutMode;

    @Override
    public void initAdapter() {
        // createAdapter passes this value to every adapter it builds, so it reflects the layout
        // mode read in the last initAdapter call.
        layoutMode = AppSettings.INSTANCE.getRadioLayoutMode(activity);
        applyItemDecoration(layoutMode);
    }

    @Override
    public RadioListAdapter<RadioModel> createAdapter(ArrayList<RadioModel> items) {
        // The adapter receives the list it displays, so a click hands the activity the chosen
        // model together with that whole list.
        RadioAdapter adapter = new RadioAdapter(activity, items, urlEndPoint, columnWidth, layoutMode);
        adapter.setOnItemClickListener(model -> addModelToList(items, model));
        adapter.setOnFavoriteChangedListener((model, isFavorite) -> setModelFlag(model, isFavorite));
        return adapter;
    }

    private void addModelToList(ArrayList items, RadioModel model) {
        activity.onRadioSelected(model, items);
    }

    private void setModelFlag(RadioModel data, boolean isActive) {
        // List type 5 is the same key requestPage passes to syncFavorites.
        activity.toggleFavorite(data, 5, isActive);
    }

    @Override
    public PagedResult<RadioModel> requestPage(int page, int numberItem) {
        PagedResult<RadioModel> result = null;
        // A missing configuration counts as offline, so the bundled asset is used.
        boolean isOnlineRadio = configureModel != null && configureModel.isOnlineApp();
        if (isOnlineRadio) {
            // In online mode with no connection, result stays null and null is returned, so
            // nothing is synced.
            if (NetworkUtil.isOnline(activity)) {
                result = DataLoader.loadTopChartRadios(activity, urlEndPoint, apiKey, page, numberItem);
            }
        } else {
            // The anonymous TypeToken subclass keeps the generic type, so the asset parses as a
            // PagedResult of RadioModel rather than a raw type.
            Type type = new TypeToken<PagedResult<RadioModel>>() {
            }.getType();
            result = DataLoader.loadAsset(activity, "radios.json", type);
        }
        if (result != null && result.isSuccess()) {
            ArrayList<RadioModel> items = result.getItems();
            // Only asset data is filtered. Removing through the iterator avoids the
            // ConcurrentModificationException that removing from the list inside a for-each loop
            // would throw.
            if (!isOnlineRadio && items != null && items.size() > 0) {
                // get items isFeature=1
                Iterator<RadioModel> i = items.iterator();
                while (i.hasNext()) {
                    RadioModel item = i.next();
                    if (item.getFeatured() != 1) {
                        i.remove();
                    }
                }
            }
            // This reads result.getItems() again, so in offline mode it syncs the list already
            // trimmed to featured entries.
            activity.dataManager.syncFavorites(result.getItems(), 5);
        }
        return result;
    }
}
