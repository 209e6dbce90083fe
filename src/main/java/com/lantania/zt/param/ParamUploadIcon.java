/*
 * Request body for requestUploadIcon; its single file field is annotated FilePath.
 */
package com.lantania.zt.param;

import com.lantania.tool.annotation.FilePath;

public class ParamUploadIcon {
    @FilePath
    public String file;
}
