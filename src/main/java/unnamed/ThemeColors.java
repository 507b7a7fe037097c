/*
 * Resolves a theme attribute to a colour int. A null context or an attribute the theme doesn't
 * define gives defColor.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Reads colours from the current theme.
 */
public class ThemeColors {

    /**
     * The colour a theme attribute (R.attr.*) resolves to, or defColor when the theme lacks it.
     */
    public static int getColor(Context context, int attrRes, int defColor) {
        TypedValue value = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attrRes, value, true))
            return defColor;
        // A resource id means the attribute pointed to a colour resource, which ContextCompat
        // reads. Otherwise an inline colour literal sits in data, and any other type, such as a
        // dimension, gives defColor.
        if (value.resourceId != 0)
            return ContextCompat.getColor(context, value.resourceId);
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return value.data;
        return defColor;
    }
}
