/*
 * Request body for requestUpdateHead, naming the attachment by attachId.
 */
package com.lantania.zt.param;

public class ParamUpdateHead {
    public String attachId;
}
