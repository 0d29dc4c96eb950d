/*
 * Drives the add screen of MainActivity against the shop server from the rule, checking which item
 * the upload refuses on and what the shop stores after a successful post. Before each test, setup
 * signs in, points the storage property at target/storage-form, builds a new activity and opens
 * drawer item 4, so each test starts on an empty add form. Tests fill fields through AdSteps and
 * press upload. They then wait on a toast or on the button text, and compare the shop's JSON
 * answers from AdSteps.ask with what was typed. Categories are picked through chooseTopCategory,
 * which waits for the category dialog to close.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lanmerix.bazar.ui.ShowAllCategoriesFragment;
import com.lanmerix.bazar.ui.SubCategoriesFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The add screen's checks before an upload, and how it completes a form filled in one language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddProductFormTest {
    /**
     * JUnit needs the rule field to be public, and a new instance is made for each test method.
     */
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();
    /**
     * Kept so that a test can recreate the activity. The activity field still points at the
     * instance built in setup, so after screen.recreate() the views must be read through
     * screen.get().
     */
    ActivityController<MainActivity> screen;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        // Set before the activity is built, so code reading the property during setup already sees
        // this folder.
        System.setProperty("firebase.storage.dir", new File("target/storage-form").getAbsolutePath());
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        AdSteps.openDrawerItem(activity, 4);
    }

    @Test
    public void uploadTellsWhatIsMissingOneCheckAtATime() throws Exception {
        // Each press must toast the first item still missing, so the order of these lines is the
        // order of the screen's checks: title, description, price, city, category, photo.
        assertUploadSays(R.string.enterProductTitle);
        // Only the other-language title is typed, and that alone is enough to move the check on to
        // the description.
        AdSteps.type(activity, R.id.productTitleOtherLang, "كرسي");
        assertUploadSays(R.string.enterProductDesc);
        AdSteps.type(activity, R.id.productDescOtherLang, "كرسي خشبي");
        assertUploadSays(R.string.enterPrice);
        AdSteps.type(activity, R.id.priceIQDEdt, "25000");
        assertUploadSays(R.string.pick_city);
        // The city is picked at position 1 of the information screen's list.
        AdSteps.pickCity(AdSteps.openInformation(activity), 1);
        assertUploadSays(R.string.enterCategory);
        chooseTopCategory(4);
        assertUploadSays(R.string.chooseImage);
    }

    @Test
    public void aFormFilledOnOneSideIsCompletedFromTheOther() throws Exception {
        // The title is typed only on the other-language side and the description only on the main
        // side, so each one must be copied into the side left empty.
        AdSteps.type(activity, R.id.productTitleOtherLang, "كرسي");
        AdSteps.type(activity, R.id.productDesc, "کورسییەکی دار");
        AdSteps.type(activity, R.id.priceIQDEdt, "25000");
        AdSteps.pickCity(AdSteps.openInformation(activity), 1);
        chooseTopCategory(4);
        AdSteps.pickPhotos(activity, AdSteps.photo("chair.png", Color.GRAY));
        activity.findViewById(R.id.uploadBtn).performClick();
        TextView upload = activity.findViewById(R.id.uploadBtn);
        // The button text turning into donePosting marks the end of the upload.
        waitUntil(() -> upload.getText().toString().equals(activity.getString(R.string.donePosting)));

        // 13 is the id this test expects the new ad to get. Both name fields must hold the one
        // typed title, and both description fields the one typed description.
        JSONObject texts = AdSteps.ask("getproductdesc", "13").getJSONObject(0);
        assertEquals("كرسي", texts.getString("name"));
        assertEquals("كرسي", texts.getString("name_ar"));
        assertEquals("کورسییەکی دار", texts.getString("description"));
        assertEquals("کورسییەکی دار", texts.getString("description_ar"));
        // Zone 1584 is the zone this test expects for the city at position 1, and the first row is
        // the new ad.
        JSONObject ad = AdSteps.ask("getcustomerproduct", TestSupport.USER_ID, "language_id", "1", "zone_id", "1584")
                .getJSONObject(0);
        assertEquals("25000", ad.getString("price"));
        // No dollar price was typed, so price_d is stored as 0.
        assertEquals("0", ad.getString("price_d"));
        // the phone was not chosen to be shown
        assertEquals("", ad.getString("phone_number"));
    }

    @Test
    public void aFailedUploadOrPostIsToldAndTheAdCanBeSentAgain() throws Exception {
        // Only the main-language fields are typed here, the reverse of the test above.
        AdSteps.type(activity, R.id.productTitle, "چرا");
        AdSteps.type(activity, R.id.productDesc, "چرایەکی مێز");
        AdSteps.type(activity, R.id.priceIQDEdt, "9000");
        AdSteps.pickCity(AdSteps.openInformation(activity), 1);
        chooseTopCategory(4);
        AdSteps.pickPhotos(activity, AdSteps.photo("lamp.png", Color.WHITE));
        // After the helper's failed attempts, the same form is sent again below without retyping
        // any field.
        AdSteps.storageThenShopFail(activity);

        // again, with two photos whose paths end alike: the ad lists both, and nothing of the tries before
        AdSteps.pickPhotos(activity, AdSteps.photo("a/1.png", Color.RED), AdSteps.photo("b/1.png", Color.BLUE));
        activity.findViewById(R.id.uploadBtn).performClick();
        TextView upload = activity.findViewById(R.id.uploadBtn);
        waitUntil(() -> upload.getText().toString().equals(activity.getString(R.string.donePosting)));
        // Product 13 must end up with exactly two distinct images, because the two photos share
        // the file name 1.png.
        AdSteps.distinctImages("13", 2);
    }

    @Test
    public void typedAttributesStayWithTheirOwnFieldAndTheScreenKeepsPhotosWhenRecreated() throws Exception {
        DialogFragment dialog = AdSteps.openCategories(activity, activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager());
        // Top category 0 and then its first subcategory are tapped, which fills three attribute
        // rows.
        AdSteps.tapCategory(dialog, ShowAllCategoriesFragment.class, 0);
        AdSteps.tapCategory(dialog, SubCategoriesFragment.class, 0);
        RecyclerView attrs = activity.findViewById(R.id.categoryAttrRecycler);
        waitUntil(() -> attrs.getChildCount() == 3);
        ((EditText) attrs.getChildAt(0).findViewById(R.id.categoryAttrEdt)).setText("2020");
        // electronics: brand and condition, both still empty
        chooseTopCategory(2);
        // Choosing top category 2 replaces the rows with two. The check below shows that 2020,
        // typed into row 0 before, did not carry over into the new row 0.
        waitUntil(() -> attrs.getChildCount() == 2);
        assertEquals("براند", ((TextInputLayout) attrs.getChildAt(0).findViewById(R.id.categoryAttrLayout)).getHint());
        assertEquals("", ((EditText) attrs.getChildAt(0).findViewById(R.id.categoryAttrEdt)).getText().toString());

        // e.g. a rotation
        AdSteps.pickPhotos(activity, AdSteps.photo("lamp.png", Color.WHITE));
        // Recreating destroys and rebuilds the activity, so the strip is read from screen.get()
        // and must still hold the one picked photo.
        screen.recreate();
        waitUntil(() -> true);
        assertEquals(1, ((RecyclerView) screen.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private void assertUploadSays(int message) {
        // Each expected message differs from the one before it. So if a press shows no new toast,
        // the previous toast is still the latest one and the assertion fails.
        activity.findViewById(R.id.uploadBtn).performClick();
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses the top-level category at that position, which has no children. */
    private void chooseTopCategory(int position) {
        DialogFragment dialog = AdSteps.openCategories(activity, activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager());
        AdSteps.tapCategory(dialog, ShowAllCategoriesFragment.class, position);
        // The dialog leaving its fragment manager shows that the tap chose the category itself
        // rather than opening a list of children.
        waitUntil(() -> !dialog.isAdded());
    }
}
