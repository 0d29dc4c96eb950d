/*
 * Supplies banner pages to a ViewPager, one per BannerImages entry, each image stretched to fill
 * its page and loaded by Glide with the banner drawable as a placeholder. A tap on a page opens
 * ProductDetailsActivity with the banner's product ID as the "productID" extra. Banners without an
 * ID ignore taps. Each page is its own key: instantiateItem adds the view and returns it, and
 * destroyItem removes it.
 */
package com.lanmerix.bazar.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.Module.BannerImages;
import com.lanmerix.bazar.ProductDetailsActivity;
import com.lanmerix.bazar.R;

import java.util.List;

public class SlideShowAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<BannerImages> bannerImages;
    private long mLastClickTime = 0;

    public SlideShowAdapter(Context context, List<BannerImages> bannerImages) {
        this.context = context;
        this.bannerImages = bannerImages;
    }

    @Override
    public int getCount() {
        return bannerImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The entry is read first so that the click lambda captures this page's banner rather than
        // a position that could later point elsewhere.
        final BannerImages bannerImage = bannerImages.get(position);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.custom_slide_show, null);

        ImageView imageView = view.findViewById(R.id.imageView);
        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio, so it
        // fills the page even when its proportions differ.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // AUTOMATIC lets Glide choose which cached form to keep based on the source, so pages that
        // are rebuilt while swiping can reuse earlier loads.
        Glide.with(context).load(bannerImage.getImg_url())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.banner)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);

        // Open the linked product, if the banner has one
        view.setOnClickListener(v -> {

            // Both a null ID and an empty ID skip navigation, so such a banner does nothing when
            // tapped.
            if (bannerImage.getProduct_id() == null || bannerImage.getProduct_id().isEmpty()) {
                return;
            }
            Intent intent = new Intent(context, ProductDetailsActivity.class);
            intent.putExtra("productID", bannerImage.getProduct_id());
            context.startActivity(intent);

        });

        // The page must be added to the container and also returned, because destroyItem later
        // receives this same view to remove.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
