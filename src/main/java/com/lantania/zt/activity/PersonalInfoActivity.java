/*
 * Shows the user's profile rows (masked mobile, avatar, email, service manager, real-name status,
 * nickname, WeChat binding) and sends each tap to an editing screen or an action. requestUserData
 * fills the rows from the server on every onResume and onNewIntent, and also sets haveRealname and
 * the stored WeChat bind state that onClick reads. Changing the avatar runs as a chain: the
 * chooser dialog, a permission check, takePicture launching the gallery or the camera, then
 * onActivityResult, handlePic, the clipImage crop dialog, requestUploadIcon and finally
 * requestUpdateIcon. The camera path is stored in imageFilePath before launch and read back when
 * the result arrives.
 */
package com.lantania.zt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.lantania.tool.config.Constant;
import com.lantania.tool.glideconfig.ImageLoadUtil;
import com.lantania.tool.retrofit.RetrofitRestFactory;
import com.lantania.zt.R;
import com.lantania.zt.app.UserConfig;
import com.lantania.zt.app.ZTApp;
import com.lantania.zt.param.ParamUpdateHead;
import com.lantania.zt.param.ParamUploadIcon;
import com.lantania.zt.request.ReqUtil;
import com.lantania.zt.request.RequestAPI;
import com.lantania.zt.request.ZTNetCallBack;
import com.lantania.zt.result.ResultMineInfo;
import com.lantania.zt.result.ResultString;
import com.lantania.zt.result.ResultUploadIcon;
import com.lantania.zt.util.CommonUtil;
import com.lantania.zt.util.DialogUtil;
import com.lantania.zt.util.DipUtil;
import com.lantania.zt.util.ToastUtil;
import com.lantania.zt.util.UriUtils;
import com.lantania.zt.widget.BDTTitleView;
import com.lantania.zt.widget.BXBDialog;
import com.lantania.zt.widget.photo.ClipImageDialog;
import com.lantania.zt.wxapi.WxAuthUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class PersonalInfoActivity extends BaseZTActivity implements View.OnClickListener {

    private BDTTitleView mTitleLayout;

    private TextView mRealnameTv;
    private TextView mManagerTv;
    private TextView mEmailTv;
    private AppCompatImageView mHeadIv;
    private TextView mMobileTv;
    /**
     * Stays false until a response reports authStatus "1"; onClick uses it to pick the result
     * screen or the verification screen.
     */
    private boolean haveRealname;
    /**
     * Absolute path of the camera output file; written just before the camera is launched and read
     * by handlePic when the capture result returns.
     */
    private String imageFilePath;
    /**
     * Output location handed to the camera as EXTRA_OUTPUT: a FileProvider content URI on Android
     * N and later, a file URI before that.
     */
    private Uri uri;
    private TextView mNickNameTv;
    private TextView mWxTv;

    @Override
    protected int contetViewLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initView() {
        mTitleLayout = findViewById(R.id.title_layout);
        mTitleLayout.setOnClickBackView(new BDTTitleView.BackViewCallBack() {
            @Override
            public void onBackViewClick() {
                onBackClick();
            }
        });
        mRealnameTv = findViewById(R.id.realname_tv);
        mManagerTv = findViewById(R.id.manager_tv);
        mMobileTv = findViewById(R.id.mobile_tv);
        mNickNameTv = findViewById(R.id.nickname_tv);
        mWxTv = findViewById(R.id.wx_tv);
        mEmailTv = findViewById(R.id.email_tv);
        mHeadIv = findViewById(R.id.head_iv);
        // Clips the avatar to a rounded rectangle with a 27dp corner radius; the outline is built
        // from the view's current size, so it follows layout changes.
        mHeadIv.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,0,view.getWidth(),view.getHeight(), DipUtil.dip2px(27.0F));
            }
        });
        // Without this the outline only shapes the shadow and the image would not be clipped.
        mHeadIv.setClipToOutline(true);

        // Locally stored values appear at once; requestUserData overwrites them when its response
        // arrives.
        mEmailTv.setText(UserConfig.getEmail());
        mNickNameTv.setText(UserConfig.getUserNickName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means changes made in child screens (email, phone, nickname,
        // real name) show up on return.
        requestUserData();
    }

    @Override
    protected void initAction() {
        mRealnameTv.setOnClickListener(this);
        mManagerTv.setOnClickListener(this);
        mEmailTv.setOnClickListener(this);
        mHeadIv.setOnClickListener(this);
        mMobileTv.setOnClickListener(this);
        mNickNameTv.setOnClickListener(this);
        mWxTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 重新获取用户数据
        requestUserData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_tv:
                // Until the first response arrives the flag is false, so an early tap opens the
                // verification screen.
                if (haveRealname) {
                    startActivity(new Intent(this, RealNameResultActivity.class));
                } else {
                    startActivity(new Intent(this, RealNameActivity.class));
                }
                break;
            case R.id.manager_tv:
                // An empty name means no service manager is bound yet, so the row leads to binding.
                startActivity(new Intent(this, TextUtils.isEmpty(mManagerTv.getText()) ? BindManagerActivity.class : ManagerInfoActivity.class));
                break;
            case R.id.email_tv:
                startActivity(new Intent(this, BindEmailActivity.class));
                break;
            case R.id.head_iv:
                // The first listener handles the camera choice, the second the album choice.
                DialogUtil.showChoosePictureDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePhoto();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 相册
                        if (!AndPermission.hasPermissions(PersonalInfoActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            AndPermission.with(PersonalInfoActivity.this).runtime().permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                                    .onGranted(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            takePicture(true);
                                        }
                                    }).onDenied(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            ToastUtil.Toast("请打开文件访问权限");
                                        }
                                    }).start();
                        } else {
                            takePicture(true);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            case R.id.mobile_tv:
                // 更换手机号
                startActivity(new Intent(this, SetNewTelActivity.class));
                break;
            case R.id.nickname_tv:
                // 修改昵称
                Intent nickIntent = new Intent(this, WebViewActivity.class);
                // The current nickname is appended as the "default" query parameter without URL
                // encoding.
                nickIntent.putExtra("url", Constant.MODIFY_NICKNAME + "?default=" + mNickNameTv.getText().toString());
                startActivity(nickIntent);
                break;
            case R.id.wx_tv:
                // The stored state, refreshed by each requestUserData, decides between asking to
                // confirm unbinding and starting WeChat authorization.
                if (UserConfig.getWxBindState()) {
                    DialogUtil.showIosAlert(this, "取消", "解除绑定", "解除后将无法使用微信登录。\n确定要解除与微信的关联吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestUnBindWx();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    WxAuthUtil.reqAuth();
                }
                break;
            default:
                break;
        }
        // Records the tap on the row itself; the nested dialog listeners record their own taps
        // separately.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void requestUnBindWx() {
        // 解绑微信
        ReqUtil.createRestAPI().requestUnBindWx().enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString result) {
                // The label and the stored bind state are cleared, so the next tap starts binding.
                mWxTv.setText("");
                UserConfig.setWxBindState(false);
            }

            @Override
            public void onFailed(String code, String desc) {

            }

            @Override
            public void onNetError() {

            }
        });
    }


    /**
     * Loads the profile and fills every row; onFailed and onNetError leave the rows showing
     * whatever they had before.
     */
    private void requestUserData() {
        ReqUtil.createRestAPI().requestHomeMine().enqueue(new ZTNetCallBack<ResultMineInfo>() {
            @Override
            public void onSuccess(ResultMineInfo result) {
                mMobileTv.setText(CommonUtil.starMobile(result.data.user.mobileNo));
                ImageLoadUtil.loadNormalImage(PersonalInfoActivity.this, result.data.user.headPic, mHeadIv, R.drawable.icon_user_default);
                mEmailTv.setText(result.data.user.email);
                // An empty hxUserName means no agent is bound; the row stays and leads to binding.
                mManagerTv.setText(CommonUtil.starName(result.data.user.hxUserName));
                // Only authStatus "1" counts as verified and shows the masked real name; any other
                // value clears the flag without changing the label text.
                if ("1".equals(result.data.user.authStatus)) {
                    haveRealname = true;
                    mRealnameTv.setText(CommonUtil.starName(result.data.user.name));
                } else {
                    haveRealname = false;
                }
                // Keeps the stored bind state in step with the server so the WeChat row tap picks
                // the right branch.
                UserConfig.setWxBindState(result.data.user.wxIsBind);
                if (result.data.user.wxIsBind) {
                    mWxTv.setText("已绑定");
                }
                mNickNameTv.setText(result.data.user.nickname);
            }

            @Override
            public void onFailed(String code, String desc) {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * The camera path needs camera and both storage permissions; if any one is missing, all three
     * are requested and the capture continues only in the granted callback.
     */
    private void takePhoto() {
        if (!AndPermission.hasPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            AndPermission.with(this).runtime().permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            takePicture(false);
                        }
                    }).onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ToastUtil.Toast("请打开汇彬云管家的照相机权限！");
                        }
                    }).start();
        } else {
            takePicture(false);
        }
    }

    private void takePicture(boolean isAlbum) {
        if (isAlbum) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        } else {

            // 跳转到相机
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Naming the file by the current time in milliseconds gives each capture its own file
            // in the app's temporary picture folder.
            String path = ZTApp.getZTPicTempPath();
            File file = new File(path + "/" + System.currentTimeMillis() + ".png");
            imageFilePath = file.getAbsolutePath();
            // From Android N on, handing a file URI to another app throws FileUriExposedException,
            // so a content URI from FileProvider is used; the authority string must match the
            // provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 通过FileProvider获取输出地址
                uri = FileProvider.getUriForFile(this, "com.lantania.bdt.fileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(it, PHOTO_REQUEST_TAKEPHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; whether anything happens depends on the returned data and on
        // the file checks in handlePic.
        switch (requestCode) {
            case PHOTO_REQUEST_GALLERY:
                // A gallery pick carries its image URI in data, so without data there is nothing
                // to load.
                if (data != null) {
                    handlePic(true, data);
                }
                break;
            case PHOTO_REQUEST_TAKEPHOTO:
                // The camera writes to the EXTRA_OUTPUT location and may return null data, so the
                // path comes from imageFilePath rather than the intent.
                handlePic(false, data);
                // 拍照返回
                break;
            default:
                break;
        }
    }

    /**
     * Resolves a local path for the image (from the picked URI or the stored camera path) and
     * opens the crop dialog only when that path is non-empty and a file exists there; otherwise it
     * does nothing.
     */
    private void handlePic(boolean isAlbum, Intent data) {
        String filePath = null;
        if (isAlbum) {
            filePath = UriUtils.getImageAbsolutePath(this, data.getData());
        } else {
            filePath = imageFilePath;
        }
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                clipImage(filePath);
            }
        }
    }

    private void clipImage(String path) {
        ClipImageDialog dialog = new ClipImageDialog(this);
        dialog.setClipImagePath(path);
        // The dialog cannot be cancelled by tapping outside; confirming crops the image, writes it
        // to a file and uploads it, and if no file comes back nothing is uploaded.
        dialog.setDialogCancelable(false).setTitle("选择头像").setConfirmClick(new BXBDialog.ClickListener() {
            @Override
            public void click(View v) {
                Bitmap bitmap = dialog.clip();
                File file = ClipImageDialog.bitmap2File(bitmap);
                if (file != null) {
                    requestUploadIcon(file.getPath());
                }
            }
        }).show();
    }

    /**
     * Uploads the cropped file through the file-upload Retrofit client; the progress shown here is
     * dismissed in the callback's onDismiss, which also covers the failure callbacks that do
     * nothing else.
     */
    private void requestUploadIcon(String filePath) {
        ParamUploadIcon param = new ParamUploadIcon();
        param.file = filePath;
        showProgress("努力加载中...");
        RetrofitRestFactory.createFileRetrofit().create(RequestAPI.class).requestUploadIcon(param).enqueue(new ZTNetCallBack<ResultUploadIcon>() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                cancelProgress();
            }

            @Override
            public void onSuccess(ResultUploadIcon result) {
                // Upload only stores the image; requestUpdateHead links the returned attachId to
                // the profile, while the new URL is displayed immediately without waiting for it (a
                // failed link reloads the profile's own avatar).
                requestUpdateIcon(result.data.attachId);
                ImageLoadUtil.loadNormalImage(PersonalInfoActivity.this, result.data.attachUrl, mHeadIv, R.drawable.icon_user_default);
            }

            @Override
            public void onFailed(String code, String desc) {

            }

            @Override
            public void onNetError() {

            }
        });
    }

    /**
     * Attaches the uploaded image to the profile by its attachId; success changes nothing on
     * screen because the new image is already shown.
     */
    private void requestUpdateIcon(String attachId) {
        ParamUpdateHead head = new ParamUpdateHead();
        head.attachId = attachId;
        ReqUtil.createRestAPI().requestUpdateHead(head).enqueue(new ZTNetCallBack<ResultString>() {
            @Override
            public void onSuccess(ResultString result) {

            }

            @Override
            public void onFailed(String code, String desc) {
                requestUserData();
            }

            @Override
            public void onNetError() {
                requestUserData();
            }
        });
    }

    /**
     * Request code that sends a gallery result to handlePic(true, data).
     */
    public static final int PHOTO_REQUEST_GALLERY = 1141;

    /**
     * Request code that sends a camera result to handlePic(false, data).
     */
    public static final int PHOTO_REQUEST_TAKEPHOTO = 1241;
}
