/*
 * Edits an existing ad, product 4, which is reached through the my-ads list at drawer item 5. The
 * form must open filled with the stored texts, prices, category and attribute field. Sending the
 * edit must start a MainActivity that clears the task, and the list there must show the new title
 * and price. Each test starts from editSofa, which waits until the form is loaded. The storage
 * property points at target/storage-edit and is set before any activity is built.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProductTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        System.setProperty("firebase.storage.dir", new File("target/storage-edit").getAbsolutePath());
    }

    @Test
    public void editingAnAdPrefillsItAndMyAdsShowTheNewTitleAndPrice() throws Exception {
        EditProductActivity edit = editSofa().get();
        RecyclerView attrs = edit.findViewById(R.id.categoryAttrRecycler);
        assertEquals("قەنەفەی دانیشتن", text(edit, R.id.productTitle));
        assertEquals("كنبة جلوس", text(edit, R.id.productTitleOtherLang));
        assertEquals("قەنەفەیەکی حەوت کەسی بە ڕەنگی قاوەیی.", text(edit, R.id.productDesc));
        assertEquals("كنبة لسبعة أشخاص باللون البني.", text(edit, R.id.productDescOtherLang));
        // Prices come back with two decimals, and the field shows them that way.
        assertEquals("450000.00", text(edit, R.id.priceIQDEdt));
        assertEquals("0.00", text(edit, R.id.priceUSEdt));
        assertEquals("کەلوپەلی ماڵ", text(edit, R.id.productCategory));
        // The sofa's category has one attribute field, and its hint is checked by text.
        assertEquals("دۆخ", ((TextInputLayout) attrs.getChildAt(0).findViewById(R.id.categoryAttrLayout)).getHint());

        AdSteps.type(edit, R.id.productTitle, "قەنەفەی سێ کەسی");
        AdSteps.type(edit, R.id.priceIQDEdt, "400000");
        AdSteps.pickPhotos(edit, AdSteps.photo("sofa.png", Color.YELLOW));
        edit.findViewById(R.id.uploadBtn).performClick();
        // The upload ends in an AlertDialog, which is confirmed just below.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        Intent toMain = shadowOf(edit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the new MainActivity replace the whole back stack, edit
        // screen included.
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A new MainActivity is built from that intent, so the list is read fresh from the shop.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        RecyclerView after = openMyAds(again);
        TextView title = after.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.productNameFav);
        TextView price = after.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_priceIQD);
        assertEquals("قەنەفەی سێ کەسی", title.getText().toString());
        // The list shows the price with two decimals and an IQD suffix.
        assertEquals("400000.00 IQD", price.getText().toString());
        // the picked photo is now the ad's image, a full URL
        JSONObject ad = AdSteps.ask("getcustomerproduct", TestSupport.USER_ID).getJSONObject(1);
        assertTrue(ad.getString("image").matches(".*/Pictures/[-0-9a-f]{36}-sofa\\.png"));
        assertEquals("1", ad.getString("firebase_image"));
    }

    @Test
    public void aFailedUploadOrUpdateIsToldAndTheEditCanBeSentAgain() throws Exception {
        EditProductActivity edit = editSofa().get();
        AdSteps.pickPhotos(edit, AdSteps.photo("sofa.png", Color.YELLOW));
        AdSteps.storageThenShopFail(edit);

        // again, with two photos whose paths end alike: the ad lists both, and nothing of the tries before
        AdSteps.pickPhotos(edit, AdSteps.photo("c/2.png", Color.RED), AdSteps.photo("d/2.png", Color.BLUE));
        edit.findViewById(R.id.uploadBtn).performClick();
        // Waiting for the confirm dialog is enough, since the images are already in the shop when
        // it shows.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Product 4 must end up with exactly two distinct images, even though both photos are
        // named 2.png.
        AdSteps.distinctImages("4", 2);
    }

    @Test
    public void recreatingTheScreenKeepsThePickedPhotos() throws Exception {
        ActivityController<EditProductActivity> edit = editSofa();
        AdSteps.pickPhotos(edit.get(), AdSteps.photo("sofa.png", Color.YELLOW));
        // After recreate, edit.get() returns the new instance, whose strip must still hold the
        // picked photo.
        edit.recreate();
        assertEquals(1, ((RecyclerView) edit.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** Opens my ads and edits the second row, product 4, the sofa, once it is filled in. */
    private ActivityController<EditProductActivity> editSofa() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The edit button in row 1, the sofa, starts EditProductActivity.
        openMyAds(main).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.editP).performClick();
        ActivityController<EditProductActivity> edit = Robolectric.buildActivity(EditProductActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView attrs = edit.get().findViewById(R.id.categoryAttrRecycler);
        // Both the title text and the single attribute row must be loaded before a test reads or
        // changes the form.
        waitUntil(() -> text(edit.get(), R.id.productTitle).length() > 0 && attrs.getChildCount() == 1);
        return edit;
    }

    private RecyclerView openMyAds(MainActivity activity) {
        AdSteps.openDrawerItem(activity, 5);
        RecyclerView ads = activity.findViewById(R.id.userProductsRecycler);
        // The adapter can be null before the list loads, so it is checked first. Row 1's view
        // holder must exist, since callers click into it at once.
        waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getItemCount() == 2
                && ads.findViewHolderForAdapterPosition(1) != null);
        return ads;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
