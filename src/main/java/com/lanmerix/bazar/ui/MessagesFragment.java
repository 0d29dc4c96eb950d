/*
 * Shows the signed-in user's conversations in a list. The rows come from the server as a JSON
 * array. Tapping a row opens ChatActivity for that conversation. Swiping a row left asks for
 * confirmation, then removes the row locally and asks the server to delete the conversation.
 * messagesArrayList is the one list shared by the adapter, the swipe callback and the click
 * handler, and each change to it is followed by an adapter notify call. Requests use the shared
 * credentials in HomeFragment.user and HomeFragment.key, and the user ID comes from the "userInfo"
 * preferences.
 */
package com.lanmerix.bazar.ui;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanmerix.bazar.Adapters.MessagesAdapter;
import com.lanmerix.bazar.ChatActivity;
import com.lanmerix.bazar.Module.Messages;
import com.lanmerix.bazar.Module.SimpleDividerItemDecoration;
import com.lanmerix.bazar.R;

import de.mrapp.android.dialog.MaterialDialog;
import de.mrapp.android.dialog.animation.RectangleRevealAnimation;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.imaginativeworld.oopsnointernet.NoInternetSnackbar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter calls back into OnItemClick with the tapped row position, which indexes
 * messagesArrayList directly.
 */
public class MessagesFragment extends Fragment implements MessagesAdapter.OnItemListener {
    SharedPreferences sharedPreferences;
    String userID;
    RecyclerView messagesRecycler;
    /**
     * The same instance is handed to the adapter in onCreateView, so any add, remove or clear here
     * must be followed by a notify on messagesAdapter.
     */
    ArrayList<Messages> messagesArrayList;
    MessagesAdapter messagesAdapter;
    SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Empty-state view, made visible whenever the adapter reports zero rows after a load or a
     * delete.
     */
    RelativeLayout background;
    /**
     * Built again on each onResume and destroyed in onPause, so it lives only while the fragment
     * is in the foreground.
     */
    NoInternetSnackbar noInternetSnackbar;

