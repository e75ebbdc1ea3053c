/*
 * Covers the support screen reached from the dashboard and its purchase flow, backed by
 * BillingHelper's static owned set. openSupport starts the app, taps the tile and takes the
 * activity that AppTestSupport.follow returns. Tests then check the buttons, how owned items are
 * used up on each opening, and the redirect when no schedule exists. Because owned is static and
 * shared between tests, clearOwned empties it after each one.
 */
package de.ralravia.c31c3.support.billing;

import static de.ralravia.c31c3.AppTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import de.ralravia.c31c3.AppTestSupport;
import de.ralravia.c31c3.LuncherActivity;
import de.ralravia.c31c3.MainActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.support.SupportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Set;

/** Support: the dashboard's donation screen and its purchase flow against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @After
    public void clearOwned() {
        BillingHelper.owned.clear();
    }

    private static Activity openSupport() throws Exception {
        final MainActivity main = AppTestSupport.startApp();
        main.findViewById(R.id.dashboard_menu_support).performClick();
        return AppTestSupport.follow();
    }

    @Test
    public void supportTileOpensScreenAndBuyEndsWithoutPurchase() throws Exception {
        final Activity support = openSupport();
        assertTrue(support instanceof SupportActivity);
        assertTrue(screen(support), screen(support).contains("Hallo App Nutzer,"));
        for (String label : new String[] {"Club-Mate spendieren", "Energy-Drink spendieren"}) {
            final ArrayList<View> buttons = new ArrayList<View>();
            support.getWindow().getDecorView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
            // performClick returns true only when a click listener handled it, so each button must
            // be wired.
            assertTrue(label, buttons.get(0).performClick());
        }
        // With nothing paid, both clicks leave owned empty, keep the screen open and start no
        // activity.
        assertTrue(BillingHelper.owned.isEmpty());
        assertFalse(support.isFinishing());
        assertNull(shadowOf(support.getApplication()).getNextStartedActivity());
    }

    @Test
    public void paidPurchasesAreConsumedOnePerOpening() throws Exception {
        BillingHelper.owned.add("clubmate");
        BillingHelper.owned.add("redbull");
        openSupport();
        // The first opening consumes only clubmate and leaves redbull for the next.
        assertEquals(Set.of("redbull"), BillingHelper.owned);
        // A second, separate opening consumes the remaining item.
        Robolectric.buildActivity(SupportActivity.class).setup();
        assertTrue(BillingHelper.owned.isEmpty());
    }

    @Test
    public void withoutScheduleScreenReturnsToLauncher() {
        // Built directly without AppTestSupport.startApp, so no schedule is stored and the screen
        // sends the user back to the launcher.
        final Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertTrue(support.isFinishing());
        assertEquals(LuncherActivity.class.getName(),
                shadowOf(support.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
