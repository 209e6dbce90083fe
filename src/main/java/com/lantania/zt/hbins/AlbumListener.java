/*
 * Callback contract for the camera and album helpers: a taken photo path, a selected list, or a
 * cancel.
 */
package com.lantania.zt.hbins;

import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;

public interface AlbumListener {
    public void takePhoto(int constant, String photo);

    public void selectionPhotos(int constant, ArrayList<AlbumFile> photos);

    public void onCancel();

}
