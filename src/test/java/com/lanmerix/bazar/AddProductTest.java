/*
 * Takes one ad from the add screen to the shop. Photos are picked, reordered, and one is removed
 * through the full-screen viewer; a category with attribute fields is chosen; texts, prices and
 * contact details are entered; and the upload is confirmed. Setup signs in and points the storage
 * property at a new temporary folder under target. That folder is kept in the storage field so the
 * test can check the stored image paths and bytes. After the upload the app must be back on
 * HomeFragment with the first drawer item checked. The shop's search, description, image and
 * attribute answers must then match what was typed.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.AddProductsFragment;
import com.lanmerix.bazar.ui.HomeFragment;
import com.lanmerix.bazar.ui.ShowAllCategoriesFragment;
import com.lanmerix.bazar.ui.SubCategoriesFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddProductTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();
    File storage;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        // A new temp folder for each run, so image files from earlier runs cannot match the path
        // checks at the end.
        storage = Files.createTempDirectory(Paths.get("target"), "storage").toFile().getAbsoluteFile();
        System.setProperty("firebase.storage.dir", storage.getPath());
    }

    @Test
    public void postingAnAdStoresItsPhotosAndTheShopListsIt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdSteps.openDrawerItem(activity, 4);
        AddProductsFragment fragment = (AddProductsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);

        // two photos, dragged into the other order; the second one then opened and deleted
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        // The strip starts as red at position 0 and green at position 1.
        AdSteps.pickPhotos(activity, AdSteps.photo("red.png", Color.RED), AdSteps.photo("green.png", Color.GREEN));
        // The fragment's private simpleCallback is read by reflection, so a drag can be made by
        // calling onMove directly without touch events. After the move, green is at 0 and red at
        // 1.
        Field drag = AddProductsFragment.class.getDeclaredField("simpleCallback");
        drag.setAccessible(true);
        ((ItemTouchHelper.Callback) drag.get(fragment)).onMove(strip,
                strip.findViewHolderForAdapterPosition(0), strip.findViewHolderForAdapterPosition(1));
        waitUntil(() -> true);
        // Clicking position 1, which now holds red, starts ShowImageFullScreen for a result.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toViewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The viewer is built from the intent the click started, so it must open on the clicked
        // item, 1.
        ShowImageFullScreen viewer = Robolectric.buildActivity(ShowImageFullScreen.class, toViewer).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.fullImagePager)).getCurrentItem());
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        // Robolectric does not pass a result between two separately built activities, so
        // receiveResult hands the viewer's result code and intent to the add screen.
        shadowOf(activity).receiveResult(toViewer, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        waitUntil(() -> true);
        // Only green is left after red is deleted, and blue is then added behind it, giving green,
        // blue.
        assertEquals(1, strip.getAdapter().getItemCount());
        // one more, added after the one kept
        AdSteps.pickPhotos(activity, AdSteps.photo("blue.png", Color.BLUE));

        // a leaf through its parent: cars → sedans, which shows the cars' attribute fields
        DialogFragment dialog = AdSteps.openCategories(activity, fragment.getChildFragmentManager());
        AdSteps.tapCategory(dialog, ShowAllCategoriesFragment.class, 0);
        AdSteps.tapCategory(dialog, SubCategoriesFragment.class, 0);
        RecyclerView attrs = activity.findViewById(R.id.categoryAttrRecycler);
        // Three attribute rows belong to the chosen leaf's parent.
        waitUntil(() -> attrs.getChildCount() == 3);
        // The category field shows the leaf's name, not the parent's.
        assertEquals("ئۆتۆمبێلی سواری", ((TextView) activity.findViewById(R.id.productCategory)).getText().toString());
        // The values are in row order, and the shop's attribute answer at the end must return them
        // in the same order.
        String[] values = {"2020", "سپی", "1000"};
        for (int i = 0; i < 3; i++) {
            ((EditText) attrs.getChildAt(i).findViewById(R.id.categoryAttrEdt)).setText(values[i]);
        }
        AdSteps.type(activity, R.id.productTitle, "ئۆتۆمبێلی سپی");
        AdSteps.type(activity, R.id.productTitleOtherLang, "سيارة بيضاء");
        AdSteps.type(activity, R.id.productDesc, "ئۆتۆمبێلێکی پاک");
        AdSteps.type(activity, R.id.productDescOtherLang, "سيارة نظيفة");
        AdSteps.type(activity, R.id.priceIQDEdt, "30000000");
        AdSteps.type(activity, R.id.priceUSEdt, "20000");

        // phone shown, city, address and the device's location
        AdSteps.allowLocation(activity, 36.19, 44.01);
        // The information screen's rows are tapped by index: 0 shows the phone, 2 opens the
        // address dialog, 3 takes the location set just above.
        AddInformation info = AdSteps.openInformation(activity);
        AdSteps.tapRow(info, 0);
        // The city at position 0, which the shop must store as zone 1583.
        AdSteps.pickCity(info, 0);
        AlertDialog address = (AlertDialog) AdSteps.tapRow(info, 2);
        ((EditText) ((ViewGroup) address.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("شەقامی ١٠٠ مەتری");
        // The positive button saves the address typed into the dialog's first custom child.
        address.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AdSteps.tapRow(info, 3);
        // The information screen is finished by hand, and the listing checked below shows that its
        // choices reached the upload.
        info.finish();

        activity.findViewById(R.id.uploadBtn).performClick();
        // The address dialog stays the latest one until the upload opens its own dialog, which is
        // then confirmed.
        waitUntil(() -> ShadowDialog.getLatestDialog() != address);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        // Confirming the upload must return to the home fragment, with the first drawer item
        // checked.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof HomeFragment);
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(0).isChecked());

        // the shop lists the ad with all that was typed, and its photos stored as JPEG
        JSONObject ad = AdSteps.ask("searchtext", "سپی", "language_id", "1", "zone_id", "1583").getJSONObject(0);
        // One space-joined string checks nine fields at once: id 13, title, IQD and dollar prices,
        // category 11 (the leaf), zone 1583, phone, address and latitude 36.19.
        assertEquals("13 ئۆتۆمبێلی سپی 30000000 20000 11 1583 07501234567 شەقامی ١٠٠ مەتری 36.19", String.join(" ",
                ad.getString("product_id"), ad.getString("name"), ad.getString("price"), ad.getString("price_d"),
                ad.getString("category_id"), ad.getString("zone_id"), ad.getString("phone_number"),
                ad.getString("location"), ad.getString("Latitude")));
        assertEquals("سيارة بيضاء", AdSteps.ask("getproductdesc", "13").getJSONObject(0).getString("name_ar"));
        JSONArray images = AdSteps.ask("getproductimages", "13");
        String green = images.getJSONObject(0).getString("image");
        // Green is first, as it was the photo kept at the front. It is stored under Pictures in
        // the temp folder, named as 36 hex-and-dash characters, a dash and the original file name.
        assertTrue(green.matches(Uri.fromFile(new File(storage, "Pictures")) + "/[-0-9a-f]{36}-green\\.png"));
        // A JPEG file starts with byte 0xFF and a PNG with 0x89, so this first byte shows the
        // photo was re-encoded despite the .png name.
        assertEquals((byte) 0xFF, Files.readAllBytes(Paths.get(Uri.parse(green).getPath()))[0]);
        assertTrue(images.getJSONObject(1).getString("image").matches(".*/Pictures/[-0-9a-f]{36}-blue\\.png"));
        // The attributes are read in language 1 and must come back in the order they were typed.
        JSONArray shown = AdSteps.ask("getproductattributes", "13", "language_id", "1");
        assertEquals("2020 سپی 1000", shown.getJSONObject(0).getString("text") + " "
                + shown.getJSONObject(1).getString("text") + " " + shown.getJSONObject(2).getString("text"));
    }
}
