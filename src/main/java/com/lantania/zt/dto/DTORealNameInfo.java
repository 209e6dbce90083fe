/*
 * Real-name identity record: name, mobile, ID card number and authentication status.
 */
package com.lantania.zt.dto;

public class DTORealNameInfo {

    public String name;
    public String mobile;
    public String cardNo;
    public String authStatus;
}
