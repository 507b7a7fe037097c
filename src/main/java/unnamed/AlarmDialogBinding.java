/*
 * Looks up the alarm dialog's text view and its time, date, info and set buttons once after
 * inflation and keeps them in final fields; getRoot returns the tree for the dialog to display.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmenix.fm.R;

/**
 * View binding of alarm_dialog.xml (AlarmDialogFragment).
 */
public final class AlarmDialogBinding {
    private final View root;
    public final TextView alarmText;
    public final Button timeButton;
    public final Button dateButton;
    public final Button infoButton;
    public final Button setAlarmButton;

    private AlarmDialogBinding(View root) {
        this.root = root;
        alarmText = root.findViewById(R.id.alarm_text);
        timeButton = root.findViewById(R.id.time_button);
        dateButton = root.findViewById(R.id.date_button);
        infoButton = root.findViewById(R.id.info_button);
        setAlarmButton = root.findViewById(R.id.set_alarm_button);
    }

    public static AlarmDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; parent is used only to resolve the root's layout parameters.
        View root = inflater.inflate(R.layout.alarm_dialog, parent, false);
        return new AlarmDialogBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
