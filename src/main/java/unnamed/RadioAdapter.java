/*
 * Binds radio stations into the rows or cells that RadioListAdapter inflates, and lets the user
 * star or unstar each one. bindItem fills the name, tags and artwork through the base class's
 * bindTexts, always shows the favourite button and draws the star from the model's current state.
 * A tap on the star redraws only the star and hands the listener the opposite of the model's
 * state; the listener owns the real change. With no listener set, a tap changes the picture and
 * nothing else.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.galmenix.fm.R;
import com.galmenix.fm.model.RadioModel;

import java.util.ArrayList;

/**
 * Radio stations: artwork, name, tags and a favourite star.
 */
public class RadioAdapter extends RadioListAdapter<RadioModel> {

    public interface OnFavoriteChangedListener {
        /**
         * isFavorite is the state asked for: true to add, false to remove.
         */
        void onFavoriteChanged(RadioModel radio, boolean isFavorite);
    }

    protected OnFavoriteChangedListener onFavoriteChangedListener;

    public RadioAdapter(Context context, ArrayList<RadioModel> items, String urlEndPoint, int itemWidth, int layoutMode) {
        super(context, items, urlEndPoint, itemWidth, layoutMode);
    }

    public void setOnFavoriteChangedListener(OnFavoriteChangedListener listener) {
        this.onFavoriteChangedListener = listener;
    }

    /**
     * The star shows the asked state at once; the model changes when the favourites are updated.
     */
    @Override
    protected void bindItem(ItemHolder holder, RadioModel radio) {
        bindTexts(holder, radio.getName(), radio.getTags(), radio.getArtWork(urlEndPoint), R.drawable.ic_rect_img_default);
        holder.favorite.setVisibility(View.VISIBLE);
        setStar(holder, radio.isFavorite());
        holder.favorite.setOnClickListener(v -> {
            // Worked: a station whose isFavorite() is true gets the off star drawn and the
            // listener receives false.
            boolean isFavorite = !radio.isFavorite();
            setStar(holder, isFavorite);
            if (onFavoriteChangedListener != null) {
                onFavoriteChangedListener.onFavoriteChanged(radio, isFavorite);
            }
        });
    }

    private void setStar(ItemHolder holder, boolean on) {
        holder.favorite.setImageResource(on ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
