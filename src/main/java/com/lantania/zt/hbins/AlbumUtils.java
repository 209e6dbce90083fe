/*
 * Static helpers that open the Album library's camera and multi-select picker, open the Durban
 * crop screen, and convert between path strings and AlbumFile lists. The camera and picker report
 * back through an AlbumListener and pass along the caller's int constant, so one listener can tell
 * several requests apart. Every callback is skipped when the listener is null. Cropping works
 * differently: the constant becomes the activity request code, so the crop result reaches the host
 * activity's onActivityResult and is read there with getCutPhoto. The two converters let a stored
 * path list be fed back to the picker as a pre-checked selection.
 */
package com.lantania.zt.hbins;

import android.app.Activity;
import android.content.Intent;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.AlbumMultipleWrapper;
import com.yanzhenjie.album.api.ImageMultipleWrapper;
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.durban.Controller;
import com.yanzhenjie.durban.Durban;

import java.util.ArrayList;
import java.util.List;

public class AlbumUtils {


    /**
     * 拍照
     */
    public static void takePhoto(final Activity activity, final int constant, final AlbumListener albumListener) {
        // Passing null to filePath leaves the output location to the library. The single file path
        // it returns goes to takePhoto along with the caller's constant.
        Album.camera(activity)
                .image()
                .filePath(null)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                        if (albumListener != null) {
                            albumListener.takePhoto(constant, result);
                        }
                    }
                }).onCancel(new Action<String>() {
            @Override
            public void onAction(String result) {
                // Cancel carries no constant, so a listener shared by several requests cannot tell
                // which one was cancelled.
                if (albumListener != null) {
                    albumListener.onCancel();
                }
            }
        }).start();
    }


    /**
     * 开启相册--多选
     *
     * @param activity
     * @param constant
     * @param isNeedCamera
     * @param selectCount
     * @param albumListener
     */
    public static void startAlbum(final Activity activity, final int constant, boolean isNeedCamera, int selectCount, final AlbumListener albumListener) {
        // This overload builds from Album.album with no preselection. The overload below builds
        // from Album.image and pre-checks the given files.
        Album.album(activity)
                .multipleChoice()
                .columnCount(3) // 相册展示列数，2或3或4。
                .selectCount(selectCount)
                .camera(isNeedCamera) // 是否显示拍摄。
                .columnCount(3)
                .widget(
                        Widget.newDarkBuilder(activity)
                                .title("图库")
                                .build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        if (albumListener != null) {
                            // The result is the whole final selection, not just the items added in
                            // this session.
                            albumListener.selectionPhotos(constant, result);
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                        if (albumListener != null) {
                            albumListener.onCancel();
                        }
                    }
                })
                .start();
    }


    /**
     * 开启相册--多选
     *
     * @param activity
     * @param constant
     * @param isNeedCamera
     * @param selectCount
     * @param mAlbumFiles
     * @param albumListener
     */
    public static void startAlbum(final Activity activity, final int constant, boolean isNeedCamera, int selectCount, ArrayList<AlbumFile> mAlbumFiles, final AlbumListener albumListener) {
        // Passing the previous result, or a list built by filePath2AlbumFile, to checkedList opens
        // the picker with those files already ticked.
        Album.image(activity)
                .multipleChoice()
                .columnCount(3)
                .camera(isNeedCamera) // 是否显示拍摄。
                .selectCount(selectCount)
                .columnCount(3)
                .widget(
                        Widget.newDarkBuilder(activity)
                                .title("图库")
                                .build())
                .checkedList(mAlbumFiles)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(ArrayList<AlbumFile> result) {
                        if (albumListener != null) {
                            albumListener.selectionPhotos(constant, result);
                        }
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(String result) {
                        if (albumListener != null) {
                            albumListener.onCancel();
                        }
                    }
                })
                .start();
    }


    /**
     * 裁剪图片
     *
     * @param activity
     * @param constant
     * @param photo
     */
    public static void cutImage(Activity activity, int constant, String photo) {
        // No listener is involved here. The crop screen starts with requestCode(constant), so the
        // caller must match that code in onActivityResult and then call getCutPhoto.
        Durban.with(activity)
                .title("图片剪切")// Activity title.
                .inputImagePaths(photo)
                .maxWidthHeight(750, 750) // Make sure the width and height are greater than 0.
                .compressFormat(0) // The format of the compressed image.
                .gesture(3)  // Control gesture action.
                .aspectRatio(1, 1) // width:height = 1:1.
                .controller(Controller.newBuilder()
                        .enable(true) // Enable Controller.
                        .rotation(true) // Rotate it.
                        .rotationTitle(true)
                        .scale(true) // Scale it.
                        .scaleTitle(true)
                        .build()) // Configure the appearance of Controller.
                .requestCode(constant)
                .start();

    }


    /**
     * 获取图片剪切的路径
     *
     * @param data
     * @return
     */
    public static String getCutPhoto(Intent data) {
        // A null Intent returns an empty string instead of throwing, so callers should test for an
        // empty result.
        if (data == null) {
            return "";
        }
        List<String> list = Durban.parseResult(data);
        // Only the first parsed path is returned, which matches cutImage passing a single input
        // image.
        return list.get(0);
    }

    /**
     * 将filePath  转换为 AlbumFile  ArrayList<AlbumFile> list
     *
     * @param photos
     * @return
     */
    public static ArrayList<AlbumFile> filePath2AlbumFile(ArrayList<String> photos) {
        // The returned list is never null. A null input gives an empty list.
        ArrayList<AlbumFile> list = new ArrayList<>();
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                // Only the path is set on each AlbumFile, and the order of the input paths is
                // kept.
                AlbumFile albumFile = new AlbumFile();
                albumFile.setPath(photos.get(i));
                list.add(albumFile);
            }
        }
        return list;
    }

    /**
     * 将AlbumFile  转换为 filePath  ArrayList<filePath>
     *
     * @param photos
     * @return
     */
    public static ArrayList<String> albumFile2filePath(ArrayList<AlbumFile> photos) {
        ArrayList<String> list = new ArrayList<>();
        if (photos != null) {
            for (AlbumFile albumFile : photos) {
                // Null entries are dropped, so the output can be shorter than the input.
                if (albumFile != null) {
                    list.add(albumFile.getPath());
                }
            }
        }
        return list;
    }
}
