/*
 * Static entry points that return Glide's request manager for a Context, Activity,
 * FragmentActivity, Fragment or View, each cast to GlideRequests. The cast only succeeds while the
 * factory from GeneratedAppGlideModuleImpl is the one Glide uses to build request managers; under
 * any other factory these calls throw ClassCastException.
 */
package com.lantania.tool.glideconfig;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Glide 入口：返回的请求管理器都是 GlideRequests
 * （由 com.bumptech.glide.GeneratedAppGlideModuleImpl 注册的工厂创建）。
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * Each overload delegates to the matching Glide.with overload, so lifecycle scoping is left to
     * Glide and only the static return type differs.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
