/*
 * Shows the image Uris from the launching intent in a swipeable pager and, on delete, only reports
 * which page was showing; removing that image is left to the screen that opened this one.
 */
package com.lanmerix.bazar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanmerix.bazar.Adapters.FullScreenImageAdapter;

import java.util.ArrayList;

/**
 * The picked photos full screen, opened at the tapped one (extras ImageList and clickPosition).
 * The delete action returns RESULT_OK with the shown photo's index as "Position".
 */
public class ShowImageFullScreen extends AppCompatActivity {
    ViewPager imagePager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty title leaves the bar with just the up arrow and the menu.
        getSupportActionBar().setTitle("");
        ArrayList<Uri> images = getIntent().getParcelableArrayListExtra("ImageList");
        imagePager = findViewById(R.id.fullImagePager);
        imagePager.setAdapter(new FullScreenImageAdapter(this, images));
        // The position arrives as a string extra, so it is parsed here; a missing or non-numeric
        // value makes parseInt throw and onCreate fail.
        imagePager.setCurrentItem(Integer.parseInt(getIntent().getStringExtra("clickPosition")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The index is the page shown now, not clickPosition: opened at 2 and swiped once to
            // the next page, Position is 3.
            setResult(RESULT_OK, new Intent().putExtra("Position", imagePager.getCurrentItem()));
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up sets no result, so the caller receives RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
