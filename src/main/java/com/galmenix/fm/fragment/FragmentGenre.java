/*
 * Lists genres and opens the chosen one through the activity. When the app is configured as online
 * and the device is connected, requestPage loads the whole list from the server in one call, then
 * translates and sorts the names. An app configured as offline reads the bundled genres.json
 * instead. An online app without a connection, or a failure before anything is loaded, yields
 * null.
 */
package com.galmenix.fm.fragment;

import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.model.GenreModel;
import com.galmenix.fm.modules.settings.AppSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.Favoritable;
import unnamed.NetworkUtil;
import unnamed.PagedResult;
import unnamed.RadioListAdapter;
import unnamed.GenreListAdapter;
import unnamed.TranslationLoader;
import com.google.gson.reflect.TypeToken;

public class FragmentGenre extends XRadioListFragment<GenreModel>
{
    /**
     * Read from settings in initAdapter and passed to each adapter. Mode 5 also reapplies the item
     * decoration after every page.
     */
    private int layoutMode;

    private void selectGenre(GenreModel genreModel)
    {
        activity.openGenre(genreModel);
    }

    /**
     * Translates the genre names under the "genres" key and sorts by name. Both calls act on data
     * itself and nothing is returned.
     */
    private void cacheList(PagedResult<? extends Favoritable> data)
    {
        TranslationLoader.INSTANCE.translateNames(data, requireContext(), "genres");
        TranslationLoader.INSTANCE.sortByName(data);
    }

    @Override
    public void onPageLoaded()
    {
        super.onPageLoaded();
        // Only layout mode 5 needs its decoration reapplied once a page has loaded.
        if (layoutMode == 5)
            applyItemDecoration(layoutMode);
    }

    @Override
    public void initAdapter()
    {
        layoutMode = AppSettings.INSTANCE.getCategoryLayoutMode(activity);
        applyItemDecoration(layoutMode);
    }

    @Override
    public RadioListAdapter<GenreModel> createAdapter(ArrayList<GenreModel> genreModels)
    {
        RadioListAdapter<GenreModel> adapter = new GenreListAdapter(activity, genreModels, urlEndPoint,
                columnWidth, layoutMode);
        adapter.setOnItemClickListener(item -> selectGenre(item));
        return adapter;
    }

    @Override
    public PagedResult<GenreModel> requestPage(int pageIndex, int pageSize)
    {
        PagedResult<GenreModel> list = null;
        try
        {
            boolean networkAvailable = configureModel != null && configureModel.isOnlineApp();
            if (networkAvailable)
            {
                if (NetworkUtil.isOnline(activity))
                {
                    // pageIndex and pageSize are not sent, so the whole list comes back at once.
                    list = DataLoader.fetchAll(urlEndPoint, apiKey);
                    cacheList(list);
                    return list;
                }
            }
            else
            {
                Type listType = new TypeToken<PagedResult<GenreModel>>()
                {
                }.getType();
                list = DataLoader.loadAsset(activity, "genres.json", listType);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If translating or sorting throws after the fetch, the untranslated list is still
        // returned here.
        return list;
    }
}
