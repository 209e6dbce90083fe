/*
 * Request body for requestAppUpdate; system_type defaults to "android", inner_version has no
 * default.
 */
package com.lantania.zt.param;

public class ParamUpdate {
    public String inner_version;
    public String system_type = "android";
}
