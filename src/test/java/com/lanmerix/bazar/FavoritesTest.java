/*
 * Robolectric tests drive MainActivity against the ShopServerRule server with a signed-in user.
 * They check that the favorites list loads from the server, that each removal shrinks it and still
 * holds when the screen is fetched again, and that emptying it shows an empty state whose button
 * returns to home. They also check that two quick removals both take effect, and count live Volley
 * NetworkDispatcher threads after screens are reopened. The openFavorites and remove helpers wait
 * on visible state instead of sleeping, so each step after a click can rely on the server's answer
 * having arrived.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.openDrawerItem;
import static com.lanmerix.bazar.TestSupport.rowText;
import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Name of the row that survives the first removal: it is asserted at position 1 before and at
     * position 0 after, so remove must take the row at position 0.
     */
    static final String HOUSE = "خانوو بۆ فرۆشتن لە ئازادی";
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Before
    public void setUp() throws Exception {
        // Runs before each test builds its MainActivity, so the favorites screen is reached as a
        // signed-in user.
        TestSupport.signIn();
    }

    /** Opens the favorites screen from the drawer and waits until the wishlist has loaded. */
    private RecyclerView openFavorites(MainActivity activity) {
        openDrawerItem(activity, 2);
        // The progress overlay going GONE marks a loaded wishlist; reading the adapter count
        // earlier could see zero rows.
        waitUntil(() -> activity.findViewById(R.id.progressRelative).getVisibility() == View.GONE);
        return activity.findViewById(R.id.favRecycler);
    }

    /**
     * Always clicks the remove button of the top row, then blocks until the adapter holds exactly
     * remaining rows.
     */
    private void remove(RecyclerView list, int remaining) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeFav).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == remaining);
    }

    @Test
    public void removingFavoritesDeletesThemOnTheServerAndTheEmptyStateLeadsHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFavorites(activity);
        // the seeded wishlist: products 1 and 3
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(HOUSE, rowText(list, 1, R.id.productNameFav));

        remove(list, 1);
        // Reopening fetches the wishlist again, so a count of 1 shows the deletion reached the
        // server and not only the local list.
        RecyclerView reopened = openFavorites(activity);
        assertEquals(1, reopened.getAdapter().getItemCount());
        assertEquals(HOUSE, rowText(reopened, 0, R.id.productNameFav));

        remove(reopened, 0);
        // With the list empty the things view must be shown, and its toProductsBtn has to switch
        // back to home, checking drawer item 0 and the home title.
        assertTrue(activity.findViewById(R.id.things).isShown());
        activity.findViewById(R.id.toProductsBtn).performClick();
        waitUntil(() -> activity.findViewById(R.id.productRecycler) != null);
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().getItem(0).isChecked());
        assertEquals(activity.getString(R.string.menu_home), activity.getSupportActionBar().getTitle());
        // A final fetch returning zero rows confirms both deletions were stored on the server.
        assertEquals(0, openFavorites(activity).getAdapter().getItemCount());
    }

    @Test
    public void removingTwoFavoritesBeforeTheFirstReplyRemovesBoth() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFavorites(activity);
        // Both clicks run before any reply is handled, so the second uses position 1 of the
        // unchanged list; the wait for zero shows that neither reply undoes the other.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removeFav).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeFav).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(activity.findViewById(R.id.things).isShown());
    }

    @Test
    public void openingScreensAgainStartsNoFurtherRequestThreads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFavorites(activity);
        openFavorites(activity);
        // Drawer item 6 opens a further screen whose requests add to those of the two favorites
        // loads.
        openDrawerItem(activity, 6);
        // one queue has four network dispatchers; a queue per request leaves more behind
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count() <= 4);
    }
}
