/*
 * Runs real-name verification by face. The screen takes a name and an ID number from its launching
 * intent, copies the liveness model out of assets, and lets the user start once the protocol box
 * is ticked. A tap stores the detection kind and checks permissions. Then getBizToken fetches a
 * token with a freshly made signature, preDetect and startDetect run the capture, verify sends the
 * captured data back, and on a passing result requestAuth submits the name and ID number to the
 * app server. These asynchronous steps share the progress dialog and the retry layout, and
 * whichever callback finishes toggles them.
 */
package com.lantania.zt.faceid;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lantania.tool.util.LogUtil;
import com.lantania.zt.R;
import com.lantania.zt.activity.RealNameResultActivity;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.param.ParamRealNameAuth;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.util.AnalysisUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.MegLiveManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别
 */
public class FaceIdActivity extends Activity implements View.OnClickListener, DetectCallback, PreCallback {

    /**
     * Endpoints of the face service: the first issues the biz token that opens a session, the
     * second checks the captured liveness data.
     */
    private static final String GET_BIZTOKEN_URL = "https://api.megvii.com/faceid/v3/sdk/get_biz_token";
    private static final String VERIFY_URL = "https://api.megvii.com/faceid/v3/sdk/verify";
    /**
     * Key pair that GenerateSign.appSign combines with a time window to build the sign sent on
     * each request.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET = "YOUR_API_SECRET";
    /**
     * Name of the signing scheme, sent alongside every sign value.
     */
    private static final String SIGN_VERSION = "hmac_sha1";

    // 权限请求码，用于回调的时候判断请求对象
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;
    //文件读写权限申请码
    private static final int EXTERNAL_STORAGE_REQ_WRITE_EXTERNAL_STORAGE_CODE = 101;

