/*
 * Grows cast queue arrays by copying, never changing the input.
 */
package unnamed;

import com.google.android.gms.cast.MediaQueueItem;

/**
 * Helpers for cast queues.
 */
public class QueueUtil {

    /**
     * A new array: the items (none when null) followed by the item.
     */
    public static MediaQueueItem[] append(MediaQueueItem[] items, MediaQueueItem item) {
        int size = items != null ? items.length : 0;
        MediaQueueItem[] result = new MediaQueueItem[size + 1];
        if (size > 0)
            System.arraycopy(items, 0, result, 0, size);
        // The item lands at the old length, e.g. two items give three slots with the new one at
        // index 2; null input gives one slot.
        result[size] = item;
        return result;
    }
}
