package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class FmpColorfulActivity$13 extends AnimatorListenerAdapter
{
    
    final FmpColorfulActivity activity;
    
    FmpColorfulActivity$13(final FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Fires when the first animation ends and passes control to the activity's first-animation
     * handler.
     */
    @Override
    public final void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        FmpColorfulActivity.onFirstAnimationEnd(this.activity);
    }
}
