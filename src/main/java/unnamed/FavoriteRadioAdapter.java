/*
 * Favourites adapter that keeps two lists: allItems, holding every favourite in stored order, and
 * the inherited items, holding what the RecyclerView shows. filterItems derives items from
 * allItems whenever the data or the filters change. With no filter they are the same list object,
 * so edits to one touch both. When a header view is given, adapter positions are shifted by one,
 * and getItem, getItemCount and moveItem all apply that offset. After drag moves, saveOrder passes
 * a copy of allItems to FavoritesStore.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.backup.FavoritesStore;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.model.SimpleCountryModel;
import com.galmenix.fm.model.SimpleGenreModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite stations: an optional header row at position 0 (view type -1), an upload button on
 * stations not yet in the cloud, a country/genre filter and drag reordering saved to the
 * favourites store.
 */
public class FavoriteRadioAdapter extends RadioAdapter {

    public interface OnUploadClickListener {
        void onUploadClick(RadioModel radio);
    }

    private final View headerView;
    private final boolean showUpload;
    private OnUploadClickListener onUploadClickListener;
    /**
     * Every favourite in order; items holds the ones the filter lets through.
     */
    private ArrayList<RadioModel> allItems;
    /**
     * Ids to hide; never null, because applyFilter replaces null with an empty list.
     */
    private List<Integer> hiddenGenreIds = new ArrayList<>();
    private List<Integer> hiddenCountryIds = new ArrayList<>();

    /**
     * showUpload shows the upload button on stations not uploaded yet.
     */
    public FavoriteRadioAdapter(Context context, ArrayList<RadioModel> items, View headerView, String urlEndPoint,
                                int itemWidth, int layoutMode, boolean showUpload) {
        super(context, items, urlEndPoint, itemWidth, layoutMode);
        this.headerView = headerView;
        this.showUpload = showUpload;
        this.allItems = items;
    }

    public void setOnUploadClick(OnUploadClickListener listener) {
        this.onUploadClickListener = listener;
    }

    @Override
    public void setData(ArrayList<RadioModel> items) {
        // Unlike applyFilter, this does not notify the view itself.
        this.allItems = items;
        filterItems();
    }

    /**
     * Hides the stations of the hidden countries, and those whose genres are all hidden.
     */
    public void applyFilter(List<Integer> hiddenGenreIds, List<Integer> hiddenCountryIds) {
        this.hiddenGenreIds = hiddenGenreIds != null ? hiddenGenreIds : new ArrayList<>();
        this.hiddenCountryIds = hiddenCountryIds != null ? hiddenCountryIds : new ArrayList<>();
        filterItems();
        notifyDataSetChanged();
    }

    /**
     * Moves a station between two adapter positions (the header stays first).
     */
    public void moveItem(int from, int to) {
        // Example: with a header, dragging from position 3 to position 1 moves list index 2 to
        // index 0.
        int offset = getHeaderCount();
        int fromIndex = from - offset;
        int toIndex = to - offset;
        // Header positions, out-of-range positions and a move to the same position are ignored.
        if (items == null || fromIndex < 0 || toIndex < 0 || fromIndex >= items.size() || toIndex >= items.size() || fromIndex == toIndex) {
            return;
        }
        RadioModel moved = items.get(fromIndex);
        RadioModel target = items.get(toIndex);
        items.remove(fromIndex);
        items.add(toIndex, moved);
        // Under a filter, items is a separate list, so the move is repeated in allItems relative
        // to the target. With all [A,B,C,D], B hidden and shown [A,C,D], moving A down past C
        // removes A from all to give [B,C,D], then inserts it after C at index 2 to give
        // [B,C,A,D]. Moving up inserts before the target instead.
        if (allItems != items && allItems != null) {
            allItems.remove(moved);
            allItems.add(allItems.indexOf(target) + (fromIndex < toIndex ? 1 : 0), moved);
        }
        // Notifies with adapter positions, which include the header.
        notifyItemMoved(from, to);
    }

    /**
     * Stores the favourites in their current order.
     */
    public void saveOrder() {
        // An empty or missing list is not saved; the store is given a copy, so later moves do not
        // change what it was handed.
        if (allItems != null && allItems.size() > 0) {
            new FavoritesStore(context).moveToFront(new ArrayList<>(allItems));
        }
    }

    @Override
    public int getItemCount() {
        // One more than the shown stations when there is a header.
        return super.getItemCount() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, since there is at most one.
        return position < getHeaderCount() ? -1 : 0;
    }

    @Override
    protected RadioModel getItem(int position) {
        // Converts an adapter position to an index in items.
        return super.getItem(position - getHeaderCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // The same header view serves every adapter built on it.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            // A bare holder, because the header needs no binding.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(ItemHolder holder, RadioModel radio) {
        super.bindItem(holder, radio);
        // Uploaded stations never show the button.
        boolean canUpload = showUpload && !radio.isUploaded();
        holder.upload.setVisibility(canUpload ? View.VISIBLE : View.GONE);
        // Set on every bind because holders are reused for other stations.
        holder.upload.setOnClickListener(v -> {
            if (onUploadClickListener != null) {
                onUploadClickListener.onUploadClick(radio);
            }
        });
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    private void filterItems() {
        // With no filter, items becomes allItems itself, not a copy.
        if (allItems == null || (hiddenGenreIds.isEmpty() && hiddenCountryIds.isEmpty())) {
            items = allItems;
            return;
        }
        ArrayList<RadioModel> shown = new ArrayList<>();
        for (RadioModel radio : allItems) {
            // Null entries are dropped only while a filter is active.
            if (radio != null && !isHidden(radio)) {
                shown.add(radio);
            }
        }
        items = shown;
    }

    private boolean isHidden(RadioModel radio) {
        SimpleCountryModel country = radio.getCountry();
        // A hidden country hides the station whatever its genres.
        if (country != null && country.getId() != null && hiddenCountryIds.contains(country.getId())) {
            return true;
        }
        List<SimpleGenreModel> genres = radio.getListGenres();
        // Stations without genres are never hidden by the genre filter.
        if (genres == null || genres.isEmpty() || hiddenGenreIds.isEmpty()) {
            return false;
        }
        for (SimpleGenreModel genre : genres) {
            // One visible genre keeps the station shown. With genres 1 and 2, hiding 1 keeps it
            // shown and hiding both hides it; a null genre or a null id counts as visible.
            if (genre == null || genre.getId() == null || !hiddenGenreIds.contains(genre.getId())) {
                return false;
            }
        }
        return true;
    }
}
