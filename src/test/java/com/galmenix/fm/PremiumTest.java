/*
 * Goes from the main screen through the drawer's remove-ads item to the upgrade screen and back,
 * checking membership before and after a test purchase is added to BillingClient. With no purchase
 * the user stays free and keeps ads; after one, the member name, the hidden item and the missing
 * ad provider show premium. tearDown clears the test purchases and releases DataManager, so the
 * premium state does not carry over.
 */
package com.galmenix.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galmenix.fm.dataMng.DataManager;
import com.galmenix.fm.dataMng.MembershipManager;
import com.galmenix.fm.testing.AppLauncher;
import com.galmenix.fm.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "remove ads" drawer item, the upgrade screen and the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Product ids and member names are used by the same index, so products[1] is matched with
     * members[1].
     */
    private final String[] products = context.getResources().getStringArray(R.array.array_product_ids);
    private final String[] members = context.getResources().getStringArray(R.array.array_members);

    @After
    public void tearDown() {
        BillingClient.clearTestPurchases();
        DataManager.getInstance(context).release();
    }

    private Activity upgrade(Activity main) {
        Screens.drawer(main, R.id.action_remove_ads);
        // next returns the activity that the drawer item started.
        return Screens.next(main);
    }

    @Test
    public void onlyAPurchaseInTheStoreMakesTheUserPremium() {
        XRadioFragmentActivity<?> main = (XRadioFragmentActivity<?>) AppLauncher.launch().get();
        // A free user has an ad provider set.
        assertNotNull(main.adProvider);
        Activity upgrade = upgrade(main);
        ViewGroup buttons = upgrade.findViewById(R.id.layout_products);
        assertEquals(products.length, buttons.getChildCount());
        assertTrue(buttons.getChildAt(0).isEnabled());
        buttons.getChildAt(0).performClick(); // the store cancels the purchase
        assertFalse(MembershipManager.isPremium(context));
        assertEquals(context.getString(R.string.premium_info_free_member), ((TextView) upgrade.findViewById(R.id.tv_member)).getText().toString());

        // Adds a subscription for the second product; only screens opened afterwards see it.
        BillingClient.addTestPurchase("subs", products[1]);
        upgrade.onBackPressed();
        // Back returns to the main screen, and opening the upgrade screen again reads the new
        // purchase.
        upgrade = upgrade(Screens.next(upgrade));
        String title = context.getString(R.string.format_info_member, members[1]);
        assertEquals(title, ((TextView) upgrade.findViewById(R.id.tv_member)).getText().toString());
        upgrade.onBackPressed();
        main = (XRadioFragmentActivity<?>) Screens.next(upgrade);

        assertTrue(MembershipManager.isPremium(context));
        assertEquals(title, Screens.header(main, R.id.tv_info_member));
        // Premium hides the remove-ads item and leaves no ad provider.
        assertFalse(Screens.drawer(main).findItem(R.id.action_remove_ads).isVisible());
        assertNull(main.adProvider);
    }
}
