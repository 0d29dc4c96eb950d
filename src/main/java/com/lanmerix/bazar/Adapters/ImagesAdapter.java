/*
 * Shows a list of image URIs, center-cropped through Glide, and lets the caller replace or shrink
 * that list. changePath swaps the whole list and rebinds every row, while removeAt deletes one
 * entry from the current list and notifies only the rows it affects. Taps report the row's current
 * position to the OnItemListener.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.R;

import java.util.ArrayList;
import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ViewHolder>{

    private Context context;
    private List<Uri> imagesFiles;
    private ImagesAdapter.OnItemListener onItemListener;
    public ImagesAdapter(Context context, List<Uri> imagesFiles, ImagesAdapter.OnItemListener onItemListener) {
        this.context = context;
        this.imagesFiles = imagesFiles;
        this.onItemListener = onItemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate Layout
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflating against parent without attaching keeps the layout parameters from the item
        // XML, while RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.view_image,
                parent, false);

        return new ViewHolder(view,onItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // Set image to ImageView
        Uri path = imagesFiles.get(position);

        Glide.with(context).load(path)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() { return this.imagesFiles.size(); }

    protected static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        OnItemListener onItemListener;
        public ViewHolder(final View itemView, OnItemListener onItemListener) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.image_view);
            this.onItemListener = onItemListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemListener.OnItemClick(getAdapterPosition());
        }
    }

    // Update list
    public void changePath(ArrayList<Uri> imagesFiles) {
        // The adapter keeps the passed list object itself, so later removeAt calls change that
        // same list.
        this.imagesFiles = imagesFiles;
        this.notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // Indices after position shift down by one. With five images, removeAt(1) leaves four and
        // re-notifies positions 1 to 3, so those rows rebind with their new positions.
        imagesFiles.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, imagesFiles.size() - position);
    }

    public interface OnItemListener{
        void OnItemClick(int position);
    }

}
