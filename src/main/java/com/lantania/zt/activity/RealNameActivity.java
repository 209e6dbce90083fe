/*
 * The ID-card image reaches OCR through a temp file. onActivityResult copies the camera or album
 * result into ZTApp's temp picture folder, shows a downsampled preview, and uploads that path, and
 * the OCR reply overwrites both edit fields. mPhotoUri carries the camera's target media entry
 * from openCamera to onActivityResult. goFaceId validates the fields before passing them to
 * FaceIdActivity as "name" and "idno" extras.
 */
package com.lantania.zt.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lantania.zt.R;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.faceid.FaceIdActivity;
import com.lantania.zt.ks.KSConfig;
import com.lantania.zt.param.ParamUploadOcr;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.result.ResultOcr;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.widget.BDTTitleView;
import com.lantania.zt.widget.photo.ClipImageDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 实名认证: 拍摄/上传身份证人像面 -> OCR 识别姓名和身份证号 (可修改) -> 人脸识别 (FaceIdActivity).
 * 认证通过后 FaceIdActivity 发送 "action_realname", 本页随之关闭.
 */
public class RealNameActivity extends BaseZTActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell a camera return from an album return.
     */
    private static final int REQ_CAMERA = 201;
    private static final int REQ_ALBUM = 202;
    /**
     * Accepts exactly 15 digits, or 17 digits followed by a digit or X/x. An 18-character string
     * of 17 digits plus X passes, while 16 digits or a letter anywhere else fails. Only the shape
     * is checked, not the check digit.
     */
    private static final Pattern ID_NO = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    private BDTTitleView mTitleLayout;
    private ImageView mIdCardIv;
    private TextView mIdCardTip;
    private EditText mNameEdt;
    private EditText mIdNoEdt;
    private Button mNextBtn;

    private Uri mPhotoUri;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_real_name;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setTitleText("实名认证");
        mIdCardIv = findViewById(R.id.id_card_iv);
        mIdCardTip = findViewById(R.id.id_card_tip);
        mNameEdt = findViewById(R.id.name_edt);
        mIdNoEdt = findViewById(R.id.idno_edt);
        mNextBtn = findViewById(R.id.next_btn);
    }

    @Override
    protected void initAction() {
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        findViewById(R.id.id_card_layout).setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        // 人脸识别通过后关闭本页
        LiveEventBus.get("action_realname", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The nested dialog listeners each report their own button click to the analytics helper,
        // and the outer view's click is reported once after the switch.
        switch (v.getId()) {
            case R.id.id_card_layout:
                DialogUtil.showChoosePictureDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePhoto();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseFromAlbum();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                break;
            case R.id.next_btn:
                goFaceId();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void goFaceId() {
        String name = mNameEdt.getText().toString().trim();
        // Upper-casing lets a trailing lowercase x pass the pattern and be sent as X.
        String idNo = mIdNoEdt.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.Toast("请输入真实姓名");
            return;
        }
        // The name is checked first, so when both fields are invalid only the name toast is shown.
        if (!ID_NO.matcher(idNo).matches()) {
            ToastUtil.Toast("请输入正确的身份证号");
            return;
        }
        Intent it = new Intent(this, FaceIdActivity.class);
        it.putExtra("name", name);
        it.putExtra("idno", idNo);
        startActivity(it);
    }

    /**
     * 拍照需要相机权限
     */
    private void takePhoto() {
        // If the permission is already held, the camera opens directly. Otherwise openCamera runs
        // only from the granted callback, and a denial just shows a toast.
        if (!AndPermission.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
            AndPermission.with(this).runtime().permission("android.permission.CAMERA")
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            openCamera();
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ToastUtil.Toast("请打开相机访问权限");
                        }
                    }).start();
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机把照片写进媒体库的新条目, 返回后复制到应用目录; 条目建不成时取相机返回的缩略图
        mPhotoUri = null;
        try {
            ContentValues values = new ContentValues();
            // The millisecond timestamp gives each capture its own display name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "idcard_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from Android Q. On older releases the media store chooses
            // the location itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            // insert may return null or throw. In either case mPhotoUri stays null, EXTRA_OUTPUT
            // is left off, and the camera returns only a small bitmap in the result's "data"
            // extra.
            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            mPhotoUri = null;
        }
        if (mPhotoUri != null) {
            it.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        }
        try {
            // ActivityNotFoundException means no app can handle the capture intent, and the user
            // is told so instead of the screen crashing.
            startActivityForResult(it, REQ_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.Toast("未找到可用的相机");
        }
    }

    private void chooseFromAlbum() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(it, REQ_ALBUM);
        } catch (ActivityNotFoundException e) {
            ToastUtil.Toast("未找到可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick leaves the current preview and the field values unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A fresh timestamped name means each result gets its own file, so earlier captures are
        // not overwritten.
        File file = new File(ZTApp.getZTPicTempPath(), "idcard_" + System.currentTimeMillis() + ".jpg");
        boolean saved = false;
        if (requestCode == REQ_CAMERA) {
            // The full-size copy from the media entry is tried first. The "data" thumbnail is used
            // only if that copy failed or was empty, and then file is replaced by the path
            // bitmap2File returns.
            if (mPhotoUri != null) {
                saved = copyUriToFile(mPhotoUri, file);
            }
            if (!saved && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                File thumb = ClipImageDialog.bitmap2File((Bitmap) data.getExtras().get("data"));
                saved = thumb != null;
                if (saved) {
                    file = thumb;
                }
            }
        } else if (requestCode == REQ_ALBUM) {
            if (data != null && data.getData() != null) {
                saved = copyUriToFile(data.getData(), file);
            }
        } else {
            // Request codes other than these two return before the failure toast, leaving them to
            // the superclass call above.
            return;
        }
        if (!saved) {
            ToastUtil.Toast("获取图片失败，请重试");
            return;
        }
        // The preview and the OCR upload use the same saved file.
        showIdCard(file.getAbsolutePath());
        requestOcr(file.getAbsolutePath());
    }

    private void showIdCard(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // The sample size doubles while the next halving still leaves either side at 800 or more.
        // For 4000x3000, 2000 and then 1000 keep going; 500 and 375 stop the loop, so sample is 4
        // and the bitmap decodes at 1000x750. If the bounds decode fails, the sizes are negative
        // and sample stays 1.
        while (opts.outWidth / (sample * 2) >= 800 || opts.outHeight / (sample * 2) >= 800) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // A file that fails to decode leaves the previous image and tip text in place.
        if (bitmap != null) {
            mIdCardIv.setImageBitmap(bitmap);
            mIdCardTip.setText("点击重新拍摄/上传");
        }
    }

    /**
     * 身份证 OCR 识别, 结果填入姓名和身份证号
     */
    private void requestOcr(String path) {
        ParamUploadOcr param = new ParamUploadOcr();
        param.api_key = KSConfig.KEY_OCR;
        param.api_secret = KSConfig.SECRET_OCR;
        // image carries the local file path, not the file's bytes.
        param.image = path;
        // The dialog opened here is closed in onOcrResult for any HTTP response, or in onFailure
        // for a network error.
        showProgress("正在识别身份证...");
        ReqUtil.createOcrFileAPI().requestUpload(param).enqueue(new Callback<ResultOcr>() {
            @Override
            public void onResponse(Call<ResultOcr> call, Response<ResultOcr> response) {
                // Non-2xx responses also arrive here, often with a null body, and onOcrResult
                // sorts them out.
                onOcrResult(response.code(), response.body());
            }

            @Override
            public void onFailure(Call<ResultOcr> call, Throwable t) {
                t.printStackTrace();
                cancelProgress();
                ToastUtil.Toast("身份证识别失败，请检查网络后重试");
            }
        });
    }

    private void onOcrResult(int code, ResultOcr result) {
        cancelProgress();
        // Each step is null-checked because the body, the field object or its result may be
        // missing.
        String name = result != null && result.name != null ? result.name.result : null;
        String idNo = result != null && result.idcard_number != null ? result.idcard_number.result : null;
        // The result counts as a failure only when the status is not 200 or neither value came
        // back. If just one value is present, the other field is overwritten with "" for the user
        // to fill in.
        if (code != 200 || (TextUtils.isEmpty(name) && TextUtils.isEmpty(idNo))) {
            ToastUtil.Toast("身份证识别失败，请重新拍摄或手动填写");
            return;
        }
        mNameEdt.setText(name == null ? "" : name);
        mIdNoEdt.setText(idNo == null ? "" : idNo);
        ToastUtil.Toast("识别完成，请核对姓名和身份证号");
    }

    /**
     * Streams the content behind uri into file in 8 KB chunks. Returns false for a null stream,
     * any exception or an empty source, and closes both streams in finally.
     */
    private boolean copyUriToFile(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            long total = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
            }
            // An empty source counts as a failure, so a zero-byte camera entry falls back to the
            // thumbnail in onActivityResult.
            return total > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
