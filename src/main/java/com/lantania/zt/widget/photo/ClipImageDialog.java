/*
 * Crop dialog: the constructor builds a ClipImageLayout sized for the dialog and hands it to
 * BXBDialog through setCustomerView. setClipImagePath and clip pass straight through to that
 * layout. Two static helpers serve the same flow: bitmap2File writes a cropped bitmap to the temp
 * picture path, and getImageDir returns a pictures folder under the app's external files
 * directory.
 */
package com.lantania.zt.widget.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.FrameLayout;

import com.lantania.zt.app.ZTApp;
import com.lantania.zt.util.ViewUtil;
import com.lantania.zt.widget.BXBDialog;
import com.lantania.zt.widget.ImageClip.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片裁剪对话框: BXBDialog 的内容区放一个 ClipImageLayout.
 * 用法: setClipImagePath(path) 后 show(), 确认时 clip() 取裁剪结果.
 */
public class ClipImageDialog extends BXBDialog {

    private final ClipImageLayout mClipLayout;

    public ClipImageDialog(Context context) {
        super(context);
        mClipLayout = new ClipImageLayout(context, null);
        // 对话框宽度为屏幕的 80%, 裁剪区取同样的高度
        int side = (int) (ViewUtil.getScreenWidth(context) * 0.8F);
        mClipLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, side));
        setCustomerView(mClipLayout);
    }

    /**
     * 设置需要裁剪的图片 (本地路径)
     */
    public void setClipImagePath(String path) {
        mClipLayout.setClipImage(path);
    }

    /**
     * 裁剪图片, 图片未加载或视图未显示时返回 null
     */
    public Bitmap clip() {
        return mClipLayout.clip();
    }

    /**
     * 将图片保存为 png 文件 (应用的图片临时目录), 失败时返回 null
     */
    public static File bitmap2File(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(ZTApp.getZTPicTempPath(), "clip_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect; a false return means the
            // write failed, and null is returned.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }
            fos.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early null return, so the stream gets closed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 拍照图片的存放目录 (应用自己的 Pictures 目录下, FileProvider 可共享), 不以 "/" 结尾
     */
    public static String getImageDir() {
        File dir = new File(ZTApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                ZTApp.ZT_PATH);
        // mkdirs also creates any parent folders that do not exist yet.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
