/*
 * Request body for requestBindManager, carrying the jobNumber to bind.
 */
package com.lantania.zt.param;

/**
 * 绑定掌管家
 */

public class ParamBindManager {
    public String jobNumber;
}
