/*
 * Robolectric test of the offline snackbar. setConnected swaps the shadow ConnectivityManager's
 * active network and broadcasts CONNECTIVITY_ACTION as the system would, and notices walks the
 * window's view tree, collecting each shown snackbar's message and action text. The test opens
 * favorites, messages and my ads while offline and expects exactly one notice on each. It then
 * checks that the notice goes on reconnect, returns on disconnect and stays away after the
 * activity pauses.
 */
package com.lanmerix.bazar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineNoticeTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
    }

    /** Switches the connection and tells the device about it, as the system does. */
    private void setConnected(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // State and detailed state are both taken from the flag, so code reading either one sees
        // the same connection.
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Only the broadcast tells the app; the shadow change on its own is not announced.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Settling after each switch lets a snackbar finish showing or leaving before notices
        // looks.
        settle();
    }

    /** Lets snackbars come and go; longer than a snackbar that is not indefinite stays. */
    private void settle() {
        // Idling the main looper runs the queued animations and timeouts in simulated time instead
        // of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Message and action text of every snackbar on screen. */
    private List<String> notices(View view, List<String> found) {
        // isShown leaves out hidden or detached snackbars, and the walk stops at a snackbar
        // instead of searching inside it.
        if (view instanceof Snackbar.SnackbarLayout && view.isShown()) {
            // Each entry has the form message, slash, action, which is the form the test builds
            // for comparison.
            found.add(((TextView) view.findViewById(com.google.android.material.R.id.snackbar_text)).getText() + " / "
                    + ((TextView) view.findViewById(com.google.android.material.R.id.snackbar_action)).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                notices(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private List<String> notices(MainActivity activity) {
        return notices(activity.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void favoritesMessagesAndMyAdsShowTheNoticeWhileOfflineUntilTheyPause() {
        setConnected(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        List<String> notice = List.of(activity.getString(R.string.noInternet) + " / "
                + activity.getString(R.string.goto_settings));
        // favorites, messages, my ads: each screen shows one, the one before it was destroyed on pause
        for (int item : new int[]{2, 3, 5}) {
            TestSupport.openDrawerItem(activity, item);
            settle();
            // Comparing whole lists checks for exactly one notice, so a leftover from the previous
            // screen would fail.
            assertEquals("drawer item " + item, notice, notices(activity));
        }

        setConnected(true);
        // Reconnecting must dismiss the notice, and disconnecting again must bring back exactly
        // one.
        assertEquals(List.of(), notices(activity));
        setConnected(false);
        assertEquals(notice, notices(activity));

        controller.pause();
        settle();
        // Once paused, the notice is gone, and a further disconnect broadcast brings none back.
        assertEquals(List.of(), notices(activity));
        setConnected(false);
        assertEquals(List.of(), notices(activity));
    }
}
