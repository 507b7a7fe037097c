/*
 * Keeps the single list view of the listened dialog layout, found once right after inflation and
 * returned along with its root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmenix.fm.R;

/**
 * View binding of listened_dialog.xml (ListenedDialogFragment).
 */
public final class ListenedDialogBinding {
    private final View root;
    public final ListView listView;

    private ListenedDialogBinding(View root) {
        this.root = root;
        listView = root.findViewById(R.id.list_view);
    }

    public static ListenedDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached, with parent only supplying LayoutParams, so whoever
        // shows the dialog must add getRoot() itself.
        View root = inflater.inflate(R.layout.listened_dialog, parent, false);
        return new ListenedDialogBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
