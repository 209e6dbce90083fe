/*
 * Stand-in for the face-ID vendor SDK's detection screen: small replacement written for this project
 * (a device + vendor service no registry serves). No camera: it shows a face frame and runs two short
 * animations, whose ends are handled by FirstAnimationListener and AnimationStepListener below;
 * then finishDetection hands the detection data to MegLiveManager's DetectCallback.
 *
 * Detection data (the DetectCallback's 4th argument, sent to the face-ID cloud's verify as meglive_data):
 * JSON text {"biz_token": <token>, "liveness": "PASS", "passes": 2, "step": 1, "time": <millis>}.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.meglive_sdk.i.d;
import com.megvii.meglive_sdk.manager.MegLiveManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FmpColorfulActivity extends Activity {

    private static final long FIRST_DURATION_MS = 600;
    private static final long SECOND_DURATION_MS = 900;

    /** How many animations have ended (AnimationStepListener counts them). */
    int aT;

    private d step;
    private boolean finished;
    private String bizToken;

    private FrameLayout root;
    private View faceFrame;
    private GradientDrawable faceFrameDrawable;
    private TextView promptView;
    private Animator firstAnimator;
    private Animator secondAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bizToken = getIntent().getStringExtra(MegLiveManager.EXTRA_BIZ_TOKEN);
        setContentView(buildContent());
        setDetectionStep(d.a(0));

        // first: the face frame grows in; second: the screen flashes through colours
        firstAnimator = ObjectAnimator.ofPropertyValuesHolder(faceFrame,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.6f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.6f, 1f));
        firstAnimator.setDuration(FIRST_DURATION_MS);
        secondAnimator = ObjectAnimator.ofArgb(root, "backgroundColor",
                Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);
        secondAnimator.setDuration(SECOND_DURATION_MS);

        // every ended animation advances the step; the end of the first starts the second
        firstAnimator.addListener(new AnimationStepListener(this));
        firstAnimator.addListener(new FirstAnimationListener(this));
        secondAnimator.addListener(new AnimationStepListener(this));
        firstAnimator.start();
    }

    private View buildContent() {
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);

        faceFrame = new View(this);
        faceFrameDrawable = new GradientDrawable();
        faceFrameDrawable.setShape(GradientDrawable.OVAL);
        faceFrameDrawable.setColor(Color.parseColor("#DDE7F3"));
        faceFrameDrawable.setStroke(dp(4), Color.parseColor("#2F7BE5"));
        faceFrame.setBackground(faceFrameDrawable);
        int size = dp(220);
        column.addView(faceFrame, new LinearLayout.LayoutParams(size, size));

        promptView = new TextView(this);
        promptView.setTextColor(Color.parseColor("#333333"));
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        promptView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams promptLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        promptLp.topMargin = dp(24);
        column.addView(promptView, promptLp);

        root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** End of the first animation: the second one starts. */
    static void onFirstAnimationEnd(FmpColorfulActivity activity) {
        if (activity.finished) {
            return;
        }
        activity.secondAnimator.start();
    }

    /**
     * Any animation handled by AnimationStepListener has ended (called before aT counts it):
     * when it is the second one (one end already counted), the frame turns green.
     */
    static void onSecondAnimationEnd(FmpColorfulActivity activity) {
        if (activity.aT == 1 && !activity.finished) {
            activity.faceFrameDrawable.setColor(Color.parseColor("#C8F0C8"));
            activity.faceFrameDrawable.setStroke(activity.dp(4), Color.parseColor("#2E9E44"));
        }
    }

    /** Shows the step's prompt. */
    void setDetectionStep(d step) {
        this.step = step;
        if (promptView != null && step != null) {
            promptView.setText(step.prompt);
        }
    }

    /** Ends the detection: the data goes to the DetectCallback and the screen closes (once). */
    void finishDetection() {
        if (finished) {
            return;
        }
        finished = true;
        JSONObject data = new JSONObject();
        try {
            data.put("biz_token", bizToken == null ? "" : bizToken);
            data.put("liveness", "PASS");
            data.put("passes", aT);
            data.put("step", step == null ? -1 : step.code);
            data.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
        MegLiveManager.getInstance().deliverResult(bizToken, MegLiveManager.CODE_OK, "", data.toString());
    }

    @Override
    protected void onDestroy() {
        stopAnimators();
        if (!finished) {
            // left before the end (back key): the caller hears of it
            finished = true;
            MegLiveManager.getInstance().deliverResult(bizToken, MegLiveManager.CODE_CANCELLED,
                    "detection cancelled", "");
        }
        super.onDestroy();
    }

    private void stopAnimators() {
        // listeners go first: cancel() would otherwise run their onAnimationEnd
        if (firstAnimator != null) {
            firstAnimator.removeAllListeners();
            firstAnimator.cancel();
        }
        if (secondAnimator != null) {
            secondAnimator.removeAllListeners();
            secondAnimator.cancel();
        }
    }

    static final class FirstAnimationListener extends AnimatorListenerAdapter {

        final FmpColorfulActivity activity;

        FirstAnimationListener(final FmpColorfulActivity activity) {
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

    static final class AnimationStepListener extends AnimatorListenerAdapter {

        final FmpColorfulActivity activity;

        AnimationStepListener(final FmpColorfulActivity activity) {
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
}
