/*
 * Reuses the shared list adapter for genres, supplying only how one genre fills an item holder.
 */
package unnamed;

import android.content.Context;

import com.galmenix.fm.R;
import com.galmenix.fm.model.GenreModel;

import java.util.ArrayList;

/**
 * Genres: image and name.
 */
public class GenreListAdapter extends RadioListAdapter<GenreModel> {

    public GenreListAdapter(Context context, ArrayList<GenreModel> items, String urlEndPoint, int itemWidth, int layoutMode) {
        super(context, items, urlEndPoint, itemWidth, layoutMode);
    }

    @Override
    protected void bindItem(ItemHolder holder, GenreModel genre) {
        // The artwork URL is resolved against the adapter's urlEndPoint, and the rectangle
        // drawable is passed along as the default image.
        bindTexts(holder, genre.getName(), null, genre.getArtWork(urlEndPoint), R.drawable.ic_rect_img_default);
    }
}
