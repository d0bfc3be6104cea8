/*
 * Covers in-app billing and ads on MainActivity. An ad_remove item marked as owned with a plain
 * payload neither removes ads nor unlocks night mode, and BillingHelper refuses that purchase as
 * well as unknown request codes. Banner and interstitial unit ids and the test-device lists are
 * checked through the Ads log tag.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.vending.billing.InAppBillingService;
import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.helpers.ThemeManager;
import com.obvaren.gsa.helpers.billing.BillingHelper;
import com.obvaren.gsa.helpers.billing.BillingInventory;
import com.obvaren.locale.FirstRunPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndAdsTest {

    /**
     * The banner is expected as the first child of the ad container, read as a TextView whose text
     * and visibility the tests check.
     */
    private static TextView banner(MainActivity activity) {
        return (TextView) ((LinearLayout) activity.findViewById(R.id.ad_container)).getChildAt(0);
    }

    @Test
    public void unsignedOwnedItemDoesNotCountAndPurchasesEndUnpaid() {
        InAppBillingService.markOwned("ad_remove", "payload");
        FirstRunPrefs.setFirstRun(AppRunner.context(), false);
        // Night mode is requested before start, but because ad_remove does not count as owned, the
        // mode read back is day mode.
        ThemeManager.INSTANCE.setMode(AppRunner.context(), ThemeManager.DisplayMode.NightMode.INSTANCE);
        ActivityController<MainActivity> controller = AppRunner.start();
        MainActivity activity = controller.get();

        // Not owned: day mode is forced, the ads and the menu item stay.
        assertEquals(ThemeManager.DisplayMode.DayMode.INSTANCE, ThemeManager.INSTANCE.getMode(activity));
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertTrue(((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.remove_ads_action).isVisible());

        // The dark-mode item reports that it was not handled. The remove-ads item ends in the
        // logged purchase error while the banner and day mode stay unchanged.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.darkmode)));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.remove_ads_action));
        assertTrue(MainScreenTest.logged("MainActivity", "Error purchasing: Unable to buy item (response 7)"));
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertEquals(ThemeManager.DisplayMode.DayMode.INSTANCE, ThemeManager.INSTANCE.getMode(activity));
    }

    @Test
    public void billingHelperRefusesUnsignedPurchasesAndOtherRequestCodes() {
        InAppBillingService.markOwned("ad_remove", "payload");
        Activity activity = AppRunner.launch().get();
        BillingHelper helper = new BillingHelper(activity, "");
        // The setup callback asserts success. The inventory is collected through a one-element
        // array because a lambda can only capture effectively final locals, and AppRunner.run(300)
        // is called before it is read.
        helper.startSetup(result -> assertTrue(result.isSuccess()));
        BillingInventory[] inventory = new BillingInventory[1];
        helper.queryInventoryAsync((result, found) -> inventory[0] = found);
        AppRunner.run(300);
        assertFalse(inventory[0].hasPurchase("ad_remove"));

        boolean[] finished = new boolean[1];
        // Launching a purchase of other reports a failure before launchPurchaseFlow returns, since
        // finished is checked right after the call.
        helper.launchPurchaseFlow(activity, "other", 10001, (result, info) -> finished[0] = result.isFailure(), "p");
        assertTrue(finished[0]);
        // Neither the request code used above nor 1333, the settings request code, is handled as a
        // billing result.
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
        assertFalse(helper.handleActivityResult(1333, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void bannerAndInterstitialTakeRemoteUnitIds() {
        MainActivity activity = AppRunner.launch().get();
        assertEquals("Ad", banner(activity).getText().toString());
        // Remote unit ids are checked only through the Ads log lines, which here show an empty
        // test-device list.
        assertTrue(MainScreenTest.logged("Ads", "Banner banner-remote loaded for AdRequest test devices []"));
        assertTrue(MainScreenTest.logged("Ads", "Interstitial interstitial-remote loaded"));
    }

    @Test
    public void testLabDevicesGetTestAdsAndAHiddenBanner() {
        // Both settings are written and the application's onCreate is run again before the launch.
        // The expected log then lists a fixed id followed by the id DeviceUtils derives for this
        // device.
        Settings.System.putString(AppRunner.context().getContentResolver(), "firebase.test.lab", "true");
        Settings.Secure.putString(AppRunner.context().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        AppRunner.context().onCreate();
        MainActivity activity = AppRunner.launch().get();
        assertEquals(View.GONE, banner(activity).getVisibility());
        assertTrue(MainScreenTest.logged("Ads", "test devices [B3EEABB8EE11C2BE770B684D95219ECB, "
                + com.obvaren.gsa.util.DeviceUtils.getCurrentDeviceId(activity) + "]"));
    }
}
