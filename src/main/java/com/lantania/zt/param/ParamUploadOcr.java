/*
 * Request body for requestUpload: an api_key, an api_secret and an image field annotated FilePath.
 */
package com.lantania.zt.param;

import com.lantania.tool.annotation.FilePath;

/**
 * 上传ocr api
 * https://api.megvii.com/faceid/v3/ocridcard
 */

public class ParamUploadOcr {
    public String api_key;
    public String api_secret;
    @FilePath
    public String image;
}
