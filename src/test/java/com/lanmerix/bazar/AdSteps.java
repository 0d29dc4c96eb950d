package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.HomeFragment;
import com.sangcomz.fishbun.PickerActivity;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/** Steps the ad tests share: drawer, form fields, photos, categories, AddInformation, the shop. */
final class AdSteps {
    static void openDrawerItem(MainActivity activity, int index) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(index));
        waitUntil(() -> true);
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** A small real PNG file under target/, as a file Uri. */
    static Uri photo(String name, int color) throws IOException {
        File file = new File("target/test-photos", name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the photo card and picks the photos in the system picker that FishBun hands on to. */
    static void pickPhotos(Activity host, Uri... photos) {
        host.findViewById(R.id.cardView).performClick();
        Intent toPicker = shadowOf(host).getNextStartedActivityForResult().intent;
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, toPicker).setup().get();
        Intent toSystem = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", photos[0]));
        for (int i = 1; i < photos.length; i++) {
            picked.getClipData().addItem(new ClipData.Item(photos[i]));
        }
        shadowOf(picker).receiveResult(toSystem, Activity.RESULT_OK, picked);
        shadowOf(host).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> true);
    }

    /** Taps the category row and returns the category dialog it opens in that fragment manager. */
    static DialogFragment openCategories(Activity host, FragmentManager manager) {
        host.findViewById(R.id.productCategoryLayout).performClick();
        waitUntil(() -> true);
        return (DialogFragment) manager.findFragmentByTag("CategoryDialogFragment");
    }

    /** Taps the category at that position once the dialog shows that list. */
    static void tapCategory(DialogFragment dialog, Class<? extends Fragment> list, int position) {
        Supplier<RecyclerView.ViewHolder> row = () -> {
            Fragment shown = dialog.getChildFragmentManager().findFragmentById(R.id.categoryContainer);
            return !list.isInstance(shown) || shown.getView() == null ? null : ((RecyclerView) shown.getView()
                    .findViewById(R.id.subCategoryRecycler)).findViewHolderForAdapterPosition(position);
        };
        waitUntil(() -> row.get() != null);
        row.get().itemView.performClick();
        waitUntil(() -> true);
    }

    /** Taps the information row and opens AddInformation once the cities have arrived. */
    static AddInformation openInformation(Activity host) {
        host.findViewById(R.id.infos).performClick();
        AddInformation info = Robolectric.buildActivity(AddInformation.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitUntil(() -> !info.zoneIDs.isEmpty());
        return info;
    }

    /** Lets the app read the location and puts the device at that place. */
    static void allowLocation(Activity activity, double latitude, double longitude) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Taps row i of AddInformation and returns the dialog it opened, if any. */
    static Dialog tapRow(AddInformation info, int i) {
        ((RecyclerView) info.findViewById(R.id.infoRecycler)).findViewHolderForAdapterPosition(i).itemView.performClick();
        waitUntil(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the city at index i in AddInformation's city dialog. */
    static void pickCity(AddInformation info, int i) {
        ((AlertDialog) tapRow(info, 1)).getListView().performItemClick(null, i, i);
        waitUntil(() -> true);
    }

    /** Asks the shop stand-in directly, as another client would. */
    static JSONArray ask(String... fields) throws Exception {
        StringBuilder body = new StringBuilder("username=" + HomeFragment.user + "&key=" + HomeFragment.key);
        for (int i = 0; i < fields.length; i += 2) {
            body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(HomeFragment.URL).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONArray(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Taps upload when the photos or the form cannot reach their place: the user is told and can tap again. */
    /**
     * Uploads once with the storage unwritable (a file), so the photo stays for another try, then
     * once with the shop unreachable; each failure must be told.
     */
    static void storageThenShopFail(Activity activity) {
        String storage = System.setProperty("firebase.storage.dir", "pom.xml");
        uploadFailsAndSaysSo(activity);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        System.setProperty("firebase.storage.dir", storage);
        String shop = HomeFragment.URL;
        HomeFragment.URL = "http://localhost:1/";
        uploadFailsAndSaysSo(activity);
        HomeFragment.URL = shop;
    }

    static void uploadFailsAndSaysSo(Activity activity) {
        ShadowToast.reset();
        TextView upload = activity.findViewById(R.id.uploadBtn);
        upload.performClick();
        long end = System.currentTimeMillis() + 5000;
        waitUntil(() -> ShadowToast.shownToastCount() > 0 || System.currentTimeMillis() > end);
        assertEquals(activity.getString(R.string.errorOccured), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.placeAd), upload.getText().toString());
        assertTrue(upload.isClickable());
    }

    /** The images the shop lists for the product, which must be as many as given and all distinct. */
    static void distinctImages(String product, int count) throws Exception {
        JSONArray images = ask("getproductimages", product);
        assertEquals(count, images.length());
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < count; i++) {
            assertTrue("stored twice: " + images, seen.add(images.getJSONObject(i).getString("image")));
        }
    }
}
