/*
 * Checks the signed-in user's ads screen against a fresh local shop server. A delete asks for
 * confirmation, and only the positive answer removes the ad, both in the list and on the server.
 * Once the list is empty, its button leads to the add screen. A second test saves an ad with an
 * empty dollar price through HomeFragment.post, then opens the ads and home screens, which must
 * finish loading without throwing.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.AddProductsFragment;
import com.lanmerix.bazar.ui.HomeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserAdsTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Before
    public void setUp() throws Exception {
        // JUnit runs the rule's before() ahead of this method, so the server is already up when
        // the seeded user is written. The user is stored before any activity is built, so the
        // screens read it on create.
        TestSupport.signIn();
    }

    @Test
    public void myAdsAreDeletedOnlyAfterYesAndTheEmptyStateLeadsToTheAddScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer item at index 5 is the screen holding userProductsRecycler.
        AdSteps.openDrawerItem(activity, 5);
        RecyclerView list = activity.findViewById(R.id.userProductsRecycler);
        // The adapter is null until the reply has been bound, so null is checked before the count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // the seeded user's products 2 and 4, newest first
        assertEquals("2", AdSteps.ask("getcustomerproduct", TestSupport.USER_ID, "language_id", "1", "zone_id", "1583")
                .getJSONObject(0).getString("product_id"));

        // Answering no must leave both the list and the server at two ads.
        delete(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getItemCount());
        // The count is asked of the server directly, so a delete that only changed the list would
        // fail here.
        assertEquals(2, AdSteps.ask("getcustomerproduct", TestSupport.USER_ID).length());

        // Answering yes deletes the first row, product 2, which leaves only product 4.
        delete(list, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("4", AdSteps.ask("getcustomerproduct", TestSupport.USER_ID).getJSONObject(0).getString("product_id"));

        delete(list, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, AdSteps.ask("getcustomerproduct", TestSupport.USER_ID).length());
        // With no ads left, the "things" empty state is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.things).getVisibility());

        activity.findViewById(R.id.toProductsBtn).performClick();
        // The condition is already true, so this only idles the main looper once, which runs the
        // fragment switch.
        waitUntil(() -> true);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof AddProductsFragment);
        // The add screen must also be checked in the drawer at index 4 and titled with menu_add.
        assertTrue(nav.getMenu().getItem(4).isChecked());
        assertEquals(activity.getString(R.string.menu_add), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void anAdSavedWithoutADollarPriceEndsTheLoadingInsteadOfCrashing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.productRecycler);
        // Home is allowed to finish loading first, so the write below happens after the first
        // load.
        waitUntil(() -> home.getAdapter().getItemCount() > 0);
        // meanwhile ad 4 is saved elsewhere with its dollar price left empty
        boolean[] saved = {false};
        HomeFragment.post(activity, Map.of("updateproduct", "1", "product_id", "4", "price_d", ""), response -> saved[0] = true);
        waitUntil(() -> saved[0]);
        AdSteps.openDrawerItem(activity, 5);
        // progressRelative going GONE shows that loading ended even though the dollar price is
        // empty.
        waitUntil(() -> activity.findViewById(R.id.progressRelative).getVisibility() == View.GONE);
        // home reads the same product
        AdSteps.openDrawerItem(activity, 0);
        // No assertion follows, so the test passes as long as settling the home screen throws
        // nothing.
        FilterTest.settle();
    }

    /** Taps the first row's delete control and answers the question with that button. */
    private void delete(RecyclerView list, int button) {
        // Always deletes row 0, so each call targets the ad currently listed first.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeFav).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing, so a tap that deleted without asking would fail here.
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        // Either button dismisses the dialog. Waiting for that lets any delete request start
        // before the next checks.
        waitUntil(() -> !dialog.isShowing());
    }
}
