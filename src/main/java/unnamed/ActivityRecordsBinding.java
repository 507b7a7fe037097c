/*
 * Looks up the records screen's views once, right after inflation, and keeps them in final fields
 * so the activity can read them without further findViewById calls. The player's views are
 * searched only under the view with id record_player, not across the whole screen. getRoot hands
 * the inflated tree to the caller to attach.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.galmenix.fm.R;

/**
 * View binding of activity_records.xml (XRadioRecordsActivity); the list of recordings is the
 * RecordsDialogFragment embedded in the layout.
 */
public final class ActivityRecordsBinding implements ViewBinding {
    private final View root;
    public final Toolbar toolbar;
    public final RecordPlayer recordPlayer;

    /**
     * Binding of record_player.xml, the player of the chosen recording.
     */
    public static final class RecordPlayer {
        public final View playerContainer;
        public final ImageView btnRecordPlay;
        public final ImageView btnRecordShare;
        public final TextView tvFileName;

        private RecordPlayer(View root) {
            playerContainer = root.findViewById(R.id.player_container);
            btnRecordPlay = root.findViewById(R.id.btn_record_play);
            btnRecordShare = root.findViewById(R.id.btn_record_share);
            tvFileName = root.findViewById(R.id.tv_file_name);
        }
    }

    private ActivityRecordsBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        // The layout must contain a view with id record_player; otherwise the lookup yields null
        // and the RecordPlayer constructor throws on it.
        recordPlayer = new RecordPlayer(root.findViewById(R.id.record_player));
    }

    public static ActivityRecordsBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller places the root itself.
        return new ActivityRecordsBinding(inflater.inflate(R.layout.activity_records, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
