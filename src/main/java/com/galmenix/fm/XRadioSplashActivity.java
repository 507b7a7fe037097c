/*
 * Shows the splash layout while the configuration loads on a shared background executor, then
 * opens one of two main screens on the UI thread and finishes itself. Which screen opens is
 * decided by createMainIntent from the loaded configuration, so loadConfig must finish before that
 * intent is built. goToMain lets other screens rebuild the same intent when they return to the
 * main screen.
 */
package com.galmenix.fm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galmenix.fm.dataMng.DataManager;

import unnamed.ThreadPools;

/**
 * The launcher: shows the app name while the configuration loads, then opens the main screen of
 * the configured mode and finishes.
 */
public class XRadioSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Context appContext = getApplicationContext();
        ThreadPools.getInstance().getExecutor().execute(() -> {
            DataManager.getInstance(appContext).loadConfig(appContext);
            // startMain is queued only after loadConfig has returned, so isSingleAppMode in
            // createMainIntent reads the loaded configuration and not an empty one.
            runOnUiThread(this::startMain);
        });
    }

    /**
     * The alarm's "Radio" flag goes on to the main screen, which then plays the stored station.
     */
    private void startMain() {
        // The splash may have been closed while the configuration loaded; without this check a
        // closed splash would still open the main screen.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = createMainIntent(this);
        // A launch without the flag passes false.
        intent.putExtra("Radio", getIntent().getBooleanExtra("Radio", false));
        startActivity(intent);
        finish();
    }

    /**
     * The single-radio main screen when ui.json says so, else the multi-radio one.
     */
    public static Intent createMainIntent(Context context) {
        boolean single = DataManager.getInstance(context.getApplicationContext()).isSingleAppMode();
        return new Intent(context, single ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class);
    }

    /**
     * Back from a screen that the main screen finished on opening (sign-in, profile, upgrade).
     */
    public static void goToMain(Activity activity) {
        activity.startActivity(createMainIntent(activity));
        activity.finish();
    }
}
