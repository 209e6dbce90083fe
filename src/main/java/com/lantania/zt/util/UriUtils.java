/*
 * Resolves an image Uri from a picker to a readable file path, first by querying the providers'
 * _data column and otherwise by copying the content into the app's cache directory.
 */
package com.lantania.zt.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册返回的 Uri 转成图片文件的绝对路径。
 */
public class UriUtils {

    /**
     * file:// 直接取路径；文档/媒体库 Uri 查 _data 列；查不到可读的文件时（分区存储、其他应用的
     * provider）把内容复制到应用缓存目录，返回副本路径。失败返回 null。
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // A file Uri's path is returned without checking that it can be read.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            // External storage document ids look like "primary:DCIM/a.jpg"; only the primary
            // volume is mapped, and other volumes fall through to copying.
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Ids with the "raw:" prefix carry the file path directly after it.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else {
                    // Numeric ids are looked up in the public downloads table; a non-numeric id
                    // leaves path null and leads to the copy.
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = queryData(context, contentUri, null, null);
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // Media ids look like "image:123"; the part after ':' is matched against _ID in
                // the image, video or audio collection, and other types lead to the copy.
                String[] split = docId.split(":");
                if (split.length > 1) {
                    Uri contentUri = null;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null) {
                        path = queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                                new String[]{split[1]});
                    }
                }
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            path = queryData(context, uri, null, null);
        }
        // A resolved path is used only if the file can be read; otherwise the content is read
        // through the resolver into a cache copy.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Returns the _data value of the first row, or null when the query fails, finds no row or has
     * no such column.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // provider 没有 _data 列或不允许查询
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Each copy gets a name from the current time in milliseconds, always with a ".jpg"
        // ending.
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // The partial copy is removed, so a failed read leaves no file in the cache.
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (Exception ignored) {
            }
        }
    }
}
