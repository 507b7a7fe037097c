/*
 * Robolectric tests of the account flows, reached from the drawer's profile entry. Each test
 * launches the main screen with AppLauncher, follows the screens it starts with Screens.next, then
 * checks PreferenceHelper's login flag and the drawer header. tearDown releases the DataManager
 * singleton so loaded data doesn't carry into the next test. The last test ties RadioAdapter's
 * favourite star to the server's account check.
 */
package com.galmenix.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.fragment.FragmentTopChart;
import com.galmenix.fm.model.UserModel;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.PlaybackTestHelper;
import com.galmenix.fm.testing.Screens;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceHelper;

/**
 * Sign-in (e-mail and Google), the profile and auth errors, from the drawer, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DataManager.getInstance(context).release();
    }

    @Test
    public void signInFromTheDrawerShowsTheUserInTheHeader() {
        Activity main = AppLauncher.launch().get();
        Screens.drawer(main, R.id.action_profile);
        Activity signIn = Screens.next(main);

        // The failure toast comes only after the server replies, so idleUntil keeps running the
        // looper until it matches instead of asserting at once.
        Screens.signIn(signIn, "ann@example.com", "wrong", "");
        String reason = context.getString(R.string.info_wrong_user_pass);
        assertTrue(PlaybackTestHelper.idleUntil(() -> reason.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(PreferenceHelper.isLoggedIn(context));

        // A nanoTime-based address differs on every run, so each run signs in with an address not
        // used before.
        Screens.signIn(signIn, "j49" + System.nanoTime() + "@example.com", "pw", "Joan");
        main = Screens.next(signIn);
        assertTrue(PreferenceHelper.isLoggedIn(context));
        assertEquals("Joan", Screens.header(main, R.id.tv_user_name));
    }

    @Test
    public void aGoogleAccountSignsIn() throws Exception {
        Activity main = AppLauncher.launch().get();
        Screens.drawer(main, R.id.action_profile);
        Activity signIn = Screens.next(main);
        signIn.findViewById(R.id.btn_google_sign_in).performClick();

        // The host's part: the account that Google's account picker returns (Play services isn't here)
        String email = "g" + System.nanoTime() + "@example.com";
        // The account is built from JSON with the address also as its identifier. It is then
        // returned as RESULT_OK to whatever activity the button started, under the
        // googleSignInAccount extra.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"" + email + "\",\"displayName\":\"Gina\","
                + "\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"" + email + "\",\"grantedScopes\":[]}");
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        main = Screens.next(signIn);
        assertTrue(PreferenceHelper.isLoggedIn(context));
        assertEquals("Gina", Screens.header(main, R.id.tv_user_name));
    }

    @Test
    public void theProfileDeletesTheAccount() {
        // Signs in before launch, so the profile entry opens the profile screen.
        Screens.signIn(context);
        Activity main = AppLauncher.launch().get();
        Screens.drawer(main, R.id.action_profile);
        Activity profile = Screens.next(main);
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());

        profile.findViewById(R.id.btn_delete_account).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main = Screens.next(profile);
        assertEquals(context.getString(R.string.profile_info_account_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.isLoggedIn(context));
        assertEquals(context.getString(R.string.app_name), Screens.header(main, R.id.tv_user_name));
    }

    @Test
    public void anAccountTheServerRefusesIsSignedOut() {
        // A saved login with an id and token the server refuses; nothing checks it until a request
        // needs the account.
        PreferenceHelper.saveLogin(context, new Gson().fromJson("{\"id\":999999,\"token\":\"stale\"}", UserModel.class));
        Activity main = AppLauncher.launch().get();
        // Starring the first top-chart station is such a request. The refusal must open sign-in,
        // clear the login and show a toast.
        Screens.row(main, FragmentTopChart.class, 0).findViewById(R.id.btn_item_favorite).performClick();

        assertTrue(Screens.next(main) instanceof XRadioSignInActivity);
        assertFalse(PreferenceHelper.isLoggedIn(context));
        assertEquals(context.getString(R.string.info_invalid_account), ShadowToast.getTextOfLatestToast());
    }
}
