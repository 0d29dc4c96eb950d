/*
 * getItemOffsets reserves height pixels under each row. onDraw then paints a filled rectangle into
 * that gap for each attached child, across the list's width inside its padding. Both methods use
 * the same height field, so the line fills the gap exactly and does not cover the rows.
 */
package com.lanmerix.bazar.Module;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given colour and height (in pixels) under each row.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public SimpleDividerItemDecoration(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom offset is set, so the last row also gets a gap under it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Goes over only the children the list currently holds, which are the rows laid out on
        // screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The child's bottom edge is the top of its reserved gap. For example, a row ending at
            // 120 with height 1 draws from 120 to 121.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
