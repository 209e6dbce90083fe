/*
 * Keeps a process-wide stack of live activities in a lazily created singleton. BaseActivity pushes
 * each activity in onCreate and removes it in onDestroy. The other methods search that stack or
 * finish activities by class or all at once. The stack exists only after getInstance() has run
 * once, which is why the mutating methods check it for null.
 */
package com.lantania.tool.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

public class AppManager {
    /**
     * Activity 存储
     */
    private static Stack<Activity> appStack;

    public Activity getTopActivity() {
        // Returns the most recently added activity; Stack.peek() throws EmptyStackException when
        // the stack is empty.
        return appStack.peek();
    }

    public static AppManager getInstance() {
        // Double-checked locking: volatile makes a fully built instance visible to other threads,
        // and the inner check stops two threads from both constructing one.
        if (mInstance == null) {
            synchronized (AppManager.class) {
                if (mInstance == null) {
                    mInstance = new AppManager();
                }
            }
        }
        return mInstance;
    }

    private AppManager() {
        appStack = new Stack<>();
    }

    private static volatile AppManager mInstance;

    /**
     * 判断堆栈中是否存在此类型的Activity
     *
     * @param cls class
     */
    public boolean hasActivity(Class cls) {
        for (int i = 0; i < appStack.size(); i++) {
            if (appStack.get(i) != null) {
                // Exact class match, so an instance of a subclass of cls does not count.
                if (appStack.get(i).getClass() == cls) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 向堆栈中添加activity
     *
     * @param activity Activity
     */
    public void addActivityToStack(Activity activity) {
        appStack.add(activity);
    }

    /**
     * 移除堆栈中activity
     *
     * @param activity Activity
     */
    public void removeActivityToStack(Activity activity) {
        if (appStack == null) return;
        for (int i = 0; i < appStack.size(); i++) {
            if (appStack.get(i) != null) {
                if (appStack.get(i).equals(activity)) {
                    appStack.remove(i);
                }
            }
        }

    }

    /**
     * 移除并结束指定activity
     *
     * @param cls class
     */
    public void removeActivityFromStack(Class<?> cls) {
        if (appStack == null) return;
        for (int i = 0; i < appStack.size(); i++) {
            if (appStack.get(i) != null) {
                if (appStack.get(i).getClass() == cls) {
                    appStack.get(i).finish();
                    appStack.remove(i);
                    // Stepping i back re-examines the element that shifted into slot i: for [A, B,
                    // B] with cls B, index 1 is removed, and the second B, now at index 1, is
                    // checked on the next pass.
                    i--;
                }
            }
        }
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exitApp() {
        if (appStack == null) return;
        for (int i = 0; i < appStack.size(); i++) {
            if (appStack.get(i) != null) {
                appStack.get(i).finish();
            }
        }
        appStack.clear();
    }

    /**
     * 退出登录，结束所有Activity
     */
    public void reLogin() {
        if (appStack == null) return;
        // Finishes every activity but leaves the entries in the stack; each is dropped when that
        // activity's BaseActivity.onDestroy runs.
        for (int i = 0; i < appStack.size(); i++) {
            if (appStack.get(i) != null) {
                appStack.get(i).finish();
            }
        }
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        try {
            exitApp();
            ActivityManager activityMgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
        }
    }
}
