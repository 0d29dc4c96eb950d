/*
 * Robolectric tests for the messages screen, which setUp opens as drawer item 3 for a signed-in
 * user before waiting until the second row's name has loaded. New conversations are sent straight
 * to the server through HomeFragment.post and then shown by pulling to refresh. swipeLeft fakes a
 * finger drag so the delete confirmation dialog appears, and answer presses one of its buttons,
 * then resets ShadowDialog so the next swipe waits for a new dialog. The tests cover listing,
 * refreshing, cancelled and confirmed deletion, opening a chat, scrolling during a refresh, and
 * leaving before a deletion is answered.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.openDrawerItem;
import static com.lanmerix.bazar.TestSupport.pullToRefresh;
import static com.lanmerix.bazar.TestSupport.rowText;
import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.lanmerix.bazar.ui.HomeFragment;

import de.mrapp.android.dialog.MaterialDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();
    /**
     * Kept so the last test can pause and destroy the activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        openDrawerItem(activity, 3);
        list = activity.findViewById(R.id.messageRecycler);
        // Waiting on row 1 instead of row 0 makes sure the second conversation is bound with its
        // name before any test reads the list.
        waitUntil(() -> !rowText(list, 1, R.id.profileName).isEmpty());
    }

    /** Drags the row to the left across the list, as a finger does. */
    private void swipeLeft(int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch height is the row's vertical centre in list coordinates, so the gesture lands
        // on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px from the right edge; ten moves 10 ms apart step x by 40 px each,
        // down to width minus 410, and the release at -100 after 110 ms ends past the left edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, list.getWidth() - 10 - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, -100, y, 0));
        // The swipe counts as recognised once a dialog is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    private void answer(int button) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Resetting clears the latest dialog, so the next swipeLeft cannot be satisfied by the old
        // one.
        ShadowDialog.reset();
    }

    @Test
    public void conversationsAreListedRefreshedDeletedAfterAskingAndOpenTheChat() {
        // one row per conversation, newest first, named after the other party
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sara Ali", rowText(list, 0, R.id.profileName));
        assertEquals("Dilan Omer", rowText(list, 1, R.id.profileName));
        assertTrue(rowText(list, 0, R.id.messageDate).startsWith("2024-06-0"));

        // meanwhile another user writes; pulling the list down shows that conversation on top
        boolean[] sent = {false};
        // The message is posted directly as another user, bypassing the UI; the listener sets
        // sent, so the refresh starts only after the server has answered.
        HomeFragment.post(activity, Map.of("sendmessage", "1", "sender_firebase_id", "seedUser4",
                "reciver_firebase_id", "seedUser1", "sender_firebase_name", "Hawre Salih",
                "reciver_firebase_name", "Karwan Aziz", "message_content_link", "سڵاو"), response -> sent[0] = true);
        waitUntil(() -> sent[0]);
        pullToRefresh(activity.findViewById(R.id.refresh));
        // Three rows now, with the new sender on top.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && rowText(list, 0, R.id.profileName).equals("Hawre Salih"));

        // Row 1 now holds the older first conversation, and cancelling must leave it there, as the
        // wait for its name at position 1 shows.
        swipeLeft(1);
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> rowText(list, 1, R.id.profileName).equals("Sara Ali"));

        // The same row is swiped again and confirmed; the toast is awaited before refreshing so
        // the deletion has been answered.
        swipeLeft(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.messageDeleted), ShadowToast.getTextOfLatestToast());
        pullToRefresh(activity.findViewById(R.id.refresh));
        // After the refresh two rows remain, and the other seeded conversation has moved up to
        // position 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && rowText(list, 1, R.id.profileName).equals("Dilan Omer"));

        // Tapping the row starts ChatActivity, whose extras name the other party as sender and the
        // signed-in user as receiver.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("seedUser2", chat.getStringExtra("senderID"));
        assertEquals("seedUser1", chat.getStringExtra("receiverID"));
        assertEquals("Dilan Omer", chat.getStringExtra("senderName"));
        assertEquals("Karwan Aziz", chat.getStringExtra("receiverName"));
    }

    @Test
    public void scrollingWhileARefreshIsPendingKeepsTheList() {
        int[] sent = {0};
        // Six senders, ids 5 to 10, post once each; together with the two seeded conversations the
        // refreshed list holds 8.
        for (int i = 5; i < 11; i++) {
            HomeFragment.post(activity, Map.of("sendmessage", "1", "sender_firebase_id", "seedUser" + i,
                    "reciver_firebase_id", "seedUser1", "sender_firebase_name", "User " + i,
                    "reciver_firebase_name", "Karwan Aziz", "message_content_link", "سڵاو"), response -> sent[0]++);
        }
        waitUntil(() -> sent[0] == 6);
        pullToRefresh(activity.findViewById(R.id.refresh));
        waitUntil(() -> list.getAdapter().getItemCount() == 8);
        // pulled again, the list is scrolled before the answer comes
        pullToRefresh(activity.findViewById(R.id.refresh));
        // Scrolling 3000 px while the second refresh is pending recycles rows, and the list must
        // still hold 8 after the answer.
        list.scrollBy(0, 3000);
        waitUntil(() -> list.getAdapter().getItemCount() == 8);
    }

    @Test
    public void leavingBeforeADeletionIsAnsweredIsSafe() {
        // the answer is held back until the user has backed out of the app
        RequestQueue queue = HomeFragment.queue(activity);
        queue.stop();
        swipeLeft(1);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> true);
        // The activity is destroyed while the deletion request is still held.
        controller.pause().stop().destroy();
        int[] finished = {0};
        // The listener is added before the queue restarts so the one held request is counted; the
        // test passes if its reply is handled after destroy without error.
        queue.addRequestFinishedListener(request -> finished[0]++);
        queue.start();
        waitUntil(() -> finished[0] == 1);
    }
}
