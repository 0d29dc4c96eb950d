/*
 * Walks through the settings screen under Robolectric against a fresh local shop server, choosing
 * language, city and currency in the settings dialogs. It checks the values saved to
 * SharedPreferences and their effect on titles, the home lists and the details price. A language
 * choice restarts MainActivity, so choose() rebuilds the activity from the recorded restart
 * intent, and later steps must use the returned instance. The JVM default Locale is saved and put
 * back around each test because switching language changes it.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.openHomeProduct;
import static com.lanmerix.bazar.TestSupport.openDrawerItem;
import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();
    /**
     * Read when JUnit creates the test instance, which it does once per test method, so it holds
     * the locale from before that test ran.
     */
    Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        // Put back so that a language chosen here does not change text or formatting in later
        // tests.
        Locale.setDefault(locale);
    }

    @Test
    public void languageCityAndCurrencyChoicesAreSavedAndUsed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer item at index 6 is the screen that holds the langRelative, locationRelative
        // and priceRelative rows.
        openDrawerItem(main, 6);
        main = choose(main, R.id.langRelative, R.id.arabic);
        assertEquals("en", prefs("Language").getString("lang", ""));
        assertArabicHome(main);
        // reopening the app: the device's language is back, MainActivity applies the stored one
        RuntimeEnvironment.setQualifiers("+ku");
        // A freshly built activity, not the restarted one, checks that the stored language is
        // applied on create.
        assertArabicHome(Robolectric.buildActivity(MainActivity.class).setup().get());

        // main is now the activity built from the Arabic restart, so the drawer is opened on that
        // instance.
        openDrawerItem(main, 6);
        main.findViewById(R.id.locationRelative).performClick();
        AutoCompleteTextView zones = ShadowDialog.getLatestDialog().findViewById(R.id.zones_list);
        // All 4 zones must have loaded from the server before typing, or the filter would run on
        // an empty adapter.
        waitUntil(() -> zones.getAdapter().getCount() == 4);
        zones.requestFocus();
        zones.setText("سل");
        // Idling lets the adapter's filter finish before the drop-down is shown.
        shadowOf(Looper.getMainLooper()).idle();
        // the drop-down opens with the window focus a device gives the dialog
        zones.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Of the four zones, only one matches the typed prefix "سل".
        assertEquals(1, suggestions.getCount());
        // Clicking the suggestion must store both the zone id and its title, and show the title on
        // the settings row.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("1584", prefs("City").getString("ZoneID", ""));
        assertEquals("سلێمانی", prefs("City").getString("ZoneTitle", ""));
        assertEquals("سلێمانی", text(main.findViewById(R.id.selectedLocation)));

        // The return value is not used here, so this step relies on the currency choice not
        // restarting the activity.
        choose(main, R.id.priceRelative, R.id.dollar);
        assertEquals("dollar", prefs("Currency").getString("currentC", ""));
        assertEquals("دولار", text(main.findViewById(R.id.selectedPrice)));

        main = choose(main, R.id.langRelative, R.id.kurdish);
        assertEquals("سەرەکی", main.getSupportActionBar().getTitle());
        // the home screen lists the three products of the chosen city, and details show dollars
        RecyclerView products = main.findViewById(R.id.productRecycler);
        // The wait ensures the list has loaded for the new zone before its size is checked, so the
        // count of 3 is not read from an empty list.
        waitUntil(() -> products.getAdapter().getItemCount() > 0);
        assertEquals(3, products.getAdapter().getItemCount());
        // The details screen opened from the first home product must show its price in dollars,
        // formatted as "$350.00".
        assertEquals("$350.00", text(openHomeProduct(main, 0).findViewById(R.id.detailPrice)));
    }

    /** Taps the settings row, then the dialog's option; returns MainActivity as restarted, if it was. */
    private static MainActivity choose(MainActivity main, int row, int option) {
        // Tapping the row opens the choice dialog, and the option is then looked up in the latest
        // dialog shown.
        main.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Idling runs the work the option posted, such as a restart, before the started intent is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when the option started nothing, and then the same activity is returned.
        Intent restart = shadowOf(main).getNextStartedActivity();
        // When a restart was recorded, a new MainActivity is built and set up from that intent.
        // The old instance is not destroyed here.
        return restart == null ? main : Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    private static void assertArabicHome(MainActivity main) {
        assertEquals("الرئيسية", main.getSupportActionBar().getTitle());
        RecyclerView tiles = main.findViewById(R.id.categoryRecycler);
        RecyclerView products = main.findViewById(R.id.productRecycler);
        // Both the first category tile and the second product row must be laid out before their
        // texts are read.
        waitUntil(() -> tiles.findViewHolderForAdapterPosition(0) != null
                && products.findViewHolderForAdapterPosition(1) != null);
        assertEquals("سيارات", text(tiles.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.category_title)));
        assertEquals("كنبة جلوس", text(products.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.product_title)));
    }

    private static SharedPreferences prefs(String name) {
        // Opens the same named preference files that the app writes, in MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(View view) {
        // The view must be a TextView, or the cast throws a ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
