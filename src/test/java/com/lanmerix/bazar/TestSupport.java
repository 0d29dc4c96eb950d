package com.lanmerix.bazar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.lanmerix.bazar.ui.HomeFragment;
import com.lanmerix.shopserver.ShopServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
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

    /** A fresh shop stand-in for each test, the app pointed at it. */
    public static class ShopServerRule extends ExternalResource {
        private ShopServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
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

    /** Picks the drawer item at that index and lets the screen it opens come up. */
    public static void openDrawerItem(MainActivity activity, int index) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().getItem(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view in a shown row of the list, or "" while that row is not laid out. */
    public static String rowText(RecyclerView list, int position, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    /**
     * Pulls the list down. SwipeRefreshLayout calls its listener once its spinner animation ends,
     * which Robolectric does not report to the view, so the listener the screen set is called here.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
