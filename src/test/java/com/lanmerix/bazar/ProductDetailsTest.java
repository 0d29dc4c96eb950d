/*
 * Robolectric tests of ProductDetailsActivity reached from home. Opening a product fills its
 * images, attributes, reviews and text fields from the server, and the phone and message buttons
 * start a dial intent and ChatActivity. Tapping a banner opens its product, and favoriting that
 * product adds a third row to the wishlist fetched from the server. openHomeProduct picks a
 * product by its position in the home list. A second test sets the Currency preference for each
 * case and compares the resulting price text.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.openHomeProduct;
import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
    }

    @Test
    public void aTappedProductOrBannerShowsTheProductAndItCanBeFavoritedAndTheSellerMessaged() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the third of the city's products (newest first) is product 1: 3 images, 3 attributes, 2 reviews
        ProductDetailsActivity details = openHomeProduct(main, 2);
        ViewPager images = details.findViewById(R.id.imagePager);
        RecyclerView attributes = details.findViewById(R.id.attributesRecycler);
        RecyclerView reviews = details.findViewById(R.id.reviewsRecycler);
        waitUntil(() -> images.getAdapter() != null && attributes.getAdapter().getItemCount() > 0
                && reviews.getAdapter().getItemCount() > 0);
        assertEquals(3, images.getAdapter().getCount());
        assertEquals(3, attributes.getAdapter().getItemCount());
        assertEquals(2, reviews.getAdapter().getItemCount());
        RecyclerView list = main.findViewById(R.id.productRecycler);
        // The detail title must match the tapped row's title, which ties the screen to home
        // position 2.
        assertEquals(text(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.product_title)),
                text(details.findViewById(R.id.detailTitle)));
        // With no currency stored, the price shows two decimals and an IQD suffix.
        assertEquals("27500000.00 IQD", text(details.findViewById(R.id.detailPrice)));
        assertEquals("ئۆتۆمبێلێکی پاک و بێ کێشە، یەک خاوەن.", text(details.findViewById(R.id.detailDesc)));
        assertEquals("ئۆتۆمبێلی سواری", text(details.findViewById(R.id.detailCategory)));
        assertEquals("هەولێر، شەقامی ١٠٠ مەتری", text(details.findViewById(R.id.detailLocation)));
        assertEquals("2024-06-01 10:15:00", text(details.findViewById(R.id.detailDate)));
        assertEquals("بینین: 154", text(details.findViewById(R.id.detailViews)));
        details.findViewById(R.id.detailPhone).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel URI only opens the dialler with the seller's number.
        assertEquals("tel:07701112233", dial.getDataString());
        details.findViewById(R.id.messageBtn).performClick();
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Here the signed-in user is the sender and the seller the receiver, the reverse of a tap
        // on the messages screen.
        assertEquals("seedUser1", chat.getStringExtra("senderID"));
        assertEquals("seedUser2", chat.getStringExtra("receiverID"));
        assertEquals("Dilan Omer", chat.getStringExtra("receiverName"));

        // the user swipes to the last banner (product 8, not in the wishlist yet) and taps it
        ViewPager banners = main.findViewById(R.id.bannerPager);
        waitUntil(() -> banners.getAdapter() != null);
        // Passing false jumps straight to page 2 without smooth scrolling, so the page is in place
        // once the pager is laid out.
        banners.setCurrentItem(2, false);
        waitUntil(() -> visiblePage(banners) != null);
        visiblePage(banners).performClick();
        ProductDetailsActivity banner = Robolectric.buildActivity(ProductDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView bannerReviews = banner.findViewById(R.id.reviewsRecycler);
        // The title and the reviews load separately, so both are awaited.
        waitUntil(() -> !text(banner.findViewById(R.id.detailTitle)).isEmpty()
                && bannerReviews.getAdapter().getItemCount() > 0);
        assertEquals("600000.00 IQD", text(banner.findViewById(R.id.detailPrice)));
        assertEquals("سلێمانی، بەختیاری", text(banner.findViewById(R.id.detailLocation)));
        assertEquals(1, bannerReviews.getAdapter().getItemCount());
        String title = text(banner.findViewById(R.id.detailTitle));

        // The toast confirms the add was answered before the wishlist is fetched.
        banner.findViewById(R.id.favoriteBtn).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(banner.getString(R.string.addedToFavorites), ShadowToast.getTextOfLatestToast());
        // the favorites screen, asking the server for the wishlist, now lists it after products 1 and 3
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(2));
        // Waiting for a holder at position 2 makes sure the third row is laid out before its name
        // is read.
        waitUntil(() -> main.findViewById(R.id.favRecycler) != null
                && ((RecyclerView) main.findViewById(R.id.favRecycler)).findViewHolderForAdapterPosition(2) != null);
        RecyclerView favorites = main.findViewById(R.id.favRecycler);
        assertEquals(3, favorites.getAdapter().getItemCount());
        assertEquals(title,
                text(favorites.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.productNameFav)));
    }

    @Test
    public void thePriceIsInDollarsOnlyWhenDollarIsTheStoredCurrencyAndTheProductHasADollarPrice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // product 1 (third on home) has both prices; product 4 (second) has no dollar price ("0.00")
        String[][] cases = {{"2", null, "27500000.00 IQD"}, {"2", "dollar", "$18500.00"},
                {"2", "dinar", "27500000.00 IQD"}, {"1", "dollar", "450000.00 IQD"}};
        for (String[] c : cases) {
            // commit writes at once, so the details screen opened next reads the new value.
            RuntimeEnvironment.getApplication().getSharedPreferences("Currency", Context.MODE_PRIVATE).edit()
                    .putString("currentC", c[1]).commit();
            // Each case opens a new details activity from the same main activity.
            assertEquals(c[2], text(openHomeProduct(main, Integer.parseInt(c[0])).findViewById(R.id.detailPrice)));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The banner page shown in the pager. */
    private static View visiblePage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page is visible when its left edge equals the pager's scroll offset; before layout
            // the width is 0, so no page counts.
            if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // null tells the waiting caller that the pager is not laid out yet.
        return null;
    }
}
