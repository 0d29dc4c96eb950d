/*
 * Pages through a list of image URIs one per screen, loading each into a full-screen ImageView
 * with a Glide cross-fade. Each page's root view is itself the key returned to the ViewPager. That
 * is why isViewFromObject compares by identity and destroyItem can cast the key back to a View and
 * remove it.
 */
package com.lanmerix.bazar.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lanmerix.bazar.R;

import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    private Context context;
    private List<Uri> imagesFiles;
    private LayoutInflater layoutInflater;
    private long mLastClickTime = 0;

    public FullScreenImageAdapter(Context context, final List<Uri> imagesFiles) {
        this.context = context;
        this.imagesFiles = imagesFiles;
    }

    @Override
    public int getCount() {
        return this.imagesFiles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.fullscreen_image, null);
        ImageView imageView = view.findViewById(R.id.imageView2);
        // Glide loads the URI asynchronously, so the page is returned before its image appears.
        Glide.with(context).load(imagesFiles.get(position)).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        container.addView(view , 0);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view created in instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }
}
