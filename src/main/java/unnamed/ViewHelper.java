/*
 * Sets a view's elevation through ViewCompat and does nothing for a null view.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Small view tweaks.
 */
public class ViewHelper {

    public static void setElevation(View view, float elevation) {
        if (view != null)
            ViewCompat.setElevation(view, elevation);
    }
}
