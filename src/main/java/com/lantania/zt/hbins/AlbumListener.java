package com.lantania.zt.hbins;

import com.yanzhenjie.album.AlbumFile;

import java.util.ArrayList;

/**
 * The int passed in by AlbumUtils is echoed back unchanged here.
 */
public interface AlbumListener {
    public void takePhoto(int constants, String photo);

    public void selectionPhotos(int constants, ArrayList<AlbumFile> photos);

    public void onCancel();

}
