/*
 * Singleton view of the cast receiver's media queue. prepare must run first, and again whenever
 * the session may have changed: it takes the RemoteMediaClient of the connected cast session, or
 * clears it. Every query then reads the client's latest MediaStatus. When nothing is cast or no
 * status has arrived, the queries return empty values: 0, an empty array, null, -1 or
 * INVALID_ITEM_ID.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;

/**
 * The queue playing on the cast receiver, as the receiver last reported it.
 */
public class CastQueue {
    private static CastQueue instance;
    private final Context context;
    private RemoteMediaClient client;

    private CastQueue(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized CastQueue getInstance(Context context) {
        if (instance == null)
            instance = new CastQueue(context);
        return instance;
    }

    /**
     * Takes the media client of the current cast session; none when nothing is cast.
     */
    public void prepare() {
        // Cleared first, so a missing session or any exception leaves isConnected false.
        client = null;
        try {
            CastSession session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
            if (session != null && session.isConnected())
                client = session.getRemoteMediaClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MediaStatus status() {
        return client != null ? client.getMediaStatus() : null;
    }

    /**
     * True while a cast session is connected.
     */
    public boolean isConnected() {
        return client != null;
    }

    public int size() {
        MediaStatus status = status();
        return status != null ? status.getQueueItemCount() : 0;
    }

    public MediaQueueItem[] getItems() {
        MediaStatus status = status();
        List<MediaQueueItem> items = status != null ? status.getQueueItems() : null;
        // Copied into an array; an empty array, never null, when there is no queue.
        return items != null ? items.toArray(new MediaQueueItem[0]) : new MediaQueueItem[0];
    }

    /**
     * The receiver's id of the item playing now (MediaQueueItem.INVALID_ITEM_ID when none).
     */
    public int getCurrentIndex() {
        MediaStatus status = status();
        return status != null ? status.getCurrentItemId() : MediaQueueItem.INVALID_ITEM_ID;
    }

    /**
     * The position in the queue of the item with that id (the one "play next" inserts after);
     * -1 when it is not in the queue.
     */
    public int getNextIndex(int itemId) {
        MediaStatus status = status();
        // getIndexById gives null for an id that is not in the queue, which becomes -1 here.
        Integer index = status != null ? status.getIndexById(itemId) : null;
        return index != null ? index : -1;
    }

    public MediaQueueItem getItemAt(int position) {
        MediaStatus status = status();
        // position is an index into the queue, not an item id.
        return status != null ? status.getQueueItem(position) : null;
    }
}
