/*
 * Wraps an already inflated footer view in a binding; the footer exposes no child views.
 */
package unnamed;

import android.view.View;

/**
 * View binding of load_more.xml, the footer shown while the next page loads (included by
 * radio_list.xml as layout_footer and by radio_list_dialog.xml as layout_load_more).
 */
public final class LoadMoreBinding {
    private final View root;

    private LoadMoreBinding(View root) {
        this.root = root;
    }

    /**
     * Inflates nothing; root must be the included footer view itself.
     */
    public static LoadMoreBinding bind(View root) {
        return new LoadMoreBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
