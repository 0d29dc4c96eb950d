/*
 * Binds a list of Messages to rows of the messages_list layout, each showing the other party's
 * name, the message text and a readable date. On every bind, onBindViewHolder reads the current
 * user's ID from the "userInfo" preferences to decide which name is shown, and getDate turns the
 * stored timestamp into text. A tap on a row reaches the OnItemListener passed to the constructor,
 * which receives that row's adapter position.
 */
package com.lanmerix.bazar.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.Messages;
import com.lanmerix.bazar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.indicatorViewHolder> {

    /**
     * The caller's own list is stored, so items the caller adds or removes are what later binds
     * read.
     */
    private ArrayList<Messages> messagesArrayList;
    private Context context;
    private OnItemListener onItemListener;
    /**
     * Reassigned on each bind and only read within that same bind, so no state carries over
     * between rows.
     */
    SharedPreferences sharedPreferences;

    public MessagesAdapter(Context context, ArrayList<Messages> messagesArrayList, OnItemListener onItemListener) {
        this.context = context;
        this.messagesArrayList = messagesArrayList;
        this.onItemListener = onItemListener;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View listItem = layoutInflater.inflate(R.layout.messages_list, null, false);

        return new indicatorViewHolder(listItem, onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, final int position) {
        final Messages messages = messagesArrayList.get(position);
        // Preferences are read on every bind, so an ID stored after the adapter was built is still
        // picked up. A missing ID gives an empty string, so any message with a non-empty sender ID
        // shows the sender's name.
        sharedPreferences = context.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        String firebaseUID = sharedPreferences.getString("firebaseUID", "");

        // Show the other party of the conversation
        if(messages.getSenderID().equals(firebaseUID)){
            holder.profileName.setText(messages.getReceiverName());
        } else {
            holder.profileName.setText(messages.getSenderName());
        }

        holder.profileMessage.setText(messages.getMessageText());
        holder.messageDate.setText(getDate(messages.getMessageDate()));
    }

    // Timestamp is in seconds
    private String getDate(long time_stamp) {

        // The calendar uses the device's default time zone, so the same timestamp can show
        // different clock times on different devices.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // Calendar expects milliseconds, so seconds are multiplied by 1000; for example, 90
        // becomes 90000 ms, which is 90 seconds after the epoch.
        cal.setTimeInMillis(time_stamp * 1000);
        // hh is a 12-hour hour, so the aa marker is what tells morning from evening in the shown
        // text.
        return DateFormat.format("yyyy-MM-dd hh:mm:ss aa", cal).toString();

    }

    @Override
    public int getItemCount() {
        return messagesArrayList.size();
    }

    /**
     * Finds the three text views once when a row is inflated, so rebinding a recycled row only
     * sets text, and forwards whole-row taps.
     */
    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView profileName;
        OnItemListener onItemListener;
        TextView profileMessage;
        TextView messageDate;

        indicatorViewHolder(View itemView, OnItemListener onItemListener) {
            super(itemView);

            //Initialize the views
            profileName = itemView.findViewById(R.id.profileName);
            profileMessage = itemView.findViewById(R.id.profileMessage);
            messageDate = itemView.findViewById(R.id.messageDate);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, not at bind time, so it reflects any
            // changes to the list since the row was bound.
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }

    /**
     * Implemented by the screen that owns the list. It receives the tapped row's position, which
     * it can use to index the same list.
     */
    public interface OnItemListener {
        void OnItemClick(int position);
    }
}
