/*
 * Shows the stored user's name and avatar and offers sign-out and account deletion. Sign-out ends
 * the Google session when there is one, clears the stored login and reopens the main screen
 * through XRadioSplashActivity.goToMain. Deletion first asks for confirmation. It then sends the
 * API key, user id, token and sign-in kind on an I/O thread and handles the reply on the main
 * thread. The one pending request is disposed in onDestroy.
 */
package com.galmenix.fm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.dataMng.DataManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.PreferenceHelper;

import static com.galmenix.fm.dataMng.FavoriteApi.textPart;

/**
 * The signed-in account: name and avatar, sign out, and deleting the account
 * (api.php?method=deleteAccount) after a confirmation.
 */
public class XRadioProfileActivity extends AppCompatActivity {

    private View progressBar;
    /**
     * Holds only the latest request; onDestroy disposes it.
     */
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.profile_title);

        progressBar = findViewById(R.id.progress_bar);
        TextView tvName = findViewById(R.id.tv_name);
        tvName.setText(PreferenceHelper.getUserName(this, true));

        // Without an avatar the layout's placeholder stays.
        String avatar = PreferenceHelper.getAvatarUrl(this);
        if (!TextUtils.isEmpty(avatar)) {
            ImageView imgAvatar = findViewById(R.id.img_avatar);
            Glide.with(this).load(avatar).circleCrop().into(imgAvatar);
        }

        findViewById(R.id.btn_sign_out).setOnClickListener(v -> signOut());
        findViewById(R.id.btn_delete_account).setOnClickListener(v -> confirmDeleteAccount());
    }

    /**
     * A Google account, when the user signed in with one, is signed out as well.
     */
    private void signOut() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            // The Google sign-out is started but not awaited; the local login is cleared straight
            // after.
            XRadioSignInActivity.getGoogleClient(this).signOut();
        }
        PreferenceHelper.clearLogin(this);
        XRadioSplashActivity.goToMain(this);
    }

    private void confirmDeleteAccount() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.profile_action_delete_account)
                .setMessage(R.string.profile_info_delete_account)
                .setPositiveButton(R.string.profile_action_delete_account, (dialog, which) -> deleteAccount())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * On success, and when the server no longer knows the account (407/409), the user is signed out.
     */
    private void deleteAccount() {
        DataManager dataManager = DataManager.getInstance(getApplicationContext());
        // Tells the server which kind of account to delete: "google" when a Google account is
        // signed in on this device, otherwise "email".
        String sign = GoogleSignIn.getLastSignedInAccount(this) != null ? "google" : "email";
        progressBar.setVisibility(View.VISIBLE);
        request = DataLoader.createApiService(dataManager.getUrlEndPoint())
                .deleteAccount(textPart(dataManager.getApiKey()), textPart(String.valueOf(PreferenceHelper.getUserId(this))),
                        textPart(PreferenceHelper.getToken(this)), textPart(sign))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    progressBar.setVisibility(View.GONE);
                    int code = result.getCode();
                    // Failures use the same code-to-message mapping as sign-in; for example, 407
                    // shows the banned-account message.
                    Toast.makeText(this, result.isSuccess() ? R.string.profile_info_account_deleted
                            : XRadioSignInActivity.getErrorMessage(code), Toast.LENGTH_SHORT).show();
                    // Codes 407 and 409 also sign the user out, because the stored login no longer
                    // works. Any other failure code keeps the user signed in.
                    if (result.isSuccess() || code == 407 || code == 409) {
                        signOut();
                    }
                }, e -> {
                    // A network or parsing failure only hides the progress; the account and the
                    // login stay as they were.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.info_server_error, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, so both reopen the main screen.
        onBackPressed();
        return true;
    }

    /**
     * The main screen finished when it opened this one, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        XRadioSplashActivity.goToMain(this);
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            // Disposing stops the result callbacks, which would otherwise touch this activity's
            // views and show toasts.
            request.dispose();
        }
        super.onDestroy();
    }
}
