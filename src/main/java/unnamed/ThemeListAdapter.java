/*
 * Binds themes into the shared list layout. bindItem shows the name with no info line and loads
 * the artwork, or with no URL leaves the image empty (placeholder 0). Behind the image it sets a
 * top-to-bottom gradient from the theme's start and end colours, and it shows the check only on
 * the theme whose id PreferenceHelper holds.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.fm.model.ThemeModel;

import java.util.ArrayList;

/**
 * Themes: background image (or, without one, the theme's gradient), name, and a check on the
 * chosen theme.
 */
public class ThemeListAdapter extends RadioListAdapter<ThemeModel> {

    public ThemeListAdapter(Context context, ArrayList<ThemeModel> items, String urlEndPoint, int itemWidth, int layoutMode) {
        super(context, items, urlEndPoint, itemWidth, layoutMode);
    }

    @Override
    protected void bindItem(ItemHolder holder, ThemeModel theme) {
        bindTexts(holder, theme.getName(), null, theme.getArtWork(urlEndPoint), 0);
        int start = parseColor(theme.getStartColor());
        int end = parseColor(theme.getEndColor());
        // Either colour parsing non-zero sets the gradient, and both 0 clear it, so a recycled
        // holder never keeps another theme's background. Example: start #FF0000 with no end colour
        // fades red into transparent.
        holder.image.setBackground(start != 0 || end != 0
                ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{start, end}) : null);
        boolean chosen = theme.getId() == PreferenceHelper.getThemeId(context);
        holder.check.setVisibility(chosen ? View.VISIBLE : View.GONE);
    }

    /**
     * 0 for an empty or malformed colour.
     */
    private static int parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? 0 : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
