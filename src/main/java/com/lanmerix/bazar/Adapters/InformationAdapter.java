/*
 * Lists information entries as rows showing only each entry's title and tells the caller which row
 * was tapped. Holders are created from the preferences_info layout and bound to the entry at the
 * same index in the constructor's list. They forward clicks to the shared OnItemListener with the
 * row's current adapter position, so the caller must index the same list it passed in.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.Information;
import com.lanmerix.bazar.R;

import java.util.ArrayList;

public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.indicatorViewHolder> {

    private Context context;
    private ArrayList<Information> informationArrayList;
    private InformationAdapter.OnItemListener onItemListener;

    public InformationAdapter(Context context, ArrayList<Information> informationArrayList, InformationAdapter.OnItemListener onItemListener) {
        this.context = context;
        this.informationArrayList = informationArrayList;
        this.onItemListener = onItemListener;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.preferences_info,
                null, false);
        return new indicatorViewHolder(view, onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, int position) {
        Information information = informationArrayList.get(position);
        // Only the title is read from the entry.
        holder.title.setText(information.getTitle());
    }
    @Override
    public int getItemCount() {
        return informationArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        OnItemListener onItemListener;

        indicatorViewHolder(@NonNull View itemView, OnItemListener onItemListener) {
            super(itemView);
            title = itemView.findViewById(R.id.infoText);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // The listener gets an index, not the entry; the caller resolves it against its list.
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }
    /**
     * Implemented by the screen that owns the list to react to a tapped row.
     */
    public interface  OnItemListener{
        void OnItemClick(int position);
    }
}
