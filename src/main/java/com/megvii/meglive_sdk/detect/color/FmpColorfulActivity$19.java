package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.i.d;

final class FmpColorfulActivity$19 extends AnimatorListenerAdapter
{
    
    final FmpColorfulActivity activity;
    
    FmpColorfulActivity$19(final FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        // This handler runs before aT is incremented, so it still sees the old count.
        FmpColorfulActivity.onSecondAnimationEnd(this.activity);
        // Each finished animation advances the step; the second one also finishes detection
        this.activity.aT++;
        if (this.activity.aT == 1) {
            this.activity.setDetectionStep(d.a(2));
            return;
        }
        // Counts above 2 match neither branch, so later animation ends do nothing here.
        if (this.activity.aT == 2) {
            // The step is set before finishDetection runs.
            this.activity.setDetectionStep(d.a(1));
            this.activity.finishDetection();
        }
    }
}
