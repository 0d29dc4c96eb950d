package com.lanmerix.bazar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.HomeFragment;
import com.lanmerix.shopserver.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Shared test steps: the shop stand-in on a free port, the seeded signed-in user, and waiting for
 * Volley's answers, which arrive on the main looper.
 */
public final class TestSupport {
    public static final String USER_ID = "seedUser1";

    private TestSupport() {
    }

    /** Starts a fresh shop stand-in and points the app at it. */
    public static ShopServer startServer() throws IOException {
        ShopServer server = ShopServer.start(0, ShopServer.USER, ShopServer.KEY);
        HomeFragment.URL = "http://localhost:" + server.getPort() + "/";
        HomeFragment.user = ShopServer.USER;
        HomeFragment.key = ShopServer.KEY;
        return server;
    }

    /** Stores the seeded user as a signed-in device has it. */
    public static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("firebaseUID", USER_ID)
                .putString("firstName", "Karwan")
                .putString("lastName", "Aziz")
                .putString("phoneNumber", "07501234567")
                .commit();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the drawer's settings item (index 6) in the main screen. */
    public static void openSettings(MainActivity activity) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigationView.getMenu().getItem(6));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home screen's product at the position and opens the details screen it starts. */
    public static ProductDetailsActivity openHomeProduct(MainActivity activity, int position) {
        RecyclerView products = activity.findViewById(R.id.productRecycler);
        waitUntil(() -> products.findViewHolderForAdapterPosition(position) != null);
        products.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
    }
}
