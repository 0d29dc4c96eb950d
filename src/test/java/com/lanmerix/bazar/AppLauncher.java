/*
 * Builds MainActivity on a fixed 360x640 dp xhdpi screen, so the screenshot size is the same on
 * each run. It waits until the product list has an item and lets the main looper run a while
 * longer before reading the screen. The visible texts of the window's decor view are then printed
 * depth-first, and the same view is drawn into a bitmap and saved as a PNG.
 */
package com.lanmerix.bazar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way this machine can run it: MainActivity under Robolectric, against the
 * shop server already running at HomeFragment.URL. Waits for the home screen, prints its texts
 * and writes target/app-home.png. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView products = activity.findViewById(R.id.productRecycler);
        TestSupport.waitUntil(() -> products.getAdapter().getItemCount() > 0);
        // Gives work queued after the first product appears about one second of looper runs (20 ×
        // 50 ms) before the screen is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. The quality value 100 has no effect for
        // PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-home.png");
    }

    private void printTexts(View view) {
        // Views that are INVISIBLE or GONE are skipped along with all their children, so an
        // ancestor's visibility alone decides.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
