/*
 * Keeps the signed-in user's profile, contact details, feature flags and URLs as key-value entries
 * in the private preferences file ZT_User_Config, reached through one static SharedPreferences and
 * Editor pair that init creates, while the login token itself lives in BaseConfig. Privacy,
 * first-run and permission-prompt flags go to a separate install_config file opened through ZTApp
 * on each call, so they are untouched when the user file is wiped. saveUserInfo records a login:
 * it stores the token and share code, posts action_login and logs the share code in to Sensors
 * analytics. logout wipes ZT_User_Config, writes back a chosen set of device-level values and then
 * posts action_logout. init must run before any method that uses the static fields; the Context
 * overloads and the install_config methods do not depend on it.
 */
package com.lantania.zt.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lantania.tool.config.BaseConfig;
import com.lantania.zt.dto.DTOLogin;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashSet;
import java.util.Set;

public class UserConfig {
    private final static String USER_PHONE = "user_phone";
    private final static String USER_ROLE = "user_role";

    private final static String TEAM_ICON = "TeamIcon";
    private final static String REAL_NAME = "real_name";
    private final static String DEFINE_NAME = "define_name";
    private final static String DEFINE_PHONE = "define_phone";
    private final static String CARDNO = "cardNo";
    private final static String REALNAMESTATE = "Realnamestate";
    private final static String QIANMING = "QianMing";
    private static final String USER_PASS = "user_pass";
    private static final String WELCOME_CODE = "wel_code";
    private static final String USER_SOURCE = "userSource";

    private static final String SEARCH_TIPS = "SearchTips";
    private static final String CUSTOMER_SERVICE_MOBILE = "customer_service_mobile";
    private static final String USER_LOGIN_TYPE = "LoginType";
    private static final String CUSTOMER_SERVICE_QQ = "customer_service_qq";
    private static final String CUSTOMER_SERVICE_WEIXIN = "customer_service_weixin";
    private static final String CUSTOMER_SERVICE_WEIXIN_QRCODE = "customer_service_weixin_qrcode";
    private static final String CUSTOMER_SERVICE_EMAIL = "customer_service_email";
    private static final String USER_JPUSH_ID = "user_jpush_id";
    private static final String USER_ICON = "UserIcon";
    /**
     * Name of the second preferences file; logout clears only the editor of ZT_User_Config, so
     * entries here persist across logout.
     */
    public static final String INSTALL_CONFIG = "install_config";
    private static final String LAST_VERSION = "last_version";

    private static final String WXCODE = "WXCode";

    private static final String WX_OPENID = "wx_openid";

    private static final String MOBILE = "Mobile";
    private static final String SYS_MESSAGE_ID = "sys_message_id";
    private static final String MY_MESSAGE_ID = "my_message_id";
    private static final String IS_SET_PASS = "isSetPass";
    private static final String ID_NO = "id_no";
    private static final String KQ = "kaoqin";
    private static final String EMAIL = "email";

    private static final String WX_BINDED = "wx_binded";
    /**
     * The Context overloads near the end open this same file by name with MODE_MULTI_PROCESS
     * instead of using the static instance.
     */
    private static final String USER_CONFIG = "ZT_User_Config";
    /**
     * Null until init runs, so any getter that reads it before then throws NullPointerException.
     */
    private static SharedPreferences preferences;
    /**
     * One Editor shared by every setter. Each setter calls apply right after its put, and an apply
     * on this editor also commits any other puts still pending on it.
     */
    private static SharedPreferences.Editor editor;

    private static final String USER_AGENT_CODE = "User_AgentCode";
    private static final String USER = "User_Code";
    private static final String Fee_Switch = "FeeSwitch";
    private static final String USER_IS_REALSTATE = "is_realstate";
    private static final String USER_IS_CERTSTATE = "is_certstate";

    private static final String USER_BUY_STATE = "buy_state";
    private static final String SALES_TOKEN = "sales_token";
    private static final String HAVE_CER = "have_cer";
    private static final String HAVE_CERURL = "have_cerurl";
    private static final String USER_IS_INNER = "is_inner";
    private static final String USER_NICK_NAME = "user_nick_name";


