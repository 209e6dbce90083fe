/*
 * Sends analytics events through the Sensors Data SDK's shared instance. Each track method fills a
 * new JSONObject with a fixed set of property keys and passes it to addEvent with one of the
 * event-name constants below. A JSONException is only printed, so the event is still sent with
 * whatever properties were put before the failure. No state is kept between calls.
 */
package com.lantania.zt.util;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisUtil {

    /**
     * Event names passed as the first argument of track; the property keys each event carries are
     * fixed by the track methods below.
     */
    public static final String EVENT_BUTTON_CLICK = "buttonClick";
    public static final String EVENT_BANNER_CLICK = "bannerClick";
    public static final String EVENT_TABPAGE = "tabPageview";
    public static final String EVENT_REALNAME = "authenticationInto";
    public static final String EVENT_REALNAME_FACEID = "authenticationFinish";
    public static final String EVENT_REALNAME_SUBMIT = "authenticationImageSubmit";
    public static final String EVENT_SEARCH_REQUEST = "searchRequest";
    public static final String EVENT_SEARCH_RESULT_CLICK = "searchResultClick";
    public static final String EVENT_SEARCH_CLICK = "searchColumClick";
    public static final String EVENT_NEWS_CLICK = "infoDetailPageview";
    public static final String EVENT_LOGIN = "signResult";
    public static final String EVENT_REGISTE = "registerResult";

    /**
     * Both overloads forward straight to the SDK singleton: this one attaches the given
     * properties, and the one below sends the event name alone.
     */
    public static void addEvent(String event, JSONObject jsonObject) {
        SensorsDataAPI.sharedInstance().track(event, jsonObject);
    }

    public static void addEvent(String event) {
        SensorsDataAPI.sharedInstance().track(event);
    }

    /**
     * 功能按钮点击事件
     */
    public static void trackButtonClick(String name, String pagename) {
        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null argument leaves that
            // property out of the event instead of sending a JSON null.
            jsonObject.put("button_name", name);
            // The same pagename fills both module_name and page_name, so the two properties are
            // always equal for button clicks.
            jsonObject.put("module_name", pagename);
            jsonObject.put("page_name", pagename);
            // resource_type is the constant "功能ICON" for every button-click event, whatever the
            // caller passes.
            jsonObject.put("resource_type", "功能ICON");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(EVENT_BUTTON_CLICK, jsonObject);
    }

    public static void trackBanner(String bannerid, String bannername, String pagename, String linkurl) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("banner_id", bannerid);
            jsonObject.put("banner_name", bannername);
            jsonObject.put("page_name", pagename);
            jsonObject.put("banner_linkto", linkurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(EVENT_BANNER_CLICK, jsonObject);
    }

    /**
     * classify must not be null, because classify.size() would throw a NullPointerException and
     * the JSONException handler does not catch it. An empty list sends an empty result_classify
     * array.
     */
    public static void trackSearch(String key_word, List<String> classify, String keyType) {

        JSONObject jsonObjectList = new JSONObject();
        try {
            jsonObjectList.put("key_word", key_word);
            // Copies the list element by element into a JSONArray so the SDK receives a real JSON
            // array, e.g. ["news","product"] for a two-item list.
            JSONArray classifyArray = new JSONArray();
            for (int i = 0; i < classify.size(); i++) {
                classifyArray.put(classify.get(i));
            }
            jsonObjectList.put("result_classify", classifyArray);
            jsonObjectList.put("key_word_type", keyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(EVENT_SEARCH_REQUEST, jsonObjectList);
    }

    /**
     * Sends the same keyword, classify and key-type fields as trackSearch, with the same non-null
     * rule for classify. It adds the clicked result's position, kept as a string rather than a
     * number, and the result's name.
     */
    public static void trackSearchClick(String key_word, List<String> classify, String keyType, String result_number, String summary) {
        JSONObject jsonObjectList = new JSONObject();
        try {
            jsonObjectList.put("key_word", key_word);
            JSONArray classifyArray = new JSONArray();
            for (int i = 0; i < classify.size(); i++) {
                classifyArray.put(classify.get(i));
            }
            jsonObjectList.put("result_classify", classifyArray);
            jsonObjectList.put("key_word_type", keyType);
            jsonObjectList.put("position_number", result_number);
            jsonObjectList.put("result_name", summary);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(EVENT_SEARCH_RESULT_CLICK, jsonObjectList);
    }

    public static void trackNews(String info_title, String info_type) {
        JSONObject jsonObjectList = new JSONObject();
        try {
            jsonObjectList.put("info_title", info_title);
            jsonObjectList.put("info_type", info_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addEvent(EVENT_NEWS_CLICK, jsonObjectList);
    }
}
