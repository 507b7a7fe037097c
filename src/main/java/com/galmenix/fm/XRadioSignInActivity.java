/*
 * Signs the user in with a typed e-mail and password or with a Google account picked through the
 * Google sign-in intent. Both paths end in signIn, which sends the credentials and API key as text
 * parts on an I/O thread. A successful reply with at least one user stores that user as the login
 * and reopens the main screen. Any other reply shows a message chosen by getErrorMessage. The
 * static helpers are shared with XRadioProfileActivity, which uses the same client options and
 * error mapping.
 */
package com.galmenix.fm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galmenix.fm.dataMng.DataLoader;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.model.UserModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.PagedResult;
import unnamed.PreferenceHelper;

import static com.galmenix.fm.dataMng.FavoriteApi.textPart;

/**
 * Signs in to the station's account (api.php?method=signIn) with e-mail and password or with a
 * Google account, stores the login and goes back to the main screen.
 */
public class XRadioSignInActivity extends AppCompatActivity {

    /**
     * The request code that onActivityResult matches to pick out the Google sign-in result.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 1001;

    private EditText edEmail;
    private EditText edPassword;
    /**
     * An optional display name sent with e-mail sign-in; if left blank it is sent as empty text.
     */
    private EditText edName;
    private View progressBar;
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.signin_title);

        edEmail = findViewById(R.id.ed_email);
        edPassword = findViewById(R.id.ed_password);
        edName = findViewById(R.id.ed_name);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.btn_sign_in).setOnClickListener(v -> signInWithEmail());
        // The picked account comes back in onActivityResult under REQUEST_GOOGLE_SIGN_IN.
        findViewById(R.id.btn_google_sign_in).setOnClickListener(v ->
                startActivityForResult(getGoogleClient(this).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN));
    }

    /**
     * The Google account client: the e-mail is asked besides the default profile.
     */
    public static GoogleSignInClient getGoogleClient(Activity activity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // New options are built on every call, so the profile screen's sign-out uses a client
        // configured the same way.
        return GoogleSignIn.getClient(activity, options);
    }

    /**
     * The message for a failed account request, as XRadioFragmentActivity.handleError maps it.
     */
    public static int getErrorMessage(int code) {
        // Returns a string resource id. Codes 407, 409 and 209 have their own messages, and any
        // other code falls through to the invalid-parameter message.
        if (code == 407) {
            return R.string.info_banned_account;
        } else if (code == 409) {
            return R.string.info_invalid_account;
        } else if (code == 209) {
            return R.string.info_wrong_user_pass;
        }
        return R.string.info_invalid_param;
    }

    private void signInWithEmail() {
        String email = edEmail.getText().toString().trim();
        // The e-mail is trimmed but the password is not, so spaces in the password are kept.
        String password = edPassword.getText().toString();
        // Both fields must be non-empty before any request is sent.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.signin_info_enter_email_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // E-mail sign-in has no avatar, so an empty string is sent.
        signIn(email, password, edName.getText().toString().trim(), "", "email");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != REQUEST_GOOGLE_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException when the user cancels or Google sign-in fails. A toast
            // then reports it and nothing is sent.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            Uri photo = account.getPhotoUrl();
            // A Google sign-in sends an empty password, and a missing photo is sent as an empty
            // avatar.
            signIn(account.getEmail(), "", account.getDisplayName(), photo != null ? photo.toString() : "", "google");
        } catch (ApiException e) {
            Toast.makeText(this, R.string.signin_info_google_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * sign tells the server which way the user signed in: "email" or "google".
     */
    private void signIn(String email, String password, String name, String avatar, String sign) {
        DataManager dataManager = DataManager.getInstance(getApplicationContext());
        progressBar.setVisibility(View.VISIBLE);
        // The request runs on an I/O thread and its result comes back on the main thread, where
        // the views are updated.
        request = DataLoader.createApiService(dataManager.getUrlEndPoint())
                .signIn(textPart(dataManager.getApiKey()), textPart(email), textPart(password),
                        textPart(avatar), textPart(name), textPart(sign))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSignInResult, e -> {
                    // Transport or parsing errors show a generic server error, and no login is
                    // stored.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.info_server_error, Toast.LENGTH_SHORT).show();
                });
    }

    private void onSignInResult(PagedResult<UserModel> result) {
        progressBar.setVisibility(View.GONE);
        // A success flag without any user is treated as a failure and shows the message for the
        // returned code.
        if (result.isSuccess() && result.getItems() != null && !result.getItems().isEmpty()) {
            // Only the first returned user is stored as the login.
            PreferenceHelper.saveLogin(this, result.getItems().get(0));
            XRadioSplashActivity.goToMain(this);
        } else {
            Toast.makeText(this, getErrorMessage(result.getCode()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The main screen finished when it opened this one, so back opens it again.
     */
    @Override
    public void onBackPressed() {
        // Up calls this too, so both reopen the main screen instead of ending the activity stack.
        XRadioSplashActivity.goToMain(this);
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            // Disposing stops the callbacks, which would otherwise update this activity's views
            // after it is gone.
            request.dispose();
        }
        super.onDestroy();
    }
}
