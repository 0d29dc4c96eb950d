/*
 * Robolectric tests for the search screen's filter dialog: picking a category, a city and a price
 * range narrows the product list and shows one chip per filter, and closing a chip queries again
 * without that filter. The chosen filters live in static fields of SearchFragment, so tearDown
 * resets them after each test. The helpers open the dialog only once both dropdowns have adapters,
 * and tap dropdown entries through Robolectric's popup shadow. settle waits a fixed second when
 * late answers must be allowed to arrive before asserting. Other tests check that only the newest
 * query's answer shows and that destroying the activity before the dropdowns load keeps the app
 * running.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.SearchFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();
    /**
     * Shared with the helpers: openSearch and openFilter read activity, and openSearch stores the
     * product list in list.
     */
    MainActivity activity;
    RecyclerView list;

    @After
    public void tearDown() {
        // the chosen filters are static: a fresh app process starts without them
        SearchFragment.CategoryID = SearchFragment.ZoneID = null;
        SearchFragment.min = SearchFragment.max = "";
    }

    @Test
    public void filtersNarrowTheProductsAndClosingTheirChipsDropsThem() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        // The fragment's list exists only after the navigation change runs, so it is polled for
        // before being read.
        waitUntil(() -> activity.findViewById(R.id.product_list) != null);
        list = activity.findViewById(R.id.product_list);
        Dialog dialog = openFilter();

        // 2 (mobiles and tablets) has children: the dropdown is refilled with 21 and 22
        AutoCompleteTextView category = dialog.findViewById(R.id.categoriesList);
        // Picking a parent does not narrow the list yet; the test waits for the dropdown to refill
        // to two entries, because tapping sooner would hit the old adapter.
        pick(category, 1);
        waitUntil(() -> category.getAdapter().getCount() == 2);
        // Position 0 of the refilled adapter is the leaf, and picking it applies the category
        // filter and shows its chip.
        pick(category, 0);
        // leaf 21 holds products 2 (zone 1583) and 7 (zone 1584)
        Chip categoryChip = activity.findViewById(R.id.categoryChip);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertChip(categoryChip, "مۆبایل");

        // zone 1584 (the second city) keeps product 7, priced 520000
        pick(dialog.findViewById(R.id.citiesList), 1);
        // Going from 2 rows to 1 shows that the city filter combines with the category instead of
        // replacing it.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertChip(activity.findViewById(R.id.cityChip), "سلێمانی");

        // one bound only: no price query and no chip
        Chip priceChip = activity.findViewById(R.id.priceChip);
        ((EditText) dialog.findViewById(R.id.maxPrice)).setText("500000");
        // With only a maximum set, okay applies no price filter, so the chip stays GONE and the
        // count stays 1 without any wait.
        dialog.findViewById(R.id.okayBtn).performClick();
        assertEquals(View.GONE, priceChip.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());

        // A fresh dialog comes from openFilter, which again waits for both dropdown adapters.
        dialog = openFilter();
        ((EditText) dialog.findViewById(R.id.minPrice)).setText("100000");
        ((EditText) dialog.findViewById(R.id.maxPrice)).setText("500000");
        dialog.findViewById(R.id.okayBtn).performClick();
        // The empty answer is awaited through the things view: the range 100000 to 500000 excludes
        // product 7 at 520000, which leaves 0 rows.
        waitUntil(() -> activity.findViewById(R.id.things).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // The chip text is the two bounds joined by a spaced dash, minimum first.
        assertChip(priceChip, "100000 - 500000");

        // each closed chip re-queries without its filter
        close(priceChip);
        // Closing the price chip brings back the 1 row of category plus city, and closing the city
        // chip then brings back the category's 2 rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        close(activity.findViewById(R.id.cityChip));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // No wait follows the last close: the list is expected to be empty and the app bar hidden
        // straight away.
        close(categoryChip);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.appBar).getVisibility());
    }

    @Test
    public void onlyTheNewestQueryShowsAndBlankPricesKeepTheChipsRange() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSearch();
        Dialog dialog = openFilter();
        // a city, then a price range before the city's answer: only the range's answer shows (7, 8)
        pick(dialog.findViewById(R.id.citiesList), 1);
        ((EditText) dialog.findViewById(R.id.minPrice)).setText("100000");
        ((EditText) dialog.findViewById(R.id.maxPrice)).setText("600000");
        // The city's answer may still be pending when the range query goes out, and settle gives
        // both a second, so a late city answer that replaced the list would show in the count.
        dialog.findViewById(R.id.okayBtn).performClick();
        settle();
        // Two rows means the range query's answer is the one on screen.
        assertEquals(2, list.getAdapter().getItemCount());

        // blank price fields keep the chip's range: without the city, products 4, 6, 7 and 8
        openFilter().findViewById(R.id.okayBtn).performClick();
        // Blank fields left the chip's range in force, so closing the city chip queries again with
        // that range, and 4 rows rather than the full list confirm it.
        close(activity.findViewById(R.id.cityChip));
        settle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheDropdownsArriveKeepsTheAppRunning() {
        // The controller is kept so the activity can be destroyed on demand.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        openSearch();
        // The filter click starts the dropdown requests, and the activity is destroyed before they
        // answer.
        activity.findViewById(R.id.action_filter).performClick();
        app.pause().stop().destroy();
        // The late answers arrive after destroy; the test passes as long as nothing throws.
        settle();
    }

    private void openSearch() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        waitUntil(() -> activity.findViewById(R.id.product_list) != null);
        list = activity.findViewById(R.id.product_list);
    }

    /** Lets every answer still on its way arrive. */
    static void settle() {
        // The deadline is fixed before polling, so the condition turns true once a second of
        // wall-clock time has passed.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private Dialog openFilter() {
        activity.findViewById(R.id.action_filter).performClick();
        // getLatestDialog gives the dialog the click just opened, and isShowing fails fast if none
        // appeared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AutoCompleteTextView category = dialog.findViewById(R.id.categoriesList);
        AutoCompleteTextView city = dialog.findViewById(R.id.citiesList);
        // Both dropdowns are filled from the server; pick would tap an empty list if it ran before
        // their adapters exist.
        waitUntil(() -> category.getAdapter() != null && city.getAdapter() != null);
        return dialog;
    }

    /** Taps an entry of the field's dropdown. */
    private static void pick(AutoCompleteTextView field, int position) {
        field.showDropDown();
        // Idling the main looper lets the popup show before its entry is clicked; performItemClick
        // returns false when no click happens, which fails the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position));
    }

    private static void assertChip(Chip chip, String text) {
        assertEquals(View.VISIBLE, chip.getVisibility());
        assertEquals(text, chip.getText().toString());
    }

    private static void close(Chip chip) {
        // Asserting GONE right after the close icon click means the chip hides at once, before any
        // new query answers.
        chip.performCloseIconClick();
        assertEquals(View.GONE, chip.getVisibility());
    }
}
