/*
 * Lists color themes and applies the tapped one. When the app is configured as online and the
 * device is connected, requestPage fetches one page from the server. An app configured as offline
 * reads the bundled themes.json instead; otherwise, or on error, the result is null. Choosing a
 * theme stores it, refreshes this list and has the activity update its theme.
 */
package com.galmenix.fm.fragment;

import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.model.ThemeModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.PagedResult;
import com.google.gson.reflect.TypeToken;
import unnamed.NetworkUtil;
import unnamed.RadioListAdapter;
import unnamed.ThemeListAdapter;
import unnamed.PreferenceHelper;

public class FragmentTheme extends XRadioListFragment<ThemeModel>
{
    private int layoutMode;

    private void applyTheme(ThemeModel model)
    {
        // The choice is stored before the list refresh and the activity's theme update run.
        PreferenceHelper.applyTheme(activity, model, urlEndPoint);
        notifyDataChanged();
        activity.updateTheme();
    }

    @Override
    public void initAdapter()
    {
        // The layout mode comes from the UI config, or 3 when none is loaded.
        layoutMode = uiConfigModel != null ? uiConfigModel.getUiThemes() : 3;
        applyItemDecoration(layoutMode);
    }

    @Override
    public RadioListAdapter<ThemeModel> createAdapter(ArrayList<ThemeModel> themeModels)
    {
        RadioListAdapter<ThemeModel> adapter = new ThemeListAdapter(activity, themeModels, urlEndPoint,
                columnWidth, layoutMode);
        adapter.setOnItemClickListener(item -> applyTheme(item));
        return adapter;
    }

    @Override
    public PagedResult<ThemeModel> requestPage(int pageIndex, int pageSize)
    {
        try
        {
            boolean networkAvailable = configureModel != null && configureModel.isOnlineApp();
            if (networkAvailable)
            {
                if (NetworkUtil.isOnline(activity))
                {
                    // Unlike genres, this passes the page index and size, so themes load page by
                    // page.
                    PagedResult<ThemeModel> list = DataLoader.fetchThemes(urlEndPoint, apiKey,
                            pageIndex, pageSize);
                    return list;
                }
            }
            else
            {
                Type listType = new TypeToken<PagedResult<ThemeModel>>()
                {
                }.getType();
                return DataLoader.loadAsset(activity, "themes.json", listType);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
