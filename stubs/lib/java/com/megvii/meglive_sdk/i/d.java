/*
 * Stand-in for a face-ID vendor SDK class: small replacement written for this project
 * (a device + vendor service no registry serves). Only what FmpColorfulActivity.AnimationStepListener uses:
 * d.a(int) maps a step code to the detection step shown by FmpColorfulActivity.
 */
package com.megvii.meglive_sdk.i;

/** The steps of the stand-in detection screen, by code. */
public enum d {
    /** 0: first pass (the screen has just opened). */
    FIRST_PASS(0, "请正对屏幕，保持不动"),
    /** 2: second pass (after the first animation). */
    SECOND_PASS(2, "检测中，请保持不动"),
    /** 1: done (after the second animation). */
    DONE(1, "检测完成");

    public final int code;
    public final String prompt;

    d(int code, String prompt) {
        this.code = code;
        this.prompt = prompt;
    }

    /** The step with that code (FIRST_PASS for an unknown code). */
    public static d a(int code) {
        for (d step : values()) {
            if (step.code == code) {
                return step;
            }
        }
        return FIRST_PASS;
    }
}
