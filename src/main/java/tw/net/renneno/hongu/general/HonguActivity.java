/*
 * Starts the Cordova app. onCreate records the activity as the static instance, sets the shared
 * download root from SpaceManager, keeps the launch intent's link in a UrlCourseJump and loads
 * launchUrl. onMessage runs that jump on the first page-finished message only.
 */
package tw.net.renneno.hongu.general;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

import tw.net.renneno.hongu.general.downloadcenter.DownloadManager;
import tw.net.renneno.hongu.general.downloadcenter.Utils.SpaceManager;
import tw.net.renneno.hongu.general.url.UrlCourseJump;

/**
 * 程式進入點：Cordova WebView 載入啟動頁面。
 */
public class HonguActivity extends CordovaActivity {

    private static HonguActivity instance;

    /**
     * 開啟程式的課程連結，啟動頁面載入後跳轉一次
     */
    private UrlCourseJump urlCourseJump;

    public static HonguActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        DownloadManager.downloadTargetDirectory = SpaceManager.getManager(this).getDownloadPath();
        urlCourseJump = new UrlCourseJump(getIntent().getDataString());
        loadUrl(launchUrl);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Clearing the field after its first use stops later page loads from jumping again, and
        // every message still reaches super.
        if ("onPageFinished".equals(id) && urlCourseJump != null) {
            urlCourseJump.useCourseJump(appView);
            urlCourseJump = null;
        }
        return super.onMessage(id, data);
    }
}