    /**
     * The file and editor are created only on the first call, so repeated calls keep the same
     * pair; BaseConfig.init still runs on every call.
     */
    public static void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
        BaseConfig.init(context);
    }

    /**
     * The token is read from BaseConfig, not from ZT_User_Config, so clearing this file alone
     * leaves it intact; saveUserInfo(null) is what blanks it.
     */
    public static String getUserToken() {
        return BaseConfig.getUserToken();
    }

    /**
     * Each preserved value is read before the clear and written back only when non-empty, so a
     * value that was null or empty stays absent afterwards. Anything not captured here, such as
     * role, password, nick name, search tips and the share code, is gone after logout. The
     * logged-out state seen by later reads is this restored set plus what saveUserInfo(null)
     * writes.
     */
    public static void logout() {
        // Values that must survive the clear below are read first and written back afterwards
        String jpushId = getJPushId();
        String welCode = getWelCode();
        int lastVersion = getLastVersion();
        String sysMessageId = getSysMsgId();
        String myMessageId = getMyMsgId();
        String customer_service_mobile = getCustomerServiceMobile();
        String customer_service_qq = getCustomerServiceQQ();
        String customer_service_weixin = getCustomerServiceWeixin();
        String customer_service_weixin_qrcode = getCustomerServiceWeixinQrCode();
        String customer_service_email = getCustomerServiceEmail();
        // The phone is captured because the per-phone message-id keys and four phone entries are
        // rebuilt from it. USER_PHONE itself is not written back, so getPhone() returns "" after
        // logout.
        String lastMobile = getPhone();

        String FittrackUrl = getFittrackUrl();
        String disabledUrl = getDisabledUrl();
        String calculatorUrl = getCalculatorUrl();

        // After the clear, saveUserInfo(null) blanks the BaseConfig token, writes an empty share
        // code and sets MyAssetsIsOpen to false. Those entries therefore exist even in the
        // logged-out state.
        editor.clear().apply();
        saveUserInfo(null);
        if (!TextUtils.isEmpty(FittrackUrl)) {
            setFittrackUrl(FittrackUrl);
        }
        if (!TextUtils.isEmpty(disabledUrl)) {
            setDisabledUrl(disabledUrl);
        }
        if (!TextUtils.isEmpty(calculatorUrl)) {
            setCalculatorUrl(calculatorUrl);
        }

        if (!TextUtils.isEmpty(welCode)) {
            setWelCode(welCode);
        }
        if (!TextUtils.isEmpty(jpushId)) {
            setJPushId(jpushId);
        }
        // Zero is the getter's default, so a stored 0 and a missing version look the same, and
        // neither is written back.
        if (lastVersion != 0) {
            setLastVersion(lastVersion);
        }

        // The message-id getters default to "0", so these branches are skipped only when an empty
        // string was stored. Example: with phone "p1", the value under "p1sys_message_id" is
        // written back under that same key. After logout getSysMsgId reads the bare
        // "sys_message_id" key until setUserPhone runs again.
        if (!TextUtils.isEmpty(sysMessageId)) {
            setSysMsgId(lastMobile, sysMessageId);
        }
        if (!TextUtils.isEmpty(myMessageId)) {
            setMyMsgId(lastMobile,myMessageId);
        }

        if (!TextUtils.isEmpty(customer_service_mobile)) {
            setCustomerServiceMobile(customer_service_mobile);
        }
        if (!TextUtils.isEmpty(customer_service_qq)) {
            setCustomerServiceQQ(customer_service_qq);
        }
        if (!TextUtils.isEmpty(customer_service_weixin)) {
            setCustomerServiceWeixin(customer_service_weixin);
        }
        if (!TextUtils.isEmpty(customer_service_email)) {
            setCustomerServiceEmail(customer_service_email);
        }

        // The old number is written under four keys, so it stays readable through getLastMobile,
        // getHomePhone, getProductPhone and getStudyPhone while getPhone() is empty.
        if (!TextUtils.isEmpty(lastMobile)) {
            setLastMobile(lastMobile);
            setHomePhone(lastMobile);
            setProductPhone(lastMobile);
            setStudyPhone(lastMobile);
        }
        if (!TextUtils.isEmpty(customer_service_weixin_qrcode)) {
            setCustomerServiceWeixinQrCode(customer_service_weixin_qrcode);

        }
        // Posted only after the clear and the write-back, so a subscriber that reads this class
        // sees the final logged-out values.
        LiveEventBus.get("action_logout").post(1);
    }

    /**
     * True when the BaseConfig token is null or empty, which is the state saveUserInfo(null)
     * leaves.
     */
    public static boolean isLogout() {
        return TextUtils.isEmpty(BaseConfig.getUserToken());
    }

    /**
     * Opens install_config through the ZTApp instance, so this works without init.
     */
    public static void setFirstPrivacy(boolean installed) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("is_first_privacy", installed).apply();
    }

    /**
     * Defaults to true until setFirstPrivacy stores a value.
     */
    public static boolean isFirstPrivacy() {
        SharedPreferences sharedPreferences = ZTApp.getInstance().getSharedPreferences(INSTALL_CONFIG,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_first_privacy", true);
    }

    public static boolean hasNewPrivacy(){
        SharedPreferences sharedPreferences = ZTApp.getInstance().getSharedPreferences(INSTALL_CONFIG,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("new_privacy", false);
    }

    public static void setHasNewPrivacy(boolean newPrivacy) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("new_privacy", newPrivacy).apply();
    }

    /**
     * Returns "" until setCurrentPrivacy stores a version string.
     */
    public static String getCurrentPrivacy(){
        SharedPreferences sharedPreferences = ZTApp.getInstance().getSharedPreferences(INSTALL_CONFIG,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("privacy_version", "");
    }

    public static void setCurrentPrivacy(String privacy) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("privacy_version", privacy).apply();
    }

    public static String getCurrentPrivacyContent(){
        SharedPreferences sharedPreferences = ZTApp.getInstance().getSharedPreferences(INSTALL_CONFIG,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString("privacy_content", "");
    }
    public static void setCurrentPrivacyContent(String privacy) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("privacy_content", privacy).apply();
    }

    /**
     * Returns a new empty HashSet when nothing is stored. A set that does come from storage must
     * not be modified in place under the SharedPreferences API, so copy it before changing it.
     */
    public static Set<String> getCurrentPrivacyTips(){
        SharedPreferences sharedPreferences = ZTApp.getInstance().getSharedPreferences(INSTALL_CONFIG,
                Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet("privacy_tips", new HashSet<>());
    }
    public static void setCurrentPrivacyTips(Set<String> tips) {
        SharedPreferences sharedPreferences = ZTApp.getInstance().getSharedPreferences(INSTALL_CONFIG,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putStringSet("privacy_tips", tips).apply();
    }
    /**
     * Defaults to true until setHasPermissionTips stores a value.
     */
    public static boolean hasPermissionTips(){
        SharedPreferences sharedPreferences = ZTApp.getInstance().getSharedPreferences(INSTALL_CONFIG,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("permission_tips", true);
    }

    public static void setHasPermissionTips(boolean tips) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("permission_tips", tips).apply();
    }

    /**
     * Records a login result, or clears the login identity when login is null. MyAssetsIsOpen is
     * reset to false on every call, including the call that logout makes.
     */
    public static void saveUserInfo(DTOLogin login) {
        setMyAssetsIsOpen(false);

        if (login == null) {
            BaseConfig.setUserToken("");
            editor.putString(USER, "");
        } else {
            BaseConfig.setUserToken(login.ztLoginToken);
            editor.putString(USER, login.userShareCode);
            // Applied before the login event, so a listener that reads getUser() sees the new value.
            editor.apply();
            LiveEventBus.get("action_login").post(1);

        }
        // This apply commits the null branch's put; in the login branch the puts were already
        // applied above.
        editor.apply();
        // Reads back the committed share code rather than the DTO field, so a null login or an
        // empty userShareCode skips the Sensors login.
        if (!TextUtils.isEmpty(getUser())) {
            SensorsDataAPI.sharedInstance().login(getUser());
        }
    }


    /**
     * The stored value is not consulted by getIsCertState.
     */
    public static void setUserIsCertstate(String state) {
        editor.putString(USER_IS_CERTSTATE, state).apply();
    }

    public static String getUser() {
        return preferences.getString(USER, "");
    }

    /**
     * Opens the file by Context with MODE_MULTI_PROCESS instead of the static instance, so it
     * works before init has run.
     */
    public static String getUser(Context context) {
        return context.getSharedPreferences(USER_CONFIG, Context.MODE_MULTI_PROCESS).getString(USER, "");
    }

    public static String getUserAgentCode() {
        return preferences.getString(USER_AGENT_CODE, "");
    }

    /**
     * The flag is stored as a string. Boolean.parseBoolean returns true only for "true" in any
     * letter case, so "1", "yes" or an absent key all read as false.
     */
    public static Boolean getIsInner() {
        return Boolean.parseBoolean(preferences.getString(USER_IS_INNER, "false"));
    }

    /**
     * Exact, case-sensitive match on the stored source; an empty or absent source does not count
     * as public.
     */
    public static boolean isPublicUser() {
        if ("public".equals(getUserSource())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true without reading USER_IS_CERTSTATE, so setUserIsCertstate does not change this
     * result.
     */
    public static Boolean getIsCertState() {
        return true;
    }

    public static void setSalesToken(String token) {
        editor.putString(SALES_TOKEN, token);
        editor.apply();
    }

    public static String getSalesToken() {
        return preferences.getString(SALES_TOKEN, "");
    }

    /**
     * Kept across logout when non-empty.
     */
    public static void setJPushId(String jId) {
        editor.putString(USER_JPUSH_ID, jId);
        editor.apply();
    }

    public static String getJPushId() {
        return preferences.getString(USER_JPUSH_ID, "");
    }

    /**
     * Kept across logout only when non-zero.
     */
    public static void setLastVersion(int version) {
        editor.putInt(LAST_VERSION, version);
        editor.apply();
    }

    public static int getLastVersion() {
        return preferences.getInt(LAST_VERSION, 0);
    }


    public static void setRealName(String realName) {
        editor.putString(REAL_NAME, realName);
        editor.apply();
    }


    public static String getIdNo() {
        return preferences.getString(ID_NO, "");
    }

    public static void setIdNo(String idNo) {
        editor.putString(ID_NO, idNo);
        editor.apply();
    }

    public static String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public static void setEmail(String email) {
        editor.putString(EMAIL, email);
        editor.apply();
    }


    public static String getKQUrl() {
        return preferences.getString(KQ, "");
    }

    public static void setKQUrl(String url) {
        editor.putString(KQ, url);
        editor.apply();
    }


    public static void setRealnamestate(boolean realNameState) {
        editor.putBoolean(REALNAMESTATE, realNameState);
        editor.apply();
    }


    /**
     * Returns true without reading REALNAMESTATE, so the value stored by setRealnamestate does not
     * change this result.
     */
    public static boolean getRealnamestate() {
        return true;
    }

    public static String getCardno() {
        return preferences.getString(CARDNO, "");
    }

    public static void setCardno(String cardno) {
        editor.putString(CARDNO, cardno);
        editor.apply();
    }

    public static String getUserRole() {
        return preferences.getString(USER_ROLE, "");
    }

    public static void setUserRole(String role) {
        editor.putString(USER_ROLE, role);
        editor.apply();
    }


    public static String getRealName() {
        return preferences.getString(REAL_NAME, "");
    }

    public static void setDefineName(String customName) {
        editor.putString(DEFINE_NAME, customName);
        editor.apply();
    }

    public static String getDefineName() {
        return preferences.getString(DEFINE_NAME, "");
    }

    public static void setDefinePhone(String customPhone) {
        editor.putString(DEFINE_PHONE, customPhone);
        editor.apply();
    }

    public static String getDefinePhone() {
        return preferences.getString(DEFINE_PHONE, "");
    }

    public static void setUserIcon(String userIcon) {
        editor.putString(USER_ICON, userIcon);
        editor.apply();
    }

    /**
     * Defaults to null rather than "", so callers must handle null. The same holds for getWxcode,
     * getQianMing, getSearchTips and the customer-service getters.
     */
    public static String getUserIcon() {
        return preferences.getString(USER_ICON, null);
    }

    /**
     * Context overload that reads the same file and key without needing init.
     */
    public static String getUserIcon(Context context) {
        return context.getSharedPreferences(USER_CONFIG, Context.MODE_MULTI_PROCESS).getString(USER_ICON, null);
    }

    public static void setWxcode(String wxcode) {
        editor.putString(WXCODE, wxcode);
        editor.apply();
    }

    public static boolean getWxBindState() {
        return preferences.getBoolean(WX_BINDED, false);
    }

    public static void setWxBindState(boolean isBind) {
        editor.putBoolean(WX_BINDED, isBind);
        editor.apply();
    }

    public static String getCerUrl() {
        return preferences.getString(HAVE_CERURL, "");
    }

    public static void setCerUrl(String cerUrl) {
        editor.putString(HAVE_CERURL, cerUrl);
        editor.apply();
    }

    public static boolean getCerState() {
        return preferences.getBoolean(HAVE_CER, false);
    }

    public static void setCerState(boolean haveCer) {
        editor.putBoolean(HAVE_CER, haveCer);
        editor.apply();
    }

    public static String getWxcode() {
        return preferences.getString(WXCODE, null);
    }

    /**
     * Stores the isClose argument as given; getFeeSwitch returns it unchanged and defaults to
     * false.
     */
    public static void setFeeSwitch(boolean isClose) {
        editor.putBoolean(Fee_Switch, isClose);
        editor.apply();
    }

    /**
     * The Boolean is unboxed into putBoolean, so a null argument throws NullPointerException;
     * setIsHaveTeam and setUserLoginType behave the same way.
     */
    public static void setIsSetPass(Boolean isSetPass) {
        editor.putBoolean(IS_SET_PASS, isSetPass);
        editor.apply();
    }

    /**
     * Boxed from the primitive read, so the result is never null.
     */
    public static Boolean getIsSetPass() {
        return preferences.getBoolean(IS_SET_PASS, false);
    }


    public static boolean getFeeSwitch() {
        return preferences.getBoolean(Fee_Switch, false);
    }

    public static void setQianMing(String qianming) {
        editor.putString(QIANMING, qianming);
        editor.apply();
    }

    public static String getQianMing() {
        return preferences.getString(QIANMING, null);
    }

    public static void setUserPhone(String phone) {
        editor.putString(USER_PHONE, phone);
        editor.apply();
    }

    public static String getPhone() {
        return preferences.getString(USER_PHONE, "");
    }

    /**
     * Stored as given in ZT_User_Config and not preserved by logout.
     */
    public static void setPass(String pass) {
        editor.putString(USER_PASS, pass);
        editor.apply();
    }

    public static String getPass() {
        return preferences.getString(USER_PASS, "");
    }

    public static void setWelCode(String welCode) {
        editor.putString(WELCOME_CODE, welCode);
        editor.apply();
    }

    public static String getWelCode() {
        return preferences.getString(WELCOME_CODE, "");
    }

    public static void setUserSource(String userSource) {
        editor.putString(USER_SOURCE, userSource);
        editor.apply();
    }

    public static String getUserSource() {
        return preferences.getString(USER_SOURCE, "");
    }

    public static void setSearchTips(String searchTips) {
        editor.putString(SEARCH_TIPS, searchTips).apply();
    }

    public static String getSearchTips() {
        return preferences.getString(SEARCH_TIPS, null);
    }

    /**
     * The customer-service contact setters write entries that logout restores when they are
     * non-empty.
     */
    public static void setCustomerServiceMobile(String mobile) {
        editor.putString(CUSTOMER_SERVICE_MOBILE, mobile).apply();
    }

    public static String getCustomerServiceMobile() {
        return preferences.getString(CUSTOMER_SERVICE_MOBILE, null);
    }

    public static void setCustomerServiceQQ(String qq) {
        editor.putString(CUSTOMER_SERVICE_QQ, qq).apply();
    }

    public static String getCustomerServiceQQ() {
        return preferences.getString(CUSTOMER_SERVICE_QQ, null);
    }

    public static void setCustomerServiceWeixin(String weixin) {
        editor.putString(CUSTOMER_SERVICE_WEIXIN, weixin).apply();
    }

    public static String getCustomerServiceWeixin() {
        return preferences.getString(CUSTOMER_SERVICE_WEIXIN, null);
    }

    public static void setCustomerServiceWeixinQrCode(String qrCode) {
        editor.putString(CUSTOMER_SERVICE_WEIXIN_QRCODE, qrCode).apply();
    }

    public static String getCustomerServiceWeixinQrCode() {
        return preferences.getString(CUSTOMER_SERVICE_WEIXIN_QRCODE, null);
    }

    public static void setCustomerServiceEmail(String email) {
        editor.putString(CUSTOMER_SERVICE_EMAIL, email).apply();
    }

    public static String getCustomerServiceEmail() {
        return preferences.getString(CUSTOMER_SERVICE_EMAIL, null);
    }

    /**
     * Kept in ZT_User_Config, unlike the privacy flags in install_config, so logout drops it and
     * it then reads false.
     */
    public static void setIsPrivacy(boolean isSuccessful) {
        editor.putBoolean("isPrivacy", isSuccessful).apply();
    }

    public static boolean getIsPrivacy() {
        return preferences.getBoolean("isPrivacy", false);
    }

    /**
     * The key is the current phone followed by "my_message_id": phone "p1" reads
     * "p1my_message_id", and with no phone stored the key is just "my_message_id". Defaults to
     * "0".
     */
    public static String getMyMsgId() {
        return preferences.getString(getPhone()+MY_MESSAGE_ID, "0");
    }
    /**
     * Takes the phone explicitly so logout can write under the previous number after USER_PHONE
     * has been cleared. The mobile passed in must equal getPhone() for getMyMsgId to find the
     * value.
     */
    public static void setMyMsgId(String mobile,String msgId) {
        editor.putString(mobile+MY_MESSAGE_ID, msgId).apply();
    }
    /**
     * Same per-phone key scheme as setMyMsgId, with the "sys_message_id" suffix.
     */
    public static void setSysMsgId(String mobile,String sysMessageId) {
        editor.putString(mobile+SYS_MESSAGE_ID, sysMessageId).apply();
    }

    public static String getSysMsgId() {
        return preferences.getString(getPhone()+SYS_MESSAGE_ID, "0");
    }

    /**
     * Written by logout from the previous phone, so after logout this holds the last signed-in
     * number.
     */
    public static void setLastMobile(String lastMobile) {
        editor.putString("lastMobile", lastMobile).apply();
    }

    public static String getLastMobile() {
        return preferences.getString("lastMobile", "");
    }

    public static void setShowEye(String isShow) {
        editor.putString("showEye", isShow).apply();
    }

    public static String getShowEye() {
        return preferences.getString("showEye", "");
    }

    public static void setYuanBaoUrl(String url) {
        editor.putString("yuanbaourl", url).apply();
    }

    public static String getYuanBaoUrl() {
        return preferences.getString("yuanbaourl", "");
    }

    public static void setShowShop(String isShow) {
        editor.putString("showCenterTab", isShow).apply();
    }

    public static String getShowShop() {
        return preferences.getString("showCenterTab", "");
    }

    public static void setHomeTabName(String tabName) {
        editor.putString("home_tab_name", tabName).apply();
    }

    public static String getHomeTabName() {
        return preferences.getString("home_tab_name", "");
    }

    public static void setSupportDelUser(String isSupport) {
        editor.putString("support_delete_user", isSupport).apply();
    }

    public static String getSupportDelUser() {
        return preferences.getString("support_delete_user", "");
    }

    public static void setHomeTabLink(String tabLink) {
        editor.putString("home_tab_link", tabLink).apply();
    }

    public static String getHomeTabLink() {
        return preferences.getString("home_tab_link", "");
    }

    /**
     * saveUserInfo sets this to false on every call, so the true default of the getter applies
     * only before the first saveUserInfo.
     */
    public static void setMyAssetsIsOpen(boolean isOpen) {
        editor.putBoolean("MyAssetsIsOpen", isOpen).apply();
    }

    public static boolean getMyAssetsIsOpen() {
        return preferences.getBoolean("MyAssetsIsOpen", true);
    }

    public static void setTeamIcon(String icon) {
        editor.putString(TEAM_ICON, icon).apply();
    }

    public static String getTeamIcon() {
        return preferences.getString(TEAM_ICON, "");
    }

    public static void setVideoClassId(String videoClassId) {
        editor.putString("video_class_id", videoClassId).apply();
    }

    public static String getVideoClassId() {
        return preferences.getString("video_class_id", "");
    }

    public static void setIsHaveTeam(Boolean isHaveTeam) {
        editor.putBoolean("isHaveTeam", isHaveTeam).apply();
    }

    public static boolean getisHaveTeam() {
        return preferences.getBoolean("isHaveTeam", false);
    }

    /**
     * The literal key equals the WX_OPENID constant.
     */
    public static void setWxOpenId(String openid) {
        editor.putString("wx_openid", openid).apply();
    }

    public static String getWxOpenId() {
        return preferences.getString("wx_openid", "");
    }

    /**
     * Stored under "userLoginType", not under the USER_LOGIN_TYPE constant's key "LoginType";
     * defaults to false.
     */
    public static boolean getUserLoginType() {
        return preferences.getBoolean("userLoginType", false);
    }

    public static void setUserLoginType(Boolean isAuto) {
        editor.putBoolean("userLoginType", isAuto).apply();
    }

    /**
     * The fittrack, disabled and calculator URLs are kept across logout when non-empty.
     */
    public static void setFittrackUrl(String url) {
        editor.putString("fittrackUrl", url).apply();
    }

    public static void setDisabledUrl(String url) {
        editor.putString("disabledUrl", url).apply();
    }
    public static void setCalculatorUrl(String calculatorUrl) {
        editor.putString("calculatorUrl", calculatorUrl).apply();
    }
    /**
     * The literal key equals the USER_BUY_STATE constant.
     */
    public static void setBuyState(String state) {
        editor.putString("buy_state", state).apply();
    }
    public static String getBuyState() {
        return preferences.getString("buy_state", "");
    }

    public static String getFittrackUrl() {
        return preferences.getString("fittrackUrl", "");
    }

    public static String getDisabledUrl() {
        return preferences.getString("disabledUrl", "");
    }

    public static String getCalculatorUrl() {
        return preferences.getString("calculatorUrl", "");
    }

    /**
     * logout writes the previous phone here, and to the product and study phones, when that phone
     * is non-empty.
     */
    public static void setHomePhone(String homePhone) {
        editor.putString("HomePhone", homePhone).apply();
    }

    public static String getHomePhone() {
        return preferences.getString("HomePhone", "");
    }

    public static void setProductPhone(String productPhone) {
        editor.putString("ProductPhone", productPhone).apply();
    }

    public static String getProductPhone() {
        return preferences.getString("ProductPhone", "");
    }

    public static void setStudyPhone(String stuPhone) {
        editor.putString("StudyPhone", stuPhone).apply();
    }

    public static String getStudyPhone() {
        return preferences.getString("StudyPhone", "");
    }

    /**
     * Permission-prompt flags live in install_config, so they persist across logout. Each getter
     * defaults to true until its setter stores a value.
     */
    public static void setHasContactPermission(boolean have){
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("CONTACTPERMISSION", have).apply();
    }

    public static boolean hasContactPermission() {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("CONTACTPERMISSION", true);
    }

    public static void setHasAddressPermission(boolean have){
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("ADDRESSPERMISSION", have).apply();
    }

    public static boolean hasAddressPermission() {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("ADDRESSPERMISSION", true);
    }

    public static void setHasCallPermission(boolean have) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("CALLPERMISSION", have).apply();
    }

    public static boolean hasCallPermission() {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("CALLPERMISSION", true);
    }

    public static void setHasCameraPermission(boolean have) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("CAMERAPERMISSION", have).apply();
    }

    public static boolean hasCameraPermission() {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("CAMERAPERMISSION", true);

    }

    public static void setHasMsgPermission(boolean have) {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("MSG_PERMISSION", have).apply();
    }

    public static boolean hasMsgPermission() {
        SharedPreferences sharedPreferences = ZTApp.getInstance()
                .getSharedPreferences(INSTALL_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("MSG_PERMISSION", true);
    }

    public static void setUserNickName(String userNickName) {
        editor.putString(USER_NICK_NAME, userNickName).apply();
    }

    public static String getUserNickName() {
        return preferences.getString(USER_NICK_NAME, "");
    }

    /**
     * Context overload that reads the nick name from the same file without needing init.
     */
    public static String getUserNickName(Context context) {
        return context.getSharedPreferences(USER_CONFIG, Context.MODE_MULTI_PROCESS).getString(USER_NICK_NAME, "");
    }

    /**
     * Writes through a Context-opened handle of ZT_User_Config, so it works before init, and
     * logout's clear still removes it.
     */
    public static void setYzOpenId(Context ctx, String openId) {
        ctx.getSharedPreferences(USER_CONFIG, Context.MODE_MULTI_PROCESS).edit().putString("yz_open_id", openId).apply();
    }

    public static String getYzOpenId(Context ctx) {
        return ctx.getSharedPreferences(USER_CONFIG, Context.MODE_MULTI_PROCESS).getString("yz_open_id", "");
    }

}
