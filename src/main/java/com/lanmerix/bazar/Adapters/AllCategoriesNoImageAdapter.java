/*
 * Works like the icon version of the category list, but each row shows only the category name.
 * Rows are built from the constructor's list. Every holder forwards clicks to the one
 * OnItemListener with the row's current adapter position, leaving the caller to look up the
 * category at that index.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.CategoryIcons;
import com.lanmerix.bazar.R;

import java.util.ArrayList;

public class AllCategoriesNoImageAdapter extends RecyclerView.Adapter<AllCategoriesNoImageAdapter.indicatorViewHolder> {
    private Context context;
    private OnItemListener onItemListener;
    private ArrayList<CategoryIcons> categoryIconsArrayList;


    public AllCategoriesNoImageAdapter(Context context, ArrayList<CategoryIcons> categoryIconsArrayList, OnItemListener onItemListener) {
        this.context = context;
        this.categoryIconsArrayList = categoryIconsArrayList;
        this.onItemListener = onItemListener;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.all_categories_noimage_list,
                null, false);
        return new indicatorViewHolder(view, onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, int position) {
        // The CategoryIcons entry is used only for its name; its icon is not read here.
        CategoryIcons list = categoryIconsArrayList.get(position);
        holder.category_title.setText(list.getCategoryName());
    }

    @Override
    public int getItemCount() {
        return categoryIconsArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView category_title;
        OnItemListener onItemListener;

        indicatorViewHolder(@NonNull View itemView, OnItemListener onItemListener) {
            super(itemView);
            category_title = itemView.findViewById(R.id.category_title);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it stays correct if rows were shifted
            // with item-level notifications since binding.
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }
    /**
     * Callers implement this to learn which index was tapped; the adapter does nothing else on
     * click.
     */
    public interface  OnItemListener{
        void OnItemClick(int position);
    }
}
