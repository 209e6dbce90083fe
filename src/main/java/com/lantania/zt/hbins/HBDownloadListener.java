/*
 * Handles WebView download requests by handing the URL to an external viewer through an
 * ACTION_VIEW intent on the stored activity. It first drops URLs that are null or not http/https.
 * It then reads a file name from the Content-Disposition header, if it can. PDF downloads are
 * opened only when the URL's query has appDownload=true. Every other accepted URL is opened
 * without further checks.
 */
package com.lantania.zt.hbins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import java.util.Map;

public class HBDownloadListener implements DownloadListener {
    private Activity context;

    public HBDownloadListener(Activity context) {
        this.context = context;

    }

    /**
     * 下载文件
     *
     * @param url                下载路径
     * @param userAgent          webView的UA字段区别是移动端还是pc browser端
     * @param contentDisposition contentDisposition content-disposition相关头部，通过该头部我们拿到文件名称和扩展名
     * @param mimetype           text/html 服务器返回的内容的MIME类型，如果无法识别返回octet-stream
     * @param contentLength      文件长度 file content-length
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // Any other scheme, or a null URL, is ignored with no intent started.
        if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return;
        }
        String fileName = "";
        if (!TextUtils.isEmpty(contentDisposition)) {
            String[] segments = contentDisposition.split(";");
            for (int i = 0; i < segments.length; i++) {
                // The match is case-sensitive and takes the first segment that contains
                // "fileName". For "attachment; fileName=a.pdf", the value becomes "a.pdf". If the
                // segment has no value after the '=', the name stays empty and the search still
                // stops.
                if (segments[i].contains("fileName")) {
                    String[] keyValue = segments[i].split("=");
                    if (keyValue.length > 1) {
                        fileName = keyValue[1];
                    }
                    break;
                }
            }
        }

        // With an empty or non-PDF name, control goes to the else branch. A PDF is opened only
        // when appDownload is exactly "true". Otherwise nothing happens.
        if (fileName.contains(".pdf")) {
            Map<String, String> queryMap = URLUtils.URLRequest(url);
            if (queryMap != null && !TextUtils.isEmpty(queryMap.get("appDownload")) && queryMap.get("appDownload").equals("true")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }

    }
}
