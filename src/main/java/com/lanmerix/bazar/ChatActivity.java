/*
 * Works out the two parties from the stored user and the intent extras, loads their conversation
 * from the server into the list, and sends new messages. After a successful send it reloads the
 * whole conversation instead of appending the message locally. The same extras work whether the
 * signed-in user sent or received the message that opened the chat.
 */
package com.lanmerix.bazar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Adapters.ChatAdapter;
import com.lanmerix.bazar.Module.Messages;
import com.lanmerix.bazar.ui.HomeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The messages between the signed-in user and the other party of the conversation, oldest first,
 * with a field to send a new one. The extras name both users; the other party is the one whose id
 * is not the stored firebaseUID.
 */
public class ChatActivity extends AppCompatActivity implements ChatAdapter.OnItemListener {
    /**
     * userID and userName belong to the signed-in user, otherID and otherName to the other party;
     * all four are set once in onCreate.
     */
    String userID, userName, otherID, otherName;
    ArrayList<Messages> messagesArrayList = new ArrayList<>();
    ChatAdapter chatAdapter;
    RecyclerView chatRecycler;
    EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        userID = userInfo.getString("firebaseUID", "");
        // First and last name are joined with a space, so a missing part leaves a leading or
        // trailing space.
        userName = userInfo.getString("firstName", "") + " " + userInfo.getString("lastName", "");
        String senderID = getIntent().getStringExtra("senderID");
        // For example, with firebaseUID "A" and senderID "B", userSent is false, so otherID is "B"
        // and otherName comes from "senderName".
        boolean userSent = userID.equals(senderID);
        otherID = userSent ? getIntent().getStringExtra("receiverID") : senderID;
        otherName = getIntent().getStringExtra(userSent ? "receiverName" : "senderName");
        getSupportActionBar().setTitle(otherName);

        chatRecycler = findViewById(R.id.chatRecycler);
        chatRecycler.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatAdapter(this, messagesArrayList, this);
        chatRecycler.setAdapter(chatAdapter);
        messageInput = findViewById(R.id.messageInput);
        findViewById(R.id.sendBtn).setOnClickListener(v -> sendMessage());
        loadMessages();
    }

    void loadMessages() {
        // Asks for the messages between user1 and user2; each element of the returned array
        // carries the sender, receiver, text and timestamp fields read below.
        HomeFragment.post(this, Map.of("getmessages", "1", "user1", userID, "user2", otherID), response -> {
            try {
                JSONArray jsonArray = new JSONArray(response);
                // Clearing inside the callback makes a reload replace the list instead of adding
                // the same messages again.
                messagesArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    Messages messages = new Messages();
                    messages.setSenderID(json.getString("sender_firebase_id"));
                    messages.setRecieverID(json.getString("reciver_firebase_id"));
                    messages.setSenderName(json.getString("sender_firebase_name"));
                    messages.setReceiverName(json.getString("reciver_firebase_name"));
                    messages.setMessageText(json.getString("message_content_link"));
                    messages.setMessageDate(json.getLong("message_timestamp"));
                    messagesArrayList.add(messages);
                }
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the newest message, the last one; skipped on an empty list, where
                // size() - 1 would be -1.
                if (!messagesArrayList.isEmpty()) {
                    chatRecycler.scrollToPosition(messagesArrayList.size() - 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    void sendMessage() {
        // Trimmed first, so input made only of spaces sends nothing.
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        HomeFragment.post(this, Map.of("sendmessage", "1",
                "sender_firebase_id", userID,
                "reciver_firebase_id", otherID,
                "sender_firebase_name", userName,
                "reciver_firebase_name", otherName,
                "message_content_link", text), response -> {
            // Success is found by the text "is sent" in the response; on anything else the input
            // is kept so the user can send again.
            if (response.contains("is sent")) {
                messageInput.setText("");
                loadMessages();
            }
        });
    }

    @Override
    public void OnItemClick(int position) {
        // A tap on a message has no action
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
