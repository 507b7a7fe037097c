/*
 * Lets the user pick a date and time for a radio alarm and schedules it. The date and time pickers
 * read their starting values from one shared Calendar and write the user's choices back to it. The
 * label shows the chosen moment, and scheduleAlarm later reads the same Calendar. On Android M and
 * later, setting the alarm first opens the autostart settings and checks the overlay permission.
 * It may leave for a settings screen and resume in onActivityResult under request code 1254. When
 * AlarmPrefs already holds a radio, the dialog shows that radio and its button cancels the alarm
 * instead of setting one.
 */
package com.galmenix.fm.modules.alarm;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.galmenix.fm.R;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import unnamed.AlarmDialogBinding;
import unnamed.PlaybackManager;

public class AlarmDialogFragment extends DialogFragment {
    /**
     * Null until onViewCreated runs, so the picker listeners and scheduleAlarm are only valid
     * after the view exists; without a pick it holds the moment the view was created.
     */
    Calendar calendar;
    /**
     * Assigned in onCreateView and read afterwards by onViewCreated, the picker callbacks and
     * onActivityResult.
     */
    protected AlarmDialogBinding binding;

    /**
     * Matches OnDateSetListener; month arrives zero-based from DatePicker, the same convention
     * Calendar.MONTH uses, so 0 stores January with no conversion.
     */
    private void setDateFromPicker(DatePicker view, int year, int month, int day) {
        // Keeps the hour and minute already on the calendar (a picked time, or the current one).
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        updateDateText();
        binding.setAlarmButton.setEnabled(true);

    }

    private void showTimePicker(TimePickerDialog.OnTimeSetListener timeSetListener, View timeSetListener1) {
        // Opens on the Calendar's current hour and minute in 24-hour mode, so a second opening
        // starts at the time picked before.
        new TimePickerDialog(getContext(), timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void showDatePicker(DatePickerDialog.OnDateSetListener dateSetListener, View timeSetListener1) {
        // Passes the zero-based Calendar month straight to the dialog, which expects the same
        // convention.
        new DatePickerDialog(getContext(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showInfoDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) Objects.requireNonNull(getActivity()));
        // The empty positive-button listener keeps the default behaviour, so the button only
        // closes the alert.
        builder.setMessage(R.string.alarm_info).setTitle(R.string.title_info).setPositiveButton(R.string.title_yes, (dialog, which) -> {

        }).create().show();
    }

    private void cancelAlarm(AlarmPrefs alarmPrefs, View view) {
        // Removes every entry in the alarm preferences, so hasRadio is false the next time this
        // dialog opens.
        alarmPrefs.clear();
        dismiss();
    }

    public static AlarmDialogFragment newInstance() {
        return new AlarmDialogFragment();
    }

    // Tries the MIUI permission editors first, then the generic app details screen
    private void openPermissionSettings() {
        // Each fallback runs only when the previous startActivity throws. An exception from the
        // last one propagates to the caller, and openAutoStartSettings catches and logs it.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", Objects.requireNonNull(getActivity()).getPackageName());
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", Objects.requireNonNull(getActivity()).getPackageName());
                startActivity(localIntent);
            } catch (Exception e1) {
                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", Objects.requireNonNull(getActivity()).getPackageName(), null));
                startActivity(localIntent);
            }

        }
    }

    private void updateDateText() {
        // Formats the Calendar instant as date plus time in the device's locale. For example,
        // picking 7:30 on a given day shows both parts.
        binding.alarmText.setText(DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    }

    // Opens the vendor-specific autostart settings screen, if the device has one
    private void openAutoStartSettings() {
        try {
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER;
            // The first branch also opens the permission editor right away. The autostart intent
            // is still launched below if it resolves, so two screens may open.
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                openPermissionSettings();
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // An intent whose component is not installed resolves to nothing, so the launch is
            // skipped silently on devices without that screen.
            List<ResolveInfo> list = Objects.requireNonNull(getActivity()).getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            // Failures are only logged, and the caller goes on to the overlay check regardless.
            Log.e("exc", String.valueOf(e));
        }
    }

    private void onFixOverlayClick(View view) {
        // The Snackbar action repeats the whole check, including the autostart step.
        checkOverlayPermission();
    }

    private void onSetAlarmClick(View view) {
        // Before M there is no overlay permission to check, so the alarm is scheduled directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkOverlayPermission();
        else scheduleAlarm();
    }

    private void setTimeFromPicker(TimePicker view, int hourOfDay, int minute) {
        // Keeps the date already on the calendar (a picked date, or today).
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateDateText();
        binding.setAlarmButton.setEnabled(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment machinery adds the returned root view
        // itself.
        binding = AlarmDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Saves the current radio before registering the broadcast, so the stored radio exists when
     * the alarm fires. The time is whatever the Calendar holds.
     */
    public void scheduleAlarm() {
        AlarmPrefs alarmPrefs = new AlarmPrefs(Objects.requireNonNull(getContext()));
        alarmPrefs.saveRadio(PlaybackManager.getInstance().getCurrentRadio());
        new AlarmReceiver().setAlarm(getContext(), calendar.getTimeInMillis());
        dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The current date and time are the starting point for both pickers and the default alarm
        // time.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        AlarmPrefs prefs = new AlarmPrefs(Objects.requireNonNull(getContext()));

        // This listener is replaced below when an alarm is already stored.
        binding.setAlarmButton.setOnClickListener(this::onSetAlarmClick);

        TimePickerDialog.OnTimeSetListener time = this::setTimeFromPicker;
        DatePickerDialog.OnDateSetListener date = this::setDateFromPicker;

        binding.timeButton.setOnClickListener(v -> showTimePicker(time, v));
        binding.dateButton.setOnClickListener(v -> showDatePicker(date, v));
        binding.infoButton.setOnClickListener(this::showInfoDialog);

        // An alarm is already stored: show it and turn the button into "cancel"
        if (prefs.hasRadio()) {
            // hasRadio guarantees the list is non-empty, so index 0 exists; it shows the first
            // stored radio.
            binding.alarmText.setText(prefs.getRadios().get(0).getName());
            binding.alarmText.setTextColor(getResources().getColor(R.color.gnt_green));
            binding.setAlarmButton.setEnabled(true);
            binding.setAlarmButton.setText(R.string.title_cancel);
            // Replacing the listener means a tap cancels the stored alarm instead of scheduling
            // another.
            binding.setAlarmButton.setOnClickListener(v -> cancelAlarm(prefs, v));
        }

    }

    /**
     * The autostart settings open first in every case. Then either the overlay settings screen is
     * requested, with its answer arriving in onActivityResult, or the alarm is scheduled at once.
     */
    public void checkOverlayPermission() {
        openAutoStartSettings();
        if (!Settings.canDrawOverlays(getContext())) {
            Uri myUri = Uri.parse("package:" + Objects.requireNonNull(getActivity()).getPackageName());
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, myUri);
            // Request code 1254 is the value onActivityResult matches to recognise this request.
            startActivityForResult(myIntent, 1254);
        } else {
            scheduleAlarm();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1254) {
                // The permission is checked again on return; if it is still missing, a red
                // Snackbar offers to retry through onFixOverlayClick.
                if (!Settings.canDrawOverlays(getContext())) {
                    Snackbar.make(binding.getRoot(), R.string.msg_alarm_no_rights, Snackbar.LENGTH_LONG).setAction(R.string.fix_it, this::onFixOverlayClick).setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.gnt_red)).show();
                } else {
                    scheduleAlarm();
                }
            }
        }

    }

}
