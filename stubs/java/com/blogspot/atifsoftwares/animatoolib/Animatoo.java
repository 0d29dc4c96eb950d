// Stand-in for the Animatoo activity-transition library (com.blogspot.atifsoftwares.animatoolib):
// animateSwipeLeft makes the new screen slide in from the end side while the old one slides out
// toward the start (anim resources in stubs/res/anim, mirrored in anim-ldrtl).
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

public final class Animatoo {
    private Animatoo() {
    }

    public static void animateSwipeLeft(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(
                    R.anim.animate_swipe_left_enter, R.anim.animate_swipe_left_exit);
        }
    }
}
