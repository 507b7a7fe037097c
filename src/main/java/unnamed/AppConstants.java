package unnamed;

import com.galmenix.fm.R;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * Premium member levels, 1-based and ascending, paired by position with R.array.array_product_ids
     * (the first four are subscriptions, the rest one-time purchases). 0 means a free user.
     */
    public static final int[] MEMBER_LEVELS = {1, 2, 3, 4, 5, 6};

    /**
     * The badge of each member level, paired by position with MEMBER_LEVELS.
     */
    public static final int[] MEMBER_LEVEL_ICONS = {
            R.drawable.ic_member_1, R.drawable.ic_member_2, R.drawable.ic_member_3,
            R.drawable.ic_member_4, R.drawable.ic_member_5, R.drawable.ic_member_6
    };
}
