/*
 * Single Robolectric test that a freshly built MainActivity fills the home screen from the
 * ShopServerRule server, meaning the product list, the category tiles and the banner pager, with
 * the home drawer item checked.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Test
    public void openingTheAppShowsBannersTilesAndTheStoredCitysProducts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView products = activity.findViewById(R.id.productRecycler);
        RecyclerView tiles = activity.findViewById(R.id.categoryRecycler);
        ViewPager banners = activity.findViewById(R.id.bannerPager);
        // The three parts load separately, so the wait covers each one; the banner pager counts as
        // loaded once its adapter is set.
        waitUntil(() -> products.getAdapter().getItemCount() > 0 && tiles.getAdapter().getItemCount() > 0
                && banners.getAdapter() != null);
        // zone 1583 (the default city) holds six seeded products
        assertEquals(6, products.getAdapter().getItemCount());
        // Five tiles and three banners are the counts the seeded server returns.
        assertEquals(5, tiles.getAdapter().getItemCount());
        assertEquals(3, banners.getAdapter().getCount());
        // Drawer item 0 being checked shows that home is the start screen.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());
    }
}
