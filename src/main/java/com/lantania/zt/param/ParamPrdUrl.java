/*
 * Request body for requestPrdUrl, naming a product by productCode and producttype.
 */
package com.lantania.zt.param;

public class ParamPrdUrl {
    public String productCode;
    public String producttype;
}
