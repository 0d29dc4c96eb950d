// Stand-in for the MaterialDialog of the mrapp AndroidMaterialDialog library
// (de.mrapp.android.dialog): an AppCompat AlertDialog with a title, a message, positive/negative
// buttons in a given text colour, and optional show/cancel RectangleRevealAnimations.
// Builder.create() returns the same dialog every time, and the Builder's setters act on that
// dialog, so they may be called before or after create() (but before show()).
package de.mrapp.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import de.mrapp.android.dialog.animation.RectangleRevealAnimation;

public class MaterialDialog extends AlertDialog {
    private RectangleRevealAnimation showAnimation;
    private RectangleRevealAnimation cancelAnimation;
    private Integer buttonTextColor;
    private boolean cancelling;

    protected MaterialDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        cancelling = false;
        if (buttonTextColor != null) {
            for (int which : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
                Button button = getButton(which);
                if (button != null) button.setTextColor(buttonTextColor);
            }
        }
        if (showAnimation != null && getWindow() != null) {
            final View decor = getWindow().getDecorView();
            decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    decor.getViewTreeObserver().removeOnPreDrawListener(this);
                    showAnimation.animateShow(decor);
                    return true;
                }
            });
        }
    }

    /** Back press / outside touch: runs the cancel animation first, then cancels (and dismisses). */
    @Override
    public void cancel() {
        if (cancelAnimation == null || !isShowing() || getWindow() == null) {
            super.cancel();
        } else if (!cancelling) {
            cancelling = true;
            cancelAnimation.animateHide(getWindow().getDecorView(), new Runnable() {
                @Override
                public void run() {
                    MaterialDialog.super.cancel();
                }
            });
        }
    }

    public static class Builder {
        private final Context context;
        private MaterialDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /** The dialog this builder acts on, created on the first call. */
        public MaterialDialog create() {
            if (dialog == null) dialog = new MaterialDialog(context);
            return dialog;
        }

        public Builder setTitle(int titleId) {
            create().setTitle(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            create().setMessage(context.getText(messageId));
            return this;
        }

        public Builder setShowAnimation(RectangleRevealAnimation animation) {
            create().showAnimation = animation;
            return this;
        }

        public Builder setCancelAnimation(RectangleRevealAnimation animation) {
            create().cancelAnimation = animation;
            return this;
        }

        public Builder setButtonTextColor(int color) {
            create().buttonTextColor = color;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            create().setButton(BUTTON_POSITIVE, context.getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            create().setButton(BUTTON_NEGATIVE, context.getText(textId), listener);
            return this;
        }
    }
}
