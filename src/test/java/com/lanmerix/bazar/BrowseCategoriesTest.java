/*
 * Checks category navigation from the home screen. A tap on a parent starts another
 * SubCategoryActivity, and a tap on a leaf starts MainActivity with its categoryID. Each started
 * intent is fed to Robolectric.buildActivity to follow the next step. The second test rewrites the
 * shop's category data with a changed sort value and starts its own server on that file. It then
 * checks that the home tiles and the category dialog both follow the new order, and that a tap
 * answered after the dialog closes causes no failure.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.lanmerix.bazar.ui.CategoryDialogFragment;
import com.lanmerix.shopserver.ShopServer;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BrowseCategoriesTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Test
    public void parentTilesOpenTheirChildrenAndALeafListsItsProducts() {
        // The home activity is kept and tapped again at the end for its fifth tile.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tile 1 (cars) has children 11 and 12; 12 has children 121 and 122
        Intent intent = tap(home, R.id.categoryRecycler, 0);
        assertEquals(SubCategoryActivity.class.getName(), intent.getComponent().getClassName());
        Activity cars = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
        // Row 1 is child 12, itself a parent, so another SubCategoryActivity follows.
        intent = tap(cars, R.id.categoriesRecycler, 1);
        assertEquals(SubCategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("categoryID"));
        Activity parts = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
        // Row 0 under 12 is leaf 121, so the tap goes back to MainActivity carrying that id.
        intent = tap(parts, R.id.categoriesRecycler, 0);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("121", intent.getStringExtra("categoryID"));

        // the leaf's products (only product 6) under its category chip
        MainActivity leaf = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = leaf.findViewById(R.id.product_list);
        // Waiting for any item first, then asserting exactly one, shows the list holds only the
        // leaf's product.
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        Chip chip = leaf.findViewById(R.id.categoryChip);
        assertEquals(View.VISIBLE, chip.getVisibility());
        // The chip text is the categoryName extra carried by the same intent.
        assertEquals(intent.getStringExtra("categoryName"), chip.getText().toString());

        // the fifth tile lists all seven top-level categories; a leaf there (3) opens its products
        intent = tap(home, R.id.categoryRecycler, 4);
        assertEquals(AllCategoriesActivity.class.getName(), intent.getComponent().getClassName());
        Activity all = Robolectric.buildActivity(AllCategoriesActivity.class, intent).setup().get();
        // Row 2 is category 3, a leaf, so MainActivity is started directly from the full list.
        intent = tap(all, R.id.categoriesRecycler, 2);
        assertEquals(7, ((RecyclerView) all.findViewById(R.id.categoriesRecycler)).getAdapter().getItemCount());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("categoryID"));
    }

    @Test
    public void homeAndTheCategoryDialogFollowTheSortNumbersAndTheDialogMayCloseBeforeATapIsAnswered() throws Exception {
        // cars (sort order 1) moved to 10, after the others' 2 to 7
        JSONObject data = new JSONObject(Files.readString(Paths.get("stubs/server/shop-data.json")));
        data.getJSONArray("categories").getJSONObject(0).put("sort", "10");
        Path file = Files.writeString(Paths.get("target/shop-data-sort10.json"), data.toString());
        // Set only for this startServer call and cleared straight after, so the property does not
        // outlive this test.
        System.setProperty("shop.data", file.toString());
        ShopServer server = TestSupport.startServer();
        System.clearProperty("shop.data");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView tiles = activity.findViewById(R.id.categoryRecycler);
            // With cars moved to the end, the category with sort value 2 now leads the five tiles.
            waitUntil(() -> tiles.getAdapter().getItemCount() == 5);
            assertEquals("مۆبایل و تابلێت", TestSupport.rowText(tiles, 0, R.id.category_title));
            // The dialog is shown directly on the activity's fragment manager, not through the add
            // screen.
            CategoryDialogFragment dialog = new CategoryDialogFragment();
            dialog.show(activity.getSupportFragmentManager(), null);
            waitUntil(() -> true);
            RecyclerView rows = dialog.getChildFragmentManager().findFragmentById(R.id.categoryContainer)
                    .getView().findViewById(R.id.subCategoryRecycler);
            // The dialog lists all seven top-level categories, with the same one first as on home.
            waitUntil(() -> rows.getAdapter().getItemCount() == 7);
            assertEquals("مۆبایل و تابلێت", TestSupport.rowText(rows, 0, R.id.category_title));

            // parent 2 tapped as the dialog closes: its answer comes when no dialog is left
            dialog.dismiss();
            rows.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The test passes only if handling the late answer throws nothing.
            FilterTest.settle();
        } finally {
            // The extra server is stopped even when an assertion fails.
            server.stop();
        }
    }

    /** Taps a row once the list has it and returns the activity the tap starts. */
    private Intent tap(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Rows are bound after the data arrives, so the view holder may be null at first.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // peekNextStartedActivity waits without using up the intent. getNextStartedActivity then
        // takes it, so a later tap on the same activity sees only its own intent.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }
}
