/*
 * User profile with account names, contact details, real-name status, avatar and three binding
 * flags; it is Serializable so it can be passed in serialized form.
 */
package com.lantania.zt.dto;

import java.io.Serializable;

public class DTOUserInfo implements Serializable {

    public String crmUserName;
    public String hxUserName;
    public String mobileNo;
    public String name;
    public String authStatus;
    public String email;
    public String mobile;
    public String nickname;
    public String headPic;
    public boolean wxIsBind;
    public boolean isBindHxUser;
    public boolean isBindCrmUser;

}
