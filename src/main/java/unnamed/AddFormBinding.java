/*
 * Finds the add-station form's text fields and its submit button once after inflation and exposes
 * them as final fields; getRoot returns the inflated tree for the fragment to use as its view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galmenix.fm.R;

/**
 * View binding of add_form.xml (FragmentAddForm).
 */
public final class AddFormBinding {
    private final View root;
    public final EditText nameInput;
    public final EditText genreInput;
    public final EditText descriptionInput;
    public final EditText logoInput;
    public final EditText countryInput;
    public final EditText websiteInput;
    public final EditText streamInput;
    public final Button submitButton;

    private AddFormBinding(View root) {
        this.root = root;
        nameInput = root.findViewById(R.id.name_input);
        genreInput = root.findViewById(R.id.genre_input);
        descriptionInput = root.findViewById(R.id.description_input);
        logoInput = root.findViewById(R.id.logo_input);
        countryInput = root.findViewById(R.id.country_input);
        websiteInput = root.findViewById(R.id.website_input);
        streamInput = root.findViewById(R.id.stream_input);
        submitButton = root.findViewById(R.id.submit_button);
    }

    public static AddFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Parent is used only to resolve the root's layout parameters; the returned root has no
        // parent.
        View root = inflater.inflate(R.layout.add_form, parent, false);
        return new AddFormBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
