/*
 * Serves as the process's Application object. On start it stores itself as a static singleton,
 * loads UserConfig, caches the screen size and density in static fields and configures
 * LiveEventBus. It runs initAll (X5 web core, WebView data directory, Sensors Analytics) only when
 * UserConfig.isFirstPrivacy() is false; initAll is public, so it can run later. The static path
 * helpers reach the app through getInstance, so they need onCreate to have finished first.
 */
package com.lantania.zt.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.lantania.tool.config.Constant;
import com.lantania.tool.util.LogUtil;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTApp extends Application {

	/**
	 * Folder name placed under the app's external files directory by getRootPath and
	 * getZTPicTempPath.
	 */
	public static final String ZT_PATH = "HBZT";
	/**
	 * 屏幕的高宽 density 密度
	 */
	public static int sWidth;
	public static int sHeight;
	public static float sDensity;
	public static float sDensityDpi;

	/**
	 * Null until onCreate assigns it, so getInstance and the path helpers return or use null
	 * before then.
	 */
	private static ZTApp sInstance;



	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code run by the later init steps can already reach getInstance.
		sInstance = this;
		// UserConfig must be ready before isFirstPrivacy is read below and before initAnalysis
		// reads the stored user.
		UserConfig.init(this);
		initScreen();
		LiveEventBus.config().lifecycleObserverAlwaysActive(true);
		//初始化腾讯x5webview
		if (!UserConfig.isFirstPrivacy()){
			initAll();
		}
	}

	public static ZTApp getInstance(){
		return sInstance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Installs the secondary dex files before super.attachBaseContext, so classes outside the
		// first dex can load before onCreate runs.
		MultiDex.install(base);
		super.attachBaseContext(base);
	}

	/**
	 * From Android 9 on, WebView will not share one data directory between processes. Each process
	 * other than the main one, whose name equals the package name, gets a suffix taken from its
	 * process name, for example "app.pkg:push".
	 */
	public void initWebViewConfig() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = getProcessName(this);
			if (!getPackageName().equals(processName)) {
				WebView.setDataDirectorySuffix(processName);
			}
		}
	}

	/**
	 * Finds the entry in the running-process list whose pid is this process's pid. Returns null
	 * when the context is null or no entry matches.
	 */
	private String getProcessName(Context context) {
		if (context == null) {
			return null;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
			if (processInfo.pid == android.os.Process.myPid()) {
				return processInfo.processName;
			}
		}
		return null;
	}

	public void initAll(){
		initTbs();
		initWebViewConfig();
		initAnalysis();
	}

	private void initTbs() {
		// Lets the X5 core download over mobile data as well as Wi-Fi.
		QbSdk.setDownloadWithoutWifi(true);
		QbSdk.initX5Environment(sInstance, new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean isX5) {
				// x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
			}

			@Override
			public void onCoreInitFinished() {
			}
		});
		HashMap<String, Object> map = new HashMap<>();
		map.put("use_speedy_classloader", true);
		map.put("use_dexloader_service", true);
		QbSdk.initTbsSettings(map);
	}

	private void initAnalysis(){
		// Debug builds report to the test project and release builds to the production project.
		String url = Constant.IS_DEBUG ? "http://sa-test.example/sa?project=hrhbzttest" : "https://sa.example/sa?project=hrhbzt";
		SAConfigOptions options = new SAConfigOptions(url);
		//支持h5交互
		options.enableJavaScriptBridge(true);
		//开启 App Crash（崩溃）收集
		options.enableTrackAppCrash();
		//开启 Push 点击事件
		options.enableTrackPush(true);
		//开启页面离开事件
		options.enableTrackPageLeave(true,true);
		//自动采集事件类型
		options.setAutoTrackEventType(15);
		//开启日志
		if(Constant.IS_DEBUG){//正式版确保关闭该日志
			options.enableLog(true);
		}else {
			options.enableLog(false);
		}
		//Sensors Analytics初始化
		SensorsDataAPI.startWithConfigOptions(this, options);
		//开启 Fragment 页面浏览事件采集
		SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
		//Sensors Analytics设置session过期时间
		SensorsDataAPI.sharedInstance().setSessionIntervalTime(10000);
		//预置渠道号
		try {
			JSONObject properties = new JSONObject();
			// Sent with trackAppInstall so that the install event carries the channel "Android".
			properties.put("DownloadChannel", "Android");
			SensorsDataAPI.sharedInstance().trackAppInstall(properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			JSONObject appName = new JSONObject();
			appName.put("AppName","ygj_Android");
			SensorsDataAPI.sharedInstance().registerSuperProperties(appName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//统计
		if(!TextUtils.isEmpty(UserConfig.getUser())){
			UserConfig.getUser();
			SensorsDataAPI.sharedInstance().login(UserConfig.getUser());
		}
		try {
			JSONObject properties = new JSONObject();
			properties.put("platform_type","Android");
			// Registered as a super property, so every later event reports whether the user was
			// logged in when the app started.
			properties.put("is_login",!UserConfig.isLogout());
			SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Width and height are in pixels. densityDpi is an int widened into the float field.
	 */
	private void initScreen() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		sWidth = display.getWidth();
		sHeight = display.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		sDensity = dm.density; 
		sDensityDpi = dm.densityDpi ;
	}


	/**
	 * Builds a text of ex.toString() followed by one stack frame per line, logs it, then kills its
	 * own process. For example: "java.lang.IllegalStateException: x\nat a.B.c(B.java:1)".
	 */
	private static class UnCaughtException implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StackTraceElement[] trace = ex.getStackTrace();
			StringBuilder builder  = new StringBuilder(ex.toString());
			if (trace != null && trace.length > 0) {
				for (StackTraceElement traceElement : trace) {
					builder.append("\n");
					builder.append(traceElement.toString());
				}
			}
			LogUtil.e("错误日志-->" +  builder.toString());
			android.os.Process.killProcess(android.os.Process.myPid());
		}


	}

	/**
	 * Creates the HBZT folder if it is missing and returns its path with a trailing slash, for
	 * example "<files dir>/HBZT/". The return value of mkdirs is not checked.
	 */
	public static String getRootPath(){
		File appPath = getInstance().getExternalFilesDir(null);
		File file = new File(appPath, ZT_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
		return String.format("%s/%s/", appPath, ZT_PATH);
	}

	/**
	 * Same as getRootPath, one level deeper: the result has the form "<files
	 * dir>/HBZT/image/temp/".
	 */
	public static String getZTPicTempPath(){
		File appPath = getInstance().getExternalFilesDir(null);
		File file = new File(appPath, ZT_PATH+"/image/temp");
		if(!file.exists()){
			file.mkdirs();
		}
		return String.format("%s/%s/", appPath, ZT_PATH+"/image/temp");
	}

}
