/*
 * Pins each ViewPager page in place and fades it by its distance from the current page, so pages
 * cross-fade.
 */
package com.lanmerix.bazar.Adapters;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadeOutTransformation implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position){
        page.setTranslationX(-position * page.getWidth());
        page.setAlpha(1 - Math.abs(position));
    }
}
