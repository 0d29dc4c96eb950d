/*
 * Feeds a ViewPager with one page per BannerImages entry, each showing that entry's image loaded
 * by Glide with a cross-fade. instantiateItem inflates a page, adds it to the container and
 * returns the view itself as the page's key. isViewFromObject matches that key by identity, and
 * destroyItem removes it. Pages have no click handling.
 */
package com.lanmerix.bazar.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.Module.BannerImages;
import com.lanmerix.bazar.R;

import java.util.List;

public class ProductImageAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<BannerImages> bannerImages;
    private long mLastClickTime = 0;

    public ProductImageAdapter(Context context, List<BannerImages> bannerImages) {
        this.context = context;
        this.bannerImages = bannerImages;
    }

    @Override
    public int getCount() {
        return bannerImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity comparison
        // is all that is needed.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for each page and kept in the field, which no other method
        // here reads.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.custom_layout_product, null);


        final BannerImages bannerImage = bannerImages.get(position);

        ImageView imageView = view.findViewById(R.id.imageView);


        Glide.with(context)
                .load(bannerImage.getImg_url())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);

        // The view must be added to the container and also returned, because destroyItem later
        // gets this same object and removes it.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
