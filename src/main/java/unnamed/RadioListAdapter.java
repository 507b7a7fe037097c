/*
 * Base RecyclerView adapter for the radio and theme lists: it holds the item list, inflates one
 * holder per row and wires the row tap, so a subclass only writes bindItem. onCreateViewHolder
 * picks item_grid or item_list from layoutMode, and in grid mode gives every cell's image the same
 * height, itemWidth. onBindViewHolder sets the row's click for that item and then calls bindItem,
 * which normally fills the views through bindTexts. setData only swaps the list, so refresh has to
 * follow before the screen shows it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.fm.R;
import com.galmenix.fm.ypylibs.imageloader.GlideImageLoader;

import java.util.ArrayList;

/**
 * Base of the list adapters. Layout modes 2 and 4 show list rows, 1, 3 and 5 grid cells whose
 * image is itemWidth high. View type 0 is an item row; the types -1 and 1 (header, footer) span a
 * whole grid row.
 */
public abstract class RadioListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    protected final Context context;
    /**
     * Kept by reference, not copied. It may be null, and getItemCount then reports 0, so nothing
     * is bound.
     */
    protected ArrayList<T> items;
    protected final String urlEndPoint;
    /**
     * Height given to grid images in onCreateViewHolder; 0 or less leaves the layout's own height.
     */
    protected final int itemWidth;
    protected final int layoutMode;
    protected OnItemClickListener<T> onItemClickListener;

    public RadioListAdapter(Context context, ArrayList<T> items, String urlEndPoint, int itemWidth, int layoutMode) {
        this.context = context;
        this.items = items;
        this.urlEndPoint = urlEndPoint;
        this.itemWidth = itemWidth;
        this.layoutMode = layoutMode;
    }

    /**
     * Fills an item row.
     */
    protected abstract void bindItem(ItemHolder holder, T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Replaces the items; refresh shows them.
     */
    public void setData(ArrayList<T> items) {
        // Call refresh afterwards, or the RecyclerView keeps the old item count and positions.
        this.items = items;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is an item row of type 0, so onCreateViewHolder always builds an
        // ItemHolder.
        return 0;
    }

    /**
     * The item shown at an adapter position.
     */
    protected T getItem(int position) {
        return items.get(position);
    }

    protected boolean isGridMode() {
        // Any other mode, including ones not named here, falls back to list rows.
        return layoutMode == 1 || layoutMode == 3 || layoutMode == 5;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but RecyclerView attaches the view itself, so
        // attachToRoot stays false.
        View view = LayoutInflater.from(parent.getContext()).inflate(isGridMode() ? R.layout.item_grid : R.layout.item_list, parent, false);
        ItemHolder holder = new ItemHolder(view);
        if (isGridMode() && itemWidth > 0) {
            // Changes the params object in place before the first layout pass, so no extra layout
            // request is needed.
            holder.image.getLayoutParams().height = itemWidth;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        T item = getItem(position);
        // The listener is read at tap time, so one set after binding still works. The item is
        // fixed when the row is bound, and a later rebind replaces it.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });
        bindItem((ItemHolder) holder, item);
    }

    /**
     * Shows a name, an info line (hidden when empty) and an image from a URL or the placeholder.
     */
    protected void bindTexts(ItemHolder holder, String name, String info, String imageUrl, int placeholderRes) {
        holder.name.setText(name);
        holder.info.setText(info);
        // A null or empty info hides the line. ThemeListAdapter passes null, so its cells never
        // show it.
        holder.info.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        // Example: a station without artwork URL gets placeholderRes at once, and 0 there leaves
        // the image empty.
        if (TextUtils.isEmpty(imageUrl)) {
            holder.image.setImageResource(placeholderRes);
        } else {
            GlideImageLoader.displayImage(context, holder.image, imageUrl, placeholderRes);
        }
    }

    /**
     * One row or cell of item_list / item_grid.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;
        public final TextView info;
        public final ImageView favorite;
        public final ImageView upload;
        public final ImageView check;

        /**
         * Each widget is looked up once per holder. An id the inflated layout lacks leaves that
         * field null.
         */
        public ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img_item);
            name = view.findViewById(R.id.tv_item_name);
            info = view.findViewById(R.id.tv_item_info);
            favorite = view.findViewById(R.id.btn_item_favorite);
            upload = view.findViewById(R.id.btn_item_upload);
            check = view.findViewById(R.id.img_item_check);
        }
    }
}
