/*
 * Lists every category as a row with its name and a round icon loaded by Glide, and reports taps
 * back to the caller. Rows are built from the list handed to the constructor, and each holder
 * keeps the same OnItemListener. When a row is clicked, the holder passes the row's current
 * adapter position to that listener, so the caller maps the index back into its own list.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanmerix.bazar.Module.CategoryIcons;
import com.lanmerix.bazar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AllCategoriesAdapter extends RecyclerView.Adapter<AllCategoriesAdapter.indicatorViewHolder> {

    private Context context;
    private OnItemListener onItemListener;
    private ArrayList<CategoryIcons> categoryIconsArrayList;

    public AllCategoriesAdapter(Context context, ArrayList<CategoryIcons> categoryIconsArrayList, OnItemListener onItemListener) {
        this.context = context;
        this.categoryIconsArrayList = categoryIconsArrayList;
        this.onItemListener = onItemListener;
    }

    @NonNull
    @Override
    public indicatorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent and is not attached here; RecyclerView adds it to the
        // list itself.
        View view = LayoutInflater.from(context).inflate(R.layout.all_categories_list,
                null, false);
        return new indicatorViewHolder(view,onItemListener);
    }

    @Override
    public void onBindViewHolder(@NonNull indicatorViewHolder holder, int position) {
        CategoryIcons list = categoryIconsArrayList.get(position);
        holder.category_title.setText(list.getCategoryName());
        // dontAnimate turns off Glide's transition, so a recycled row switches straight to the new
        // icon instead of fading in.
        Glide.with(context).load(list.getCategoryIcon()).dontAnimate().into(holder.logo);

    }
    @Override
    public int getItemCount() {
        return categoryIconsArrayList.size();
    }

    class indicatorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView category_title;
        CircleImageView logo;
        OnItemListener onItemListener;
        indicatorViewHolder(@NonNull View itemView, OnItemListener onItemListener) {
            super(itemView);
            category_title = itemView.findViewById(R.id.category_title);
            logo = itemView.findViewById(R.id.category_logo);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time rather than the position it
            // was bound with.
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }
    public interface  OnItemListener{
        void OnItemClick(int position);
    }
}
