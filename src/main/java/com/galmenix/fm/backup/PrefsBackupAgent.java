/*
 * Backs up the prefs_favorites shared preferences file under the key bcp_prefs_favorites with
 * Android backup; notifyDataChanged asks BackupManager to schedule a backup after those
 * preferences change.
 */
package com.galmenix.fm.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

public class PrefsBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        addHelper("bcp_prefs_favorites",
                new SharedPreferencesBackupHelper(this, "prefs_favorites"));
    }

    public static void notifyDataChanged(Context context) {
        new BackupManager(context).dataChanged();
    }
}
