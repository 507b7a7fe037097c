// Stand-in for Play Core 1.x's AppUpdateManagerFactory (com.google.android.play.core.appupdate): its
// manager stands for an app store that offers no update, so no flow starts and nothing installs.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<AppUpdateInfo>(new AppUpdateInfo(), true) {
                };
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                                    Activity activity, int requestCode) {
                return false;
            }

            /** Fails: no update was downloaded. */
            @Override
            public Task<Void> completeUpdate() {
                // The failed task has no exception, whereas a failed library task carries one.
                return new Task<Void>(null, false) {
                };
            }
        };
    }
}
