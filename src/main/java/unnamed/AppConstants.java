package unnamed;

/**
 * App-wide constants.
 */
public class AppConstants {

    /**
     * Premium member levels, 1-based and ascending, paired by position with R.array.array_product_ids
     * (the first four are subscriptions, the rest one-time purchases). 0 means a free user.
     */
    public static final int[] MEMBER_LEVELS = {1, 2, 3, 4, 5, 6};
}
