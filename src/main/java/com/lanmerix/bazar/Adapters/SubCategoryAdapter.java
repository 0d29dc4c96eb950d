/*
 * Shows category names as RecyclerView rows and reports taps back by position. Each row is
 * inflated from sub_category_custom_layout, and binding writes only the category name into it.
 * Each holder registers itself as its row's click listener and forwards the tapped row's position
 * to the OnItemListener given to the adapter, which decides what the tap does.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.bazar.Module.CategoryIcons;
import com.lanmerix.bazar.R;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.indicatorViewHolder> {

    private Context context;
    private ArrayList<CategoryIcons> categoryIconsArrayList;
    private SubCategoryAdapter.OnItemListener onItemListener;


    public SubCategoryAdapter(Context mContext, ArrayList<CategoryIcons> categoryIconsArrayList, OnItemListener onItemListener) {
        this.context = mContext;
        this.categoryIconsArrayList = categoryIconsArrayList;
        this.onItemListener = onItemListener;
    }

    @Override
    public SubCategoryAdapter.indicatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root and attach false leaves the row unattached; RecyclerView adds
        // it later, and the XML root's layout parameters are not resolved against the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.sub_category_custom_layout, null, false);
        return new indicatorViewHolder(view, onItemListener);
    }


    @Override
    public void onBindViewHolder(SubCategoryAdapter.indicatorViewHolder holder, int position) {

        CategoryIcons categoryIcons = categoryIconsArrayList.get(position);

        holder.category_title.setText(categoryIcons.getCategoryName());

    }

    @Override
    public int getItemCount() {
        return categoryIconsArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SubCategoryAdapter.OnItemListener onItemListener;
        TextView category_title;

        indicatorViewHolder(View itemView, SubCategoryAdapter.OnItemListener onItemListener) {
            super(itemView);
            category_title = itemView.findViewById(R.id.category_title);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row that was removed
            // or is waiting for layout, and that value is passed on unchecked.
            onItemListener.OnItemClick(getAdapterPosition());
        }


    }

    /**
     * Implemented by the screen that owns the list; position is the adapter position of the tapped
     * row.
     */
    public interface OnItemListener {
        void OnItemClick(int position);
    }
}