    /**
     * Language code passed to preDetect.
     */
    private static final String LANGUAGE = "zh";
    /**
     * Detection kinds read by beginDetect. Each pair picks one liveness type (meglive, still or
     * flash). The YY member compares against a name and ID number, and the WY member compares
     * against a reference image.
     */
    private static final int ACTION_YY = 1;
    private static final int ACTION_WY = 2;
    private static final int FMP_YY = 3;
    private static final int FMP_WY = 4;
    private static final int COLOR_YY = 5;
    private static final int COLOR_WY = 6;
    /**
     * Reference image bytes, passed in the image-comparison branches of beginDetect.
     */
    private byte[] imageRef;
    private MegLiveManager megLiveManager;
    /**
     * Starts as a path under the app root, but init replaces it with the path of the copied model
     * file, or with null if the copy fails.
     */
    private String modelPath = ZTApp.getRootPath() + "/face/temp";
    private Button mRepeatBtn, mNextBtn;
    /**
     * Signature of the latest request; it is rebuilt before every token and verify call because it
     * carries a validity window.
     */
    private String sign = "";
    private ProgressDialog mProgressDialog;
    /**
     * Detection kind chosen by the last click; it is kept in a field because the permission
     * callback reads it later.
     */
    private int buttonType;
    /**
     * The name and ID number are used both for the identity comparison and for the server-side
     * real-name request.
     */
    private String userName;
    private String idNo;
    private BDTTitleView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceid);
        init();
    }

    private void init() {
        mTitleView = this.findViewById(R.id.title_layout);
        mTitleView.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                FaceIdActivity.this.finish();
            }
        });
        // Missing extras leave these null, and they are passed as they are into getBizToken and
        // requestAuth.
        userName = getIntent().getStringExtra("name");
        idNo = getIntent().getStringExtra("idno");
        // The model asset is copied to external storage on every create, overwriting any earlier
        // copy, because the SDK is given a file path rather than an asset.
        modelPath = saveAssets("faceidmodel.bin", "model");
        megLiveManager = MegLiveManager.getInstance();
        // Not cancelable, so the user cannot dismiss it while a network or SDK step is still
        // running.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        mNextBtn = this.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        mRepeatBtn = this.findViewById(R.id.repeat_btn);
        mRepeatBtn.setOnClickListener(this);

        CheckBox checkBox = this.findViewById(R.id.protocol_cb);
        // The next button follows the protocol checkbox; the repeat button is not gated by it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mNextBtn.setEnabled(true);
                } else {
                    mNextBtn.setEnabled(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(compoundButton);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both buttons start the same path, live actions with identity comparison. buttonType is
        // set before the permission check because that check may finish asynchronously.
        switch (view.getId()) {
            case R.id.repeat_btn:
                buttonType = ACTION_YY;
                requestCameraPerm();
                break;
            case R.id.next_btn:
                buttonType = ACTION_YY;
                requestCameraPerm();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void requestCameraPerm() {
        // Only camera and write access are checked, while the request also asks for read access.
        // If either checked permission is missing, the runtime request is shown.
        boolean hasPerm = AndPermission.hasPermissions(this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPerm) {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // Reads buttonType when the grant arrives, so it uses the value from
                            // the click that triggered the request.
                            beginDetect(buttonType);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // On denial nothing further runs, and the user must tap again.
                            ToastUtil.Toast("请打开相机访问权限");
                        }
                    }).start();
        } else {
            // 已经有摄像头权限申请成功了
            beginDetect(buttonType);
        }
    }

    // comparisonType: 1 表示与身份证信息比对，0 表示与上传的图片比对
    private void beginDetect(int buttonType) {
        // Maps the detection kind to a liveness type and a comparison. For example, ACTION_YY
        // sends meglive with comparison 1 plus the name and ID number, while ACTION_WY sends
        // meglive with comparison 0, a random UUID and imageRef. A value outside the six kinds
        // matches no branch and sends nothing.
        if (buttonType == ACTION_YY) {
            getBizToken("meglive", 1,
                    userName, idNo, "", null);
        } else if (buttonType == ACTION_WY) {
            getBizToken("meglive", 0,
                    "", "", UUID.randomUUID().toString(),
                    imageRef);
        } else if (buttonType == FMP_YY) {
            getBizToken("still", 1,
                    userName, idNo, "", null);
        } else if (buttonType == FMP_WY) {
            getBizToken("still", 0,
                    "", "", UUID.randomUUID().toString(),
                    imageRef);
        } else if (buttonType == COLOR_YY) {
            getBizToken("flash", 1,
                    "XXX", "xxxxxxxxxxxxxx", "",
                    null);
        } else if (buttonType == COLOR_WY) {
            getBizToken("flash", 0,
                    "", "", UUID.randomUUID().toString(),
                    imageRef);
        }
    }

    /**
     * Encodes the whole bitmap as PNG into an in-memory byte array.
     */
    private static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private void getBizToken(String livenessType, int comparisonType, String idcardName,
                             String idcardNum, String uuid, byte[] imageRef) {
        // The dialog is shown here and dismissed by a later step: in onFailure below, or in
        // onPreFinish after the SDK pre-check.
        mProgressDialog.show();
        // The sign covers the next 360 seconds. With a clock of 10,000,500 ms, the start is 10,000
        // and the end is (10,000,500 + 360,000) / 1000 = 10,360.
        sign = GenerateSign.appSign(API_KEY, SECRET, System.currentTimeMillis() / 1000,
                (System.currentTimeMillis() + 360000) / 1000);
        HttpRequestManager.getInstance().getBizToken(this, GET_BIZTOKEN_URL, sign, SIGN_VERSION,
                livenessType, comparisonType,
                idcardName, idcardNum, uuid, imageRef, new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String responseBody) {
                        try {
                            JSONObject responseObject = new JSONObject(responseBody);
                            // optString yields an empty token when the field is absent. preDetect
                            // is still called with it and reports back through onPreStart and
                            // onPreFinish on this activity.
                            String biz_token = responseObject.optString("biz_token");
                            megLiveManager.preDetect(FaceIdActivity.this, biz_token, LANGUAGE,
                                    "https://api.megvii.com", modelPath, FaceIdActivity.this);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] responseBody) {
                        Log.w("onFailure", "statusCode=" + statusCode + ",responseBody" + new String(responseBody));
                        progressDialogDismiss();
                    }
                });

    }

    @Override
    public void onDetectFinish(String token, int errorCode, String message, String data) {
        // 1000 is the code on which the flow continues, and the SDK's data string is sent to
        // verify as the delta. Any other code swaps to the retry layout.
        if (errorCode == 1000) {
            verify(token, data.getBytes());
        } else {
            findViewById(R.id.normal_layout).setVisibility(View.GONE);
            findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPreStart() {
        this.progressDialogShow();
    }

    @Override
    public void onPreFinish(String token, int errorCode, String message) {
        progressDialogDismiss();
        if (errorCode == 1000) {
            // After a pre-check with code 1000, vertical detection type 0 is set and capture
            // starts. With any other code the dialog is already dismissed and the screen stays as
            // it was.
            megLiveManager.setVerticalDetectionType(0);
            megLiveManager.startDetect(this);
        }
    }

    private void verify(String token, byte[] delta) {
        this.progressDialogShow();
        sign = GenerateSign.appSign(API_KEY, SECRET, System.currentTimeMillis() / 1000,
                (System.currentTimeMillis() + 360000) / 1000);
        // Sends the capture token and delta with a new sign; the result is then split on
        // result_code into pass, comparison failure and any other failure.
        HttpRequestManager.getInstance().verify(this, VERIFY_URL, sign, SIGN_VERSION,
                token, delta, new HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String responseBody) {
                        LogUtil.i("result", responseBody);
                        progressDialogDismiss();
                        try {
                            JSONObject responseObject = new JSONObject(responseBody);
                            // optInt gives 0 when result_code is missing, which lands in the final
                            // else branch and is reported as 认证失败.
                            int decision = responseObject.optInt("result_code");
                            if (1000 == decision) {
                                requestAuth();

                            } else if (2000 == decision) {
                                // 2000 is reported as a comparison failure, separate from the
                                // generic failure below. Both show the retry layout and log
                                // authenticationFinish with is_success false and a reason.
                                findViewById(R.id.normal_layout).setVisibility(View.GONE);
                                findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
                                ToastUtil.Toast("对比失败");
                                JSONObject map = new JSONObject();
                                try {
                                    map.put("is_success", false);
                                    map.put("fail_reason", "对比失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AnalysisUtil.addEvent("authenticationFinish", map);
                            } else {
                                findViewById(R.id.normal_layout).setVisibility(View.GONE);
                                findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
                                ToastUtil.Toast("认证失败");
                                JSONObject map = new JSONObject();
                                try {
                                    map.put("is_success", false);
                                    map.put("fail_reason", "认证失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AnalysisUtil.addEvent("authenticationFinish", map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] responseBody) {
                        LogUtil.i("result", new String(responseBody));
                        progressDialogDismiss();
                    }
                });
    }


    /**
     * Final step, reached only after verify returns 1000. The same name and ID number go to the
     * app server, and only its success completes the verification.
     */
    private void requestAuth() {
        ParamRealNameAuth par = new ParamRealNameAuth();
        par.name = userName;
        par.cardNo = idNo;
        progressDialogShow();
        ReqUtil.createRestAPI().requestRealNameAuth(par).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString result) {
                ToastUtil.Toast("认证通过");
                // Posts 1 on the action_realname channel of LiveEventBus for any observers, then
                // opens the result screen, logs success and closes this screen.
                LiveEventBus.get("action_realname").post(1);
                Intent it = new Intent(FaceIdActivity.this, RealNameResultActivity.class);
                startActivity(it);
                JSONObject map = new JSONObject();
                try {
                    map.put("is_success", true);
                    map.put("fail_reason", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("authenticationFinish", map);
                FaceIdActivity.this.finish();
            }

            @Override
            public void onNetError() {

            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                // A server rejection shows the retry layout. errorMsg + "" turns a null message
                // into the text null in the event.
                findViewById(R.id.normal_layout).setVisibility(View.GONE);
                findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
                JSONObject map = new JSONObject();
                try {
                    map.put("is_success", false);
                    map.put("fail_reason", errorMsg + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.addEvent("authenticationFinish", map);
            }

            @Override
            public void onDismiss() {
                // The dialog opened in requestAuth is closed in this dismissal hook rather than in
                // each outcome branch.
                super.onDismiss();
                progressDialogDismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    // 获取到sd卡目录下储存的model文件的路径
    private String saveAssets(String modelName, String dir) {
        // The target is the external files dir, then megvii, then dir, then modelName, for example
        // megvii/model/faceidmodel.bin. A directory that cannot be created makes the method return
        // null.
        File fileDir = new File(getExternalFilesDir("megvii"), dir);
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            return null;
        }
        File file = new File(fileDir, modelName);
        FileOutputStream fileOutputStream = null;
        InputStream ins = null;
        try {
            // Copies in 1024-byte chunks until read returns -1; the new FileOutputStream truncates
            // any existing file first.
            byte[] buffer = new byte[1024];
            fileOutputStream = new FileOutputStream(file);

            ins = getAssets().open(modelName);
            int len = 0;
            while ((len = ins.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any I/O error returns null, which init stores as modelPath.
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed in finally, whichever way the copy ends.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (ins != null) {
                    ins.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void progressDialogDismiss() {
        // Posted to the UI thread so it can be called from network and SDK callbacks; the null
        // check covers a call made before init.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void progressDialogShow() {
        // Posts to the UI thread the same way as progressDialogDismiss; onPreStart, verify and
        // requestAuth use it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Hands the new intent to the analytics SDK's push tracking helper.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
