package tw.net.renneno.hongu.general.downloadcenter;

/**
 * 下載中心：保存下載根目錄，於程式啟動時由 HonguActivity 設定。
 */
public class DownloadManager {

    /**
     * 下載根目錄
     */
    public static String downloadTargetDirectory;
}
