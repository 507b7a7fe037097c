/*
 * Loads the whole country list in one request, translates each name under the "countries" key, and
 * sorts the list by name before it is shown. A click on a country goes to the activity's
 * openCountry. The layout mode comes from the category setting and is read in initAdapter. Item
 * decoration is applied there, and for mode 5 it is applied again after each page.
 */
package com.galmenix.fm.fragment;

import android.content.Context;

import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.model.CountryModel;
import com.galmenix.fm.modules.settings.AppSettings;

import java.util.ArrayList;

import unnamed.CountryAdapter;
import unnamed.Favoritable;
import unnamed.NetworkUtil;
import unnamed.PagedResult;
import unnamed.RadioListAdapter;
import unnamed.TranslationLoader;

public class FragmentCountry extends XRadioListFragment<CountryModel>{

    private int layoutMode;

    private void onCountryClicked(CountryModel countryModel) {
        activity.openCountry(countryModel);
    }

    private void loadCountries(PagedResult<? extends Favoritable> pageResult) {
        TranslationLoader translationLoader = TranslationLoader.INSTANCE;
        // requireContext throws IllegalStateException if the fragment is not attached, so this
        // must run while attached.
        translationLoader.translateNames(pageResult, requireContext(), "countries");
        // Sorting follows translation, so the order matches the translated names rather than the
        // raw ones.
        translationLoader.sortByName(pageResult);
    }

    @Override
    public void onPageLoaded() {
        super.onPageLoaded();
        // The decoration is reapplied after every page, but only for layout mode 5.
        if (layoutMode == 5) {
            applyItemDecoration(layoutMode);
        }
    }

    @Override
    public void initAdapter() {
        Context context = getContext();
        // layoutMode is also passed to the adapter in createAdapter, and it stays 0 until
        // this line runs.
        layoutMode = AppSettings.INSTANCE.getCategoryLayoutMode(context);
        applyItemDecoration(layoutMode);
    }

    @Override
    public RadioListAdapter<CountryModel> createAdapter(ArrayList<CountryModel> t) {
        CountryAdapter adapter = new CountryAdapter(activity, t, urlEndPoint, columnWidth, layoutMode);
        // The cast gives the method reference OnItemClickListener<CountryModel> as its target
        // type.
        adapter.setOnItemClickListener((RadioListAdapter.OnItemClickListener<CountryModel>) this::onCountryClicked);
        return adapter;
    }

    @Override
    public PagedResult<CountryModel> requestPage(int offset, int limit) {
        PagedResult<CountryModel> pageResult = null;
        boolean networkOk = NetworkUtil.isOnline(activity);
        if (networkOk) {
            // offset and limit are ignored, so each call fetches the full list. When offline, the
            // result stays null.
            pageResult = DataLoader.getCountries(urlEndPoint, apiKey);
            loadCountries(pageResult);
        }
        return pageResult;
    }
}
