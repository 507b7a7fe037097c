package unnamed;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Crops artwork to a circle (Glide's CircleCrop).
 */
public class CircleTransformation extends CircleCrop {
}
