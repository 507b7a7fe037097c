/*
 * View binding for the dialog form of the radio list. It has the same views as RadioListBinding,
 * but inflate builds radio_list_dialog, and the load-more footer is bound from layout_load_more
 * into layoutLoadMore. The constructor finds each view once, so callers use the final fields
 * instead of repeated lookups.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.galmenix.fm.R;
import com.galmenix.fm.ypylibs.view.YPYRecyclerView;

/**
 * View binding of radio_list_dialog.xml (XRadioListDialogFragment).
 */
public final class RadioListDialogBinding implements ViewBinding {
    private final View root;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final YPYRecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final TextView tvNoResult;
    public final LoadMoreBinding layoutLoadMore;

    private RadioListDialogBinding(View root) {
        this.root = root;
        swipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        progressBar = root.findViewById(R.id.progress_bar);
        tvNoResult = root.findViewById(R.id.tv_no_result);
        layoutLoadMore = LoadMoreBinding.bind(root.findViewById(R.id.layout_load_more));
    }

    public static RadioListDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is never attached here; the caller adds getRoot() itself.
        View root = inflater.inflate(R.layout.radio_list_dialog, parent, false);
        return new RadioListDialogBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
