// Stand-in for the FishBun image picker library (com.sangcomz.fishbun): FishBun.with(...) gives a
// builder whose startAlbum() starts PickerActivity for result (request code 27) from the fragment
// or activity; the picked images come back as ArrayList<Uri> extra "intent_path".
// Only the picker count, the already selected images and the two texts have an effect; the
// look-and-feel setters are accepted and ignored.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

import java.util.ArrayList;

public final class FishBun {
    public static final int REQUEST_CODE = 27;

    private FishBun() {
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment, null);
    }

    public static Builder with(Activity activity) {
        return new Builder(null, activity);
    }

    public static final class Builder {
        private final Fragment fragment;
        private final Activity activity;
        private int pickerCount = Integer.MAX_VALUE;
        private ArrayList<Uri> selectedImages = new ArrayList<>();
        private String limitReachedText;
        private String nothingSelectedText;

        private Builder(Fragment fragment, Activity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        /**
         * The adapter is ignored in this stub. In FishBun it is the loader that draws the images
         * shown on the album and picker screens.
         */
        public Builder setImageAdapter(ImageAdapter adapter) { return this; }
        public Builder setPickerCount(int count) { pickerCount = count; return this; }
        public Builder setSelectedImages(ArrayList<Uri> images) {
            selectedImages = images != null ? new ArrayList<>(images) : new ArrayList<Uri>();
            return this;
        }
        /**
         * These look-and-feel setters change nothing here. FishBun applies them to its own
         * screens, for example the action bar colours, the camera item and GIF filtering.
         */
        public Builder setActionBarColor(int color, int statusBarColor, boolean lightStatusBar) { return this; }
        public Builder setActionBarTitleColor(int color) { return this; }
        public Builder setButtonInAlbumActivity(boolean show) { return this; }
        public Builder setCamera(boolean camera) { return this; }
        public Builder exceptGif(boolean except) { return this; }
        public Builder hasCameraInPickerPage(boolean has) { return this; }
        public Builder setReachLimitAutomaticClose(boolean close) { return this; }
        public Builder setHomeAsUpIndicatorDrawable(Drawable drawable) { return this; }
        public Builder setDoneButtonDrawable(Drawable drawable) { return this; }
        public Builder setAllViewTitle(String title) { return this; }
        public Builder setActionBarTitle(String title) { return this; }
        public Builder textOnImagesSelectionLimitReached(String text) { limitReachedText = text; return this; }
        public Builder textOnNothingSelected(String text) { nothingSelectedText = text; return this; }

        /** Starts PickerActivity for result with request code 27. */
        public void startAlbum() {
            Context context = fragment != null ? fragment.requireContext() : activity;
            Intent intent = new Intent(context, PickerActivity.class)
                    .putParcelableArrayListExtra(PickerActivity.EXTRA_SELECTED, selectedImages)
                    .putExtra(PickerActivity.EXTRA_PICKER_COUNT, pickerCount)
                    .putExtra(PickerActivity.EXTRA_LIMIT_TEXT, limitReachedText)
                    .putExtra(PickerActivity.EXTRA_NOTHING_TEXT, nothingSelectedText);
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
}
