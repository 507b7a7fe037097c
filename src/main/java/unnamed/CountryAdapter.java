/*
 * Binds each CountryModel through the shared RadioListAdapter row: the country name as title, null
 * for the second text, and the flag image from the artwork URL built on urlEndPoint, with a
 * default rectangle drawable as fallback.
 */
package unnamed;

import android.content.Context;

import com.galmenix.fm.R;
import com.galmenix.fm.model.CountryModel;

import java.util.ArrayList;

/**
 * Countries: flag image and name.
 */
public class CountryAdapter extends RadioListAdapter<CountryModel> {

    public CountryAdapter(Context context, ArrayList<CountryModel> items, String urlEndPoint, int itemWidth, int layoutMode) {
        super(context, items, urlEndPoint, itemWidth, layoutMode);
    }

    @Override
    protected void bindItem(ItemHolder holder, CountryModel country) {
        bindTexts(holder, country.getName(), null, country.getArtWork(urlEndPoint), R.drawable.ic_rect_img_default);
    }
}
