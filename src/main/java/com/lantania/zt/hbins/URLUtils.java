/*
 * Static helpers that split a URL into a page part before the first '?' and a query part after it,
 * parse the query into a key-value map, and rebuild URLs with one parameter set or added. They
 * work on plain string splits with no URI decoding, so keys and values stay exactly as written.
 * The parsing helpers catch exceptions and return null, an empty result or false instead.
 */
package com.lantania.zt.hbins;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class URLUtils {


    /**
     * Compares only the parts before '?'. For example, a.com/p?x=1 and a.com/p?y=2 count as the
     * same, and a null or blank URL gives false.
     */
    public static boolean isSameUrl(String url1, String url2) {
        try {
            String url1_new = UrlPage(url1);
            String url2_new = UrlPage(url2);
            if (url1_new != null && url2_new != null && url1_new.equals(url2_new)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //去掉url中的请求参数部分，留下路径
    public static String UrlPage(String strURL) {
        // Null input throws on trim and is caught, and blank input fails the length check, so both
        // return null.
        String strPage = null;
        try {
            String[] arrSplit = null;
            strURL = strURL.trim();
            // Example: " a.com/p?x=1 " trims and splits to a.com/p.
            arrSplit = strURL.split("[?]");
            if (strURL.length() > 0 && arrSplit.length >= 1 && arrSplit[0] != null) {
                strPage = arrSplit[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strPage;
    }

    //去掉url中的路径，留下请求参数部分
    private static String TruncateUrlPage(String strURL) {
        // Keeps only the text between the first and the second '?'. For example, p?a=1?b=2 gives
        // a=1, while p and p? both give null, because split drops the trailing empty piece.
        String strAllParam = null;
        try {
            if (!TextUtils.isEmpty(strURL)) {
                String[] arrSplit = null;
                strURL = strURL.trim();
                arrSplit = strURL.split("[?]");
                if (strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strAllParam;
    }

    /**
     * URL地址结尾增加？或者&
     *
     * @param url
     * @return
     */
    public static String reSetUrl(String url) {
        // Examples: p?x=1 becomes p?x=1&, p becomes p?, and p? stays as it is, so a parameter can
        // be appended directly; null or empty input gives an empty string.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> maps = URLRequest(url);
            if (maps != null && maps.size() > 0) {
                url += "&";
            } else {
                if (!url.endsWith("?")) {
                    url += "?";
                }
            }
            return url;
        }
        return "";
    }

    /**
     * 解析出url参数中的键值对
     * 如 "index.jsp?Action=del&id=123"，解析出Action:del,id:123存入map中
     *
     * @param URL url地址
     * @return url请求参数部分
     */
    public static Map<String, String> URLRequest(String URL) {
        // Never returns null; a URL without a query gives an empty map.
        Map<String, String> mapRequest = new HashMap<String, String>();
        try {
            String strUrlParam = TruncateUrlPage(URL);
            if (strUrlParam == null) {
                return mapRequest;
            }
            //每个键值为一组
            String[] arrSplit = strUrlParam.split("[&]");
            for (String strSplit : arrSplit) {
                // Splits at the first '=', so a=b=c maps a to b=c and c= maps c to an empty value;
                // a repeated key keeps its last value.
                int index = strSplit.indexOf("=");

                //解析出键值，没有"="的参数不加入
                if (index >= 0) {
                    mapRequest.put(strSplit.substring(0, index), strSplit.substring(index + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapRequest;
    }


    /**
     * 从指定的url中获取所需字段的值,存在就更新，不存在就添加
     *
     * @param url 地址url
     * @return 新的url
     */
    public static String reSetCanshu2Url(String url, String canshu, String reSetCanshu) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // With no existing query, the parameter is appended even when its new value is empty.
        Map<String, String> map = URLRequest(url);
        if (map == null || map.size() == 0) {
            if (url.endsWith("?")) {
                return url + canshu + "=" + reSetCanshu;
            }
            return url + "?" + canshu + "=" + reSetCanshu;
        }

        // Overwrites an existing key's value in place, which leaves the key set unchanged during
        // the loop.
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            if (canshu.equals(key)) {
                map.put(key, reSetCanshu);
                break;
            }
        }
        // The query is rebuilt from the map in HashMap order, so parameters may come out in a
        // different order than in the input, and parameters with empty values are left out.
        String newUrl = UrlPage(url);

        keySet = map.keySet();
        for (String key : keySet) {
            if (!TextUtils.isEmpty(map.get(key))) {
                if (newUrl.contains("?")) {
                    newUrl = newUrl + "&" + key + "=" + map.get(key);
                } else {
                    newUrl = newUrl + "?" + key + "=" + map.get(key);
                }

            }

        }
        // Example: setting b to 2 on p?a=1 rebuilds p?a=1, and reSetUrl adds '&' to give
        // p?a=1&b=2; setting a to 2 instead gives p?a=2.
        if (!TextUtils.isEmpty(reSetCanshu) && !map.containsKey(canshu)) {
            //判断原url是否存在此参数
            newUrl = reSetUrl(newUrl) + canshu + "=" + reSetCanshu;
        }

        return newUrl;
    }
    /**
     * 获取host
     *
     * @param url 需要解析的链接
     * @return  host
     */
    public static String getHostFromUrl(String url) {
        // Stays empty when the URL cannot be parsed, so callers get an empty host rather than
        // null.
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * 获取指定key在url中的值
     *
     * @param key 需要获取的key
     * @param url 需要解析的链接
     * @return key对应的value值
     */
    public static String getValueFromKey(String url, String key) {
        // Returns an empty string, never null, when the key is absent or its value is empty.
        Map<String, String> map = URLRequest(url);
        if (map == null || map.size() <= 0) {
            return "";
        }
        Set<String> keySet = map.keySet();
        for (String keyName : keySet) {
            if (key.equals(keyName)) {
                if (TextUtils.isEmpty(map.get(keyName))) {
                    return "";
                }
                return map.get(keyName);
            }
        }
        return "";
    }
}
