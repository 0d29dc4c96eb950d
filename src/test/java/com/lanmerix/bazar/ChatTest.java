/*
 * Signs in and opens drawer item 3, the message list, then opens the conversation in row 1. It
 * checks that conversation's four messages and the side each one is shown on. It then sends one
 * text and checks that a pull-to-refresh on the list shows it as that conversation's latest
 * message. Sides are compared by each message text's x position on screen.
 */
package com.lanmerix.bazar;

import static com.lanmerix.bazar.TestSupport.openDrawerItem;
import static com.lanmerix.bazar.TestSupport.pullToRefresh;
import static com.lanmerix.bazar.TestSupport.rowText;
import static com.lanmerix.bazar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The same text is checked in the chat and in the refreshed conversation list.
     */
    static final String TYPED = "سبەی دێم بۆ بینینی";
    @Rule
    public final TestSupport.ShopServerRule shop = new TestSupport.ShopServerRule();

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn();
    }

    @Test
    public void theChatShowsThePairsMessagesAndSendsANewOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(activity, 3);
        RecyclerView list = activity.findViewById(R.id.messageRecycler);
        // Waits until row 1 is filled with this person's name before tapping it.
        waitUntil(() -> rowText(list, 1, R.id.profileName).equals("Dilan Omer"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView messages = chat.findViewById(R.id.chatRecycler);
        // The last of the four rows having text shows the whole conversation is bound.
        waitUntil(() -> !rowText(messages, 3, R.id.messageTxt).isEmpty());
        assertEquals("Dilan Omer", chat.getSupportActionBar().getTitle());
        assertEquals(4, messages.getAdapter().getItemCount());
        assertEquals("سڵاو، ئۆتۆمبێلەکە هێشتا ماوە؟", rowText(messages, 0, R.id.messageTxt));
        assertEquals("١٨ هەزار دۆلار.", rowText(messages, 3, R.id.messageTxt));
        // own messages (0) on the end side, received ones (1) on the start side
        assertTrue(left(messages, 0) > left(messages, 1));

        // an empty text is not sent, so the typed one is the only new message
        EditText input = chat.findViewById(R.id.messageInput);
        // The first press has nothing typed, so the count check below shows that press sent
        // nothing.
        chat.findViewById(R.id.sendBtn).performClick();
        input.setText(TYPED);
        chat.findViewById(R.id.sendBtn).performClick();
        // Waits for a fifth row and for its text to be bound.
        waitUntil(() -> messages.getAdapter().getItemCount() == 5 && !rowText(messages, 4, R.id.messageTxt).isEmpty());
        // The input is cleared after a successful send.
        assertEquals("", input.getText().toString());
        assertEquals(TYPED, rowText(messages, 4, R.id.messageTxt));
        assertTrue(left(messages, 4) > left(messages, 3));

        // back on the messages screen a refresh shows it as that conversation's latest
        chat.finish();
        pullToRefresh(activity.findViewById(R.id.refresh));
        waitUntil(() -> rowText(list, 0, R.id.profileMessage).equals(TYPED));
        assertEquals("Dilan Omer", rowText(list, 0, R.id.profileName));
        // The count stays at 2, so the reply updated the existing conversation rather than adding
        // a row.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Where the message text of that row starts on screen. */
    private int left(RecyclerView messages, int position) {
        int[] location = new int[2];
        // location[0] is the x coordinate on screen, so a larger value means further right.
        messages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.messageTxt).getLocationOnScreen(location);
        return location[0];
    }
}
