package com.lantania.tool.base;

public interface BaseUIInterface {

    /**
     * 返回上一级页面
     */
    void onBackClick();

    /**
     * 显示进度
     *
     * @param message 提示文字
     */
    void showProgress(String message);

    /**
     * Variant that also says whether the user can cancel the progress.
     */
    void showProgress(String message, boolean cancelable);

    /**
     * 取消进度
     */
    void cancelProgress();

}
