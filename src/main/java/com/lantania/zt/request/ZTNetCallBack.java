/*
 * Base Retrofit callback that sorts each reply into onSuccess, onFailed or onNetError for
 * subclasses. onDismiss, an empty hook subclasses may override, runs first on every response and
 * failure; an HTTP 401 instead logs the user out and opens the login screen without calling any
 * abstract method.
 */
package com.lantania.zt.request;

import android.content.Intent;

import com.lantania.tool.result.BaseResult;
import com.lantania.tool.util.LogUtil;
import com.lantania.zt.activity.LoginActivity;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络请求回调
 */

public abstract class ZTNetCallBack<Result extends BaseResult> implements Callback<Result> {

    public abstract void onSuccess(Result result);

    public abstract void onFailed(String code, String msg);

    public abstract void onNetError();

    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {
        // Retrofit gives a null body for non-2xx replies, so the null check below matters only
        // inside the 200 branch.
        Result result = response.body();
        onDismiss();
        LogUtil.i("ZTApp", "responseCode-->" + response.code());
        // Only exactly 200 reaches the body checks; another 2xx such as 204 falls through to
        // onNetError.
        if (response.code() == 200) {
            if (result == null) {
                onFailed("0", "服务器返回数据异常");
            } else if (result.state) {
                onSuccess(result);
            } else {
                // The message is already toasted here, so onFailed overrides need not show it
                // again.
                ToastUtil.Toast(result.msg);
                onFailed(result.code, result.msg);
            }
        } else if (response.code() == 401) {
            // 登录失效，清除登录状态并跳转登录页
            UserConfig.logout();
            Intent intent = new Intent(ZTApp.getInstance(), LoginActivity.class);
            // Required because the activity is started from the application context rather than
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ZTApp.getInstance().startActivity(intent);
        } else {
            onNetError();
        }
    }

    @Override
    public void onFailure(Call<Result> call, Throwable t) {
        onDismiss();
        ToastUtil.Toast("数据加载失败");
        LogUtil.e("error-->" + t.getMessage());
        t.printStackTrace();
        onNetError();
    }

    public void onDismiss() {
    }
}
