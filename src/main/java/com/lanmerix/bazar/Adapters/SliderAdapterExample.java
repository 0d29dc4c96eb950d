/*
 * Feeds banner images into an auto image slider. The list given to the constructor or to
 * renewItems is held as the same object, and each slide is inflated from custom_slide_show.
 * onBindViewHolder loads the item's image URL through Glide, with a cross-fade, into the slide's
 * ImageView. renewItems, deleteItem and addItem each end with notifyDataSetChanged, so the slider
 * rebuilds from the current list.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.Module.BannerImages;
import com.lanmerix.bazar.R;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    private List<BannerImages> mSliderItems = new ArrayList<>();

    private Context context;

    public SliderAdapterExample(Context context, List<BannerImages> sliderDataArrayList) {
        this.context = context;
        // The caller's list replaces the default empty one without a copy, so later changes the
        // caller makes to it reach getCount and onBindViewHolder; a null list fails at the first
        // getCount.
        mSliderItems = sliderDataArrayList;
    }

    public void renewItems(List<BannerImages> sliderItems) {
        mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        // position must lie in 0..size-1, or List.remove throws IndexOutOfBoundsException.
        mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(BannerImages sliderItem) {
        mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // With a null root, the layout parameters on the XML root are not resolved against the
        // parent.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_slide_show, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        // position indexes the current list, so it follows any renewItems, deleteItem or addItem
        // that came before this bind.
        BannerImages sliderItem = mSliderItems.get(position);

        Glide.with(context)
                .load(sliderItem.getImg_url())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.imageViewBackground);
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        ImageView imageViewBackground;


        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.imageView);

        }
    }
}
