/*
 * Drives MainActivity's search screen under Robolectric against a fresh local shop server, which
 * ShopServerRule starts for each test and points HomeFragment's URL at. Each test opens search
 * through the drawer or by placing a SearchFragment directly. It types queries into the
 * MaterialSearchView field and submits them through the field's search action. It then reads the
 * results from product_list, the "things" placeholder and the start view. Server replies arrive on
 * the main looper, so every check that depends on one goes through waitUntil first.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.HomeFragment;
import com.lanmerix.bazar.ui.SearchFragment;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Starts a new server before each test and stops it after. Its start also resets
     * HomeFragment.URL, so the third test's change of URL does not reach later tests.
     */
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Test
    public void typedTextListsMatchesOrThePlaceholderAndClearingReturnsToTheStart() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // right after this line.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        // The search fragment's views appear only once the fragment transaction has run on the
        // main looper, so the lookups below must wait for product_list.
        waitUntil(() -> activity.findViewById(R.id.product_list) != null);
        MaterialSearchView searchView = activity.findViewById(R.id.search_view);
        // Opening the search screen must also open the search bar, or the field below could not
        // take input.
        assertTrue(searchView.isSearchOpen());
        // The field is found by a depth-first walk of the search view's children, so it does not
        // depend on the field having an id.
        EditText field = findEditText(searchView);
        RecyclerView list = activity.findViewById(R.id.product_list);
        View placeholder = activity.findViewById(R.id.things);
        View start = activity.findViewById(R.id.search);

        // "١٣" is in product 2's name and product 5's description, both in zone 1583
        submit(field, "١٣");
        // Waiting for row 0 to be laid out means the reply has arrived and been bound, so the
        // count below is final.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, placeholder.getVisibility());

        // a result opens its details
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent rather than launching the details screen, and
        // getNextStartedActivity removes it from the queue as it returns it.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The product id travels as a String extra, so it is compared with "2" and not with an
        // int.
        assertEquals("2", details.getStringExtra("productID"));

        // A query that matches nothing must empty the list and show the placeholder once the reply
        // arrives.
        submit(field, "zzzz");
        waitUntil(() -> placeholder.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        // Clearing the text fires onQueryTextChange with "". The checks below run without waiting,
        // so the screen must return to its start view at once, with no server call.
        field.setText("");
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());

        // the toolbar's search item opens the closed search bar again
        searchView.closeSearch();
        // closeSearch hides the bar, so the click below is what must reopen it.
        assertFalse(searchView.isSearchOpen());
        // The click reaches the listener that setMenuItem put on the toolbar item, and that
        // listener calls showSearch.
        activity.findViewById(R.id.action_search).performClick();
        assertTrue(searchView.isSearchOpen());
    }

    @Test
    public void aCategoryGivenInTheArgumentsListsItsProducts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is created directly with an "ID" argument instead of being opened through
        // the drawer, which is how a category reaches the search screen.
        SearchFragment search = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ID", "21");
        search.setArguments(arguments);
        // commit() is asynchronous, so the next line waits for the fragment's list to appear.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, search).commit();
        waitUntil(() -> activity.findViewById(R.id.product_list) != null);
        RecyclerView list = activity.findViewById(R.id.product_list);
        // leaf 21 holds products 2 and 7
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // CategoryID is a static field and keeps its value across tests in the same JVM. Clearing
        // it keeps category 21 from leaking into later searches.
        SearchFragment.CategoryID = null;
    }

    @Test
    public void aSearchTheShopDoesNotAnswerEndsOnThePlaceholder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
        waitUntil(() -> activity.findViewById(R.id.product_list) != null);
        // The URL is changed only after the screen has opened, so only the search request goes to
        // port 1. A connection there is normally refused, which makes that request fail.
        HomeFragment.URL = "http://localhost:1/";
        submit(findEditText(activity.findViewById(R.id.search_view)), "١٣");
        waitUntil(() -> activity.findViewById(R.id.things).getVisibility() == View.VISIBLE);
        // On failure the shimmer loading effect must be hidden as well as the placeholder shown,
        // or the screen would show both.
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_container).getVisibility());
    }

    /**
     * Setting the text also fires onQueryTextChange. onEditorAction with IME_ACTION_SEARCH then
     * reaches the field's OnEditorActionListener as a keyboard search key would, which submits the
     * query.
     */
    private static void submit(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Returns the first EditText in depth-first order, or null when the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
