/*
 * Starts HonguActivity under Robolectric, with or without a VIEW intent link, and checks what the
 * WebView loaded last. Pages never really load, so the WebViewClient callbacks are called by hand.
 * The finish callback makes Cordova deliver the page-finished message that fires the one-time
 * jump, which shows up as a javascript: URL.
 */
package tw.net.renneno.hongu.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HonguActivityTest {

    private static final String LAUNCH_PAGE = "file:///android_asset/www/index.html";

    /** Starts the app as a link would, and lets the launch page finish loading. */
    private static WebView startAndLoad(String link) {
        // No link means an ACTION_MAIN intent with no data, as a plain launcher start gives.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        HonguActivity activity = Robolectric.buildActivity(HonguActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(100);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, LAUNCH_PAGE, null);
        client.onPageFinished(webView, LAUNCH_PAGE);
        return webView;
    }

    @Test
    public void startLoadsTheLaunchPage() {
        HonguActivity activity = Robolectric.buildActivity(HonguActivity.class).setup().get();
        assertSame(activity, HonguActivity.getInstance());
        assertEquals(LAUNCH_PAGE, shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());
    }

    @Test
    public void courseLinkJumpsOnceAfterTheLaunchPage() {
        WebView webView = startAndLoad("https://example.org/course/12/ab/3/x");
        // The path course/12/ab/3/x becomes four arguments: 12 unquoted and the other three as
        // quoted strings.
        assertEquals("javascript:HonguLib.UrlCourseJump.jumpCoursePage(12,'ab',3,'x');",
                shadowOf(webView).getLastLoadedUrl());

        // A second page finishing must not jump again, so the last URL stays this page.
        webView.loadUrl("file:///android_asset/www/other.html");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "file:///android_asset/www/other.html", null);
        client.onPageFinished(webView, "file:///android_asset/www/other.html");
        assertEquals("file:///android_asset/www/other.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void programLinkJumpsToTheProgramPage() {
        WebView webView = startAndLoad("http://example.org/program/7/a b");
        assertEquals("javascript:HonguLib.UrlCourseJump.jumpProgramPage(7,'a\\u0020b');",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shortLinksPassNullsAndLinksWithoutAMarkerDoNotJump() {
        // Missing trailing segments are passed as JavaScript null.
        assertEquals("javascript:HonguLib.UrlCourseJump.jumpCoursePage(12,null,null,null);",
                shadowOf(startAndLoad("https://example.org/course/12")).getLastLoadedUrl());
        assertEquals("javascript:HonguLib.UrlCourseJump.jumpProgramPage(7,null);",
                shadowOf(startAndLoad("https://example.org/program/7")).getLastLoadedUrl());
        // The courses and news segments are not the course or program markers, so nothing loads
        // after the launch page.
        assertEquals(LAUNCH_PAGE, shadowOf(startAndLoad("https://example.org/courses?id=5")).getLastLoadedUrl());
        assertEquals(LAUNCH_PAGE, shadowOf(startAndLoad("https://example.org/news/1")).getLastLoadedUrl());
    }

    @Test
    public void noLinkLoadsNothingAfterTheLaunchPage() {
        // Without a link, no jump URL replaces the launch page.
        assertEquals(LAUNCH_PAGE, shadowOf(startAndLoad(null)).getLastLoadedUrl());
    }
}