    public MessagesFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_messages, container, false);
        // If no "firebaseUID" is stored, userID is the empty string, and that string is what gets
        // sent as firebase_id and compared in the swipe handler.
        sharedPreferences=getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        userID=sharedPreferences.getString("firebaseUID","");
        background=view.findViewById(R.id.background);
        messagesRecycler = view.findViewById(R.id.messageRecycler);
        messagesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The list must exist before the adapter is constructed on the next lines, because the
        // adapter is given this instance.
        messagesArrayList = new ArrayList<>();
        mySwipeRefreshLayout = view.findViewById(R.id.refresh);
        messagesRecycler.setItemAnimator(new DefaultItemAnimator());
        messagesRecycler.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), getResources().getColor(R.color.theme_divider), 1));
        messagesAdapter = new MessagesAdapter(getActivity(), messagesArrayList,this);
        messagesRecycler.setAdapter(messagesAdapter);
        // The request is asynchronous, so the list starts empty and rows are appended when the
        // reply arrives.
        loadMessages(HomeFragment.user, HomeFragment.key, userID);
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(messagesRecycler);

        mySwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // loadMessages only appends, so the list is cleared first; without this, each
                    // pull would duplicate every row.
                    messagesArrayList.clear();
                    messagesAdapter.notifyDataSetChanged();
                    loadMessages(HomeFragment.user, HomeFragment.key, userID);
                    // The spinner is hidden at once rather than when the reply arrives, so new
                    // rows can appear after the indicator has gone.
                    mySwipeRefreshLayout.setRefreshing(false);
                }
        );
        return view;
    }

     /**
      * A drag-direction mask of 0 and only LEFT for swipes means rows can be swiped left but never
      * dragged.
      */
     ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false rejects every move, since reordering is not supported.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
            // The position is read once and captured, so both dialog buttons act on the row that
            // was swiped.
            final int swipedPosition=viewHolder.getAdapterPosition();
            // Both IDs are read before the dialog opens, because the positive button removes the
            // row before it uses them.
            String receiverID=messagesArrayList.get(swipedPosition).getRecieverID();
            String senderID=messagesArrayList.get(swipedPosition).getSenderID();
            RectangleRevealAnimation animation = new
                    RectangleRevealAnimation.Builder(getActivity()).setX(0).setY(0)
                    .setWidth(0).setHeight(0).setDuration(500).create();
            MaterialDialog.Builder  builder = new MaterialDialog.Builder(getActivity());

            final  MaterialDialog confirmDialog =builder.create();

            builder.setTitle(R.string.areyousure);
            builder.setMessage(R.string.deleteMessage);
            builder.setShowAnimation(animation);
            builder.setCancelAnimation(animation);
            builder.setButtonTextColor(getResources().getColor(R.color.colorPrimary));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is removed locally before the server replies, and nothing puts it
                    // back if the delete request fails.
                    messagesArrayList.remove(swipedPosition);
                    messagesAdapter.notifyItemRemoved(swipedPosition);

                    // Picks the pair sent as user1 and user2. If userID is "A" and the row is A→B,
                    // it sends (A, B); if the row is B→A, it takes the else branch and sends (B,
                    // A).
                    if(senderID.equals(userID)&&!receiverID.equals(userID)){
                        deleteMessages(HomeFragment.user,HomeFragment.key,userID,receiverID);
                    }
                    else {
                        deleteMessages(HomeFragment.user,HomeFragment.key,senderID,userID);
                    }
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Rebinding the row draws it back in place, undoing the swipe offset that
                    // ItemTouchHelper left on it.
                    messagesAdapter.notifyItemChanged(swipedPosition);
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // super applies the swipe translation, and the fragment's method then paints the
            // background and icon for the row.
            MessagesFragment.this.onChildDraw(c,recyclerView,viewHolder,dX,dY,actionState,isCurrentlyActive);
        }

    };



    /**
     * Asks the server to delete the conversation between user1 and user2, through the one Volley
     * queue that the screens share.
     */
    public void deleteMessages(String user, String key, String user1, String user2) {
        // Form-encoded POST to the shared endpoint; the action is chosen by the "deletemessages"
        // parameter below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                response -> {
                    // Success is recognised only by this substring in the body. Any other reply,
                    // or one that comes after the user has left this screen, is ignored without a
                    // message.
                    if (response.contains("Delete is done") && isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.messageDeleted), Toast.LENGTH_SHORT).show();
                        // Shows the empty state when the deleted row was the last one.
                        if(messagesAdapter.getItemCount()==0){
                            background.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", user);
                params.put("key", key);
                params.put("user1", user1);
                params.put("user2", user2);
                // The same URL serves loading and deleting; this flag selects the delete action.
                params.put("deletemessages", "1");
                return params;
            }
        };

        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    public void loadMessages(String user, String key, String userID) {
        // Appends to messagesArrayList without clearing it, so callers that reload must clear the
        // list first, as the refresh listener does.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, HomeFragment.URL,
                response -> {

                    try {

                        // The response must be a JSON array. On a parse error, rows added before
                        // the bad entry stay in the list, and the adapter is notified of them.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // isNull is true both for a missing key and for a JSON null, so such
                            // entries are skipped without adding a row.
                            if(!jsonObject.isNull("message_id")) {
                                // The value is discarded, but getInt still throws if message_id is
                                // not numeric, which ends the loop and jumps to the catch.
                                jsonObject.getInt("message_id");
                                String senderID = jsonObject.getString("sender_firebase_id");
                                String receiverID = jsonObject.getString("reciver_firebase_id");
                                String messageText = jsonObject.getString("message_content_link");
                                String senderName = jsonObject.getString("sender_firebase_name");
                                String receiverName = jsonObject.getString("reciver_firebase_name");
                                // The timestamp is read as a long; a value that cannot be read as
                                // a number throws and jumps to the catch.
                                long messageDate = jsonObject.getLong("message_timestamp");
                                Messages messages = new Messages();
                                messages.setSenderID(senderID);
                                messages.setRecieverID(receiverID);
                                messages.setSenderName(senderName);
                                messages.setReceiverName(receiverName);
                                messages.setMessageText(messageText);
                                messages.setMessageDate(messageDate);
                                messagesArrayList.add(messages);
                            }

                        }

                            messagesAdapter.notifyDataSetChanged();
                            // An empty result shows the empty-state view. Otherwise the view is
                            // hidden and the list is made visible.
                            if (messagesAdapter.getItemCount() < 1) {
                                background.setVisibility(View.VISIBLE);
                            } else {
                                background.setVisibility(View.GONE);
                                messagesRecycler.setVisibility(View.VISIBLE);

                     }



                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                        messagesAdapter.notifyDataSetChanged();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.d(TAG, "onErrorResponse: Error ", error.getCause());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", user);
                params.put("key", key);
                // This flag selects the "last messages" listing, and firebase_id names the user
                // whose conversations are returned.
                params.put("getlastmessages", "1");
                params.put("firebase_id",userID);
                return params;
            }
        };
        HomeFragment.queue(getActivity()).add(stringRequest);
    }

    /**
     * Draws the swipe feedback behind the row: an accent-coloured background with a delete icon.
     * It is called for each frame of the swipe animation.
     */
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                .addBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent))
                .addActionIcon(R.drawable.ic_baseline_delete_forever_24)
                .create()
                .decorate();
    }


   @Override
    public void OnItemClick(int position) {
        // Hands the row's sender and receiver IDs and names to ChatActivity as four string extras.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("senderID",messagesArrayList.get(position).getSenderID());
       intent.putExtra("receiverID",messagesArrayList.get(position).getRecieverID());
       intent.putExtra("senderName",messagesArrayList.get(position).getSenderName());
       intent.putExtra("receiverName",messagesArrayList.get(position).getReceiverName());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snackbar is attached to the activity's content view, stays up indefinitely and shows
        // an action that goes to settings instead of a dismiss button.
        NoInternetSnackbar.Builder builder = new NoInternetSnackbar.Builder(getActivity(), getActivity().findViewById(android.R.id.content));
        builder.setIndefinite(true);
        builder.setNoInternetConnectionMessage(getResources().getString(R.string.noInternet));
        builder.setSnackbarActionText(getResources().getString(R.string.goto_settings));
        builder.setShowActionToDismiss(false);
        noInternetSnackbar = builder.build();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that happens before any resume has built the snackbar.
        if(noInternetSnackbar!=null)
            noInternetSnackbar.destroy();
    }
}
