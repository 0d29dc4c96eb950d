// Stand-in for the RectangleRevealAnimation of the mrapp AndroidMaterialDialog library
// (de.mrapp.android.dialog.animation): a dialog window grows from the rectangle (x, y, width,
// height) to full size over the duration when shown, and shrinks back to it when cancelled.
package de.mrapp.android.dialog.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

public class RectangleRevealAnimation {
    private final int x, y, width, height;
    private final long duration;

    private RectangleRevealAnimation(Builder b) {
        x = b.x;
        y = b.y;
        width = b.width;
        height = b.height;
        duration = b.duration;
    }

    /** Scales the view from the rectangle up to its full size. */
    public void animateShow(View view) {
        animate(view, ratio(width, view.getWidth()), ratio(height, view.getHeight()), 1f, 1f, null);
    }

    /** Scales the view down to the rectangle, then runs endAction and restores the view's size. */
    public void animateHide(View view, Runnable endAction) {
        animate(view, 1f, 1f, ratio(width, view.getWidth()), ratio(height, view.getHeight()), endAction);
    }

    private void animate(final View view, float fromX, float fromY, float toX, float toY, final Runnable endAction) {
        view.setPivotX(x);
        view.setPivotY(y);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromX, toX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromY, toY));
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endAction != null) endAction.run();
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });
        animator.start();
    }

    private static float ratio(int size, int full) {
        return full > 0 ? Math.min(1f, (float) size / full) : 0f;
    }

    public static class Builder {
        private int x, y, width, height;
        private long duration;

        public Builder(Context context) {
        }

        public Builder setX(int x) { this.x = x; return this; }
        public Builder setY(int y) { this.y = y; return this; }
        public Builder setWidth(int width) { this.width = width; return this; }
        public Builder setHeight(int height) { this.height = height; return this; }
        public Builder setDuration(long duration) { this.duration = duration; return this; }

        public RectangleRevealAnimation create() {
            return new RectangleRevealAnimation(this);
        }
    }
}
