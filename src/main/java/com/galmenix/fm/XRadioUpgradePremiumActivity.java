/*
 * Draws the member level and one button per configured product id from the state BillingManager
 * holds, and redraws it whenever BillingManager reports a result. showProducts runs once on
 * create, before the store connection is up. Buttons whose product details are not yet known stay
 * disabled until a reported result redraws the list. A purchase update makes BillingManager read
 * the owned purchases again, and any change in level shows up on the next redraw. Back and up both
 * reopen the main screen, because that screen finished when it opened this one. The billing
 * connection ends when the screen is destroyed.
 */
package com.galmenix.fm;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.galmenix.fm.dataMng.BillingManager;

/**
 * Lists the premium products of R.array.array_product_ids from Google Play and buys one. The
 * member level changes only through BillingManager, from the purchases Google Play reports.
 */
public class XRadioUpgradePremiumActivity extends AppCompatActivity {

    private BillingManager billingManager;
    private TextView tvMember;
    private LinearLayout layoutProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_premium);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.premium_title);

        tvMember = findViewById(R.id.tv_member);
        layoutProducts = findViewById(R.id.layout_products);

        // After a purchase the owned purchases are read again, which sets the member level.
        billingManager = new BillingManager(this, (result, purchases) -> billingManager.onBillingReady());
        // Views are touched only on the UI thread, whatever thread BillingManager reports from.
        // Each report redraws the whole list, and a failure also shows the store-unavailable
        // toast.
        billingManager.setResultListener((success, errorCode) -> runOnUiThread(() -> {
            showProducts();
            if (!success) {
                Toast.makeText(this, R.string.premium_info_store_unavailable, Toast.LENGTH_SHORT).show();
            }
        }));

        // First draw before connecting, so the member level shows at once.
        showProducts();
        // When the store can't be reached the toast shows and the screen keeps what the first draw
        // made.
        if (!billingManager.connectIfAvailable()) {
            Toast.makeText(this, R.string.premium_info_store_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The member level, then a button per product, named after the member level it buys (paired
     * by position). The first four are subscriptions, the rest one-time products, as
     * BillingManager queries them. A product the store has not listed, or one already bought,
     * cannot be bought.
     */
    private void showProducts() {
        String[] members = getResources().getStringArray(R.array.array_members);
        int memberIndex = BillingManager.findMemberLevelIndex(this);
        // findMemberLevelIndex gives -1 for a free user, so only a non-negative index is used to
        // look up members.
        if (memberIndex >= 0) {
            tvMember.setText(String.format(getString(R.string.format_info_member), members[memberIndex]));
        } else {
            tvMember.setText(R.string.premium_info_free_member);
        }

        // Each redraw starts empty; without this every report would add a second set of buttons.
        layoutProducts.removeAllViews();
        String[] productIds = getResources().getStringArray(R.array.array_product_ids);
        for (int i = 0; i < productIds.length; i++) {
            // Position decides the product type. For example, with six ids, 0 to 3 are looked up
            // as subscriptions and 4 and 5 as one-time products.
            boolean isInApp = i >= 4;
            SkuDetails details = isInApp ? billingManager.getInAppSkuDetails(productIds[i])
                    : billingManager.getSubsSkuDetails(productIds[i]);

            Button button = new Button(this);
            // Falls back to the product id when array_members has fewer names than there are
            // products.
            button.setText(i < members.length ? members[i] : productIds[i]);
            // Enabled only when the store has returned details for the product and no purchase of
            // it counts as bought.
            button.setEnabled(details != null && !billingManager.isPurchased(billingManager.findPurchase(productIds[i], isInApp)));
            // Each button keeps the details it was drawn with. A disabled button never fires, so a
            // null details value is never launched.
            button.setOnClickListener(v -> billingManager.launchBillingFlow(details));
            layoutProducts.addView(button);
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
        // Replaces the default back behaviour: goToMain starts the main screen and finishes this
        // one.
        XRadioSplashActivity.goToMain(this);
    }

    @Override
    protected void onDestroy() {
        // Ends the store connection before the activity is torn down.
        billingManager.endConnection();
        super.onDestroy();
    }
}
