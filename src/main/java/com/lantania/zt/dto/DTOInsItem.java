package com.lantania.zt.dto;

/**
 * 保险库（险种）
 */
public class DTOInsItem {

}
