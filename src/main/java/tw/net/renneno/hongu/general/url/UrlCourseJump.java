package tw.net.renneno.hongu.general.url;

import java.util.Arrays;

import org.apache.cordova.CordovaWebView;

/**
 * Splits a course or program URL into path segments and passes them to the HonguLib.UrlCourseJump
 * page functions in the WebView.
 */
public class UrlCourseJump {

    /**
     * 參數
     */
    private String[] parameterArray = new String[3];

    /**
     * 來源url
     */
    private boolean fromUrl = false;

    /**
     * 搜尋字串
     */
    private String searchText = "";

    /**
     * UrlCourseJump
     *
     * @param url 網址
     */
    public UrlCourseJump(String url) {
        // 是否有效網址
        if (url != null) {
            // Any URL containing "course/" takes this branch; every other non-null URL is treated
            // as a program URL.
            if (url.contains("course/")) {
                // 課程網址
                searchText = "course/";
                // 抽取所需文字
                int startIdx = url.indexOf(searchText) + searchText.length();
                // Keeps the text after the first "course/", so ".../course/12/ab/3/x" yields the
                // segments 12, ab, 3, x; missing segments are null.
                String cutUrl = url.substring(startIdx);
                // 切割網址
                parameterArray = Arrays.copyOf(cutUrl.split("/"), 4);
            } else {
                // 教育學程網址
                searchText = "program/";
                // 抽取所需文字
                int startIdx = url.indexOf(searchText) + searchText.length();
                String cutUrl = url.substring(startIdx);
                // 切割網址
                parameterArray = Arrays.copyOf(cutUrl.split("/"), 2);
            }
            // 成功取得網址了（含課程或教育學程標記）
            fromUrl = url.contains(searchText);
        }
    }

    /**
     * 使用課程跳轉
     *
     * @param appView WebView
     */
    public void useCourseJump(CordovaWebView appView) {
        // A null URL, or one without its marker, leaves fromUrl false, so nothing is loaded.
        if (fromUrl) {
            if (searchText.equals("course/")) {
                // 課程跳轉
                CourseJump(appView);
            } else {
                // 教育學程跳轉
                ProgramJump(appView);
            }
        }

    }

    /**
     * 課程跳轉
     *
     * @param appView WebView
     */
    private void CourseJump(CordovaWebView appView) {
        String parameter = toJsArgument(parameterArray[0]) + "," + toJsArgument(parameterArray[1]) + "," + toJsArgument(parameterArray[2]) + "," + toJsArgument(parameterArray[3]);
        String mainJavaScript = "javascript:HonguLib.UrlCourseJump.jumpCoursePage(" + parameter + ");";
        appView.loadUrl(mainJavaScript);
    }

    /**
     * 教育學程跳轉
     *
     * @param appView WebView
     */
    private void ProgramJump(CordovaWebView appView) {
        String parameter = toJsArgument(parameterArray[0]) + "," + toJsArgument(parameterArray[1]);
        String mainJavaScript = "javascript:HonguLib.UrlCourseJump.jumpProgramPage(" + parameter + ");";
        appView.loadUrl(mainJavaScript);
    }

    /**
     * 轉換為JavaScript參數（數字原樣，其他為字串常值）
     *
     * @param value 參數
     * @return JavaScript參數
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        // Whole numbers and decimals such as "-12" or "3.5" pass as JavaScript numbers.
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }
}
