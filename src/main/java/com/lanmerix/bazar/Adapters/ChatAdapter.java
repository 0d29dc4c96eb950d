/*
 * Renders chat messages as rows showing the text and a clock time. Each message is placed at the
 * end or the start of its row depending on whether the current user sent it. The current user's
 * firebase UID is read from the userInfo preferences on every bind and compared with the message's
 * sender ID. Timestamps are stored in seconds and converted by getDate. Taps are passed to the
 * OnItemListener given at construction, along with the row's adapter position.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.Messages;
import com.lanmerix.bazar.R;
import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.indicatorViewHolder> {

    private Context context;
    private OnItemListener onItemListener;
    private ArrayList<Messages> messagesArrayList;
    SharedPreferences sharedPreferences;
    public ChatAdapter(Context context, ArrayList<Messages> messagesArrayList, OnItemListener onItemListener) {
        this.context = context;
        this.messagesArrayList = messagesArrayList;
        this.onItemListener = onItemListener;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chat_messages_list,
                null, false);
        return new indicatorViewHolder(view,onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, int position) {
        Messages messages = messagesArrayList.get(position);
        // Read on every bind, so a changed stored UID applies to rows bound afterwards without
        // recreating the adapter.
        sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String firebaseUID = sharedPreferences.getString("firebaseUID", "");
        String firstName = sharedPreferences.getString("firstName", "");
        String lastName = sharedPreferences.getString("lastName", "");
        RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) holder.messageTxt.getLayoutParams();
        RelativeLayout.LayoutParams dateParams = (RelativeLayout.LayoutParams) holder.snd_date.getLayoutParams();
        // Own messages sit at the end, received ones at the start
        if (messages.getSenderID().equals(firebaseUID)) {
            holder.messageTxt.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            messageParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            dateParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            messageParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            dateParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            holder.messageTxt.setTextColor(ContextCompat.getColor(context, R.color.black));
            messageParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            dateParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            messageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            dateParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        }
        // Reassigning the params requests a new layout, so the changed rules are applied.
        holder.messageTxt.setLayoutParams(messageParams);
        holder.snd_date.setLayoutParams(dateParams);
        holder.messageTxt.setText(messages.getMessageText());
        holder.snd_date.setText(getDate(messages.getMessageDate()));
    }

    // time is in seconds
    private String getDate(long time) {
        // Seconds are multiplied by 1000 for Calendar. For example, 3600 becomes 3600000 ms, one
        // hour after the epoch, which shows as 01:00 AM when the device time zone is UTC.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time * 1000);
        // hh with aa gives a 12-hour clock with an AM or PM marker and no date, so messages sent
        // at the same clock time on different days get identical labels.
        return DateFormat.format("hh:mm aa", cal).toString();
    }
    @Override
    public int getItemCount() {
        return messagesArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaterialTextView snd_rcvTxt, messageTxt, snd_date;
        OnItemListener onItemListener;

        indicatorViewHolder(@NonNull View itemView, OnItemListener onItemListener) {
            super(itemView);
            snd_rcvTxt = itemView.findViewById(R.id.snd_rcvTxt);
            snd_date = itemView.findViewById(R.id.snd_date);
            messageTxt = itemView.findViewById(R.id.messageTxt);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the row's position at tap time; the caller looks up the message in its own
            // list.
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }

    public interface  OnItemListener{
        void OnItemClick(int position);
    }
}
