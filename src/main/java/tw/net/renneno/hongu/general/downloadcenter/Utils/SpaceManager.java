/*
 * Reports storage figures in bytes, as doubles, for the app's download directory. The directory is
 * picked once when the manager is built. Total and available space come from StatFs on that
 * directory's filesystem, and used space comes from a recursive walk of the directory itself. The
 * manager is a lazy singleton, and the Context kept in a static field is the one from the first
 * call.
 */
package tw.net.renneno.hongu.general.downloadcenter.Utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class SpaceManager {
    private static Context context;
    private String localPath;
    private static SpaceManager manager;

    /**
     * Only the first call's context is used; later arguments are ignored once the instance exists.
     */
    public static SpaceManager getManager(Context contexts){
        if(manager == null){
            manager = new SpaceManager(contexts);
        }
        return manager;
    }

    private SpaceManager(Context contexts){
        context = contexts;
        // The path is fixed here and is not recomputed if storage is mounted or removed later.
        localPath = getDownloadPath();
    }

    // 取出localPath的根目錄的全部空間。
    public double getTotalSpace(){
        double SDCardSize = 0;
        StatFs sf = new StatFs(localPath);
        // API 18 and up use the long accessors. Casting to double before multiplying avoids int
        // overflow: 2,000,000 blocks × 4096 bytes = 8.192e9, far above the int range.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            SDCardSize = (double)sf.getBlockCountLong() * sf.getBlockSizeLong();
        } else {
            SDCardSize = (double)sf.getBlockCount() * sf.getBlockSize();
        }
        return SDCardSize;
    }

    public double getUsageSpace(){
        // Counts only the files under the download directory, not the whole filesystem.
        return getFileLength(new File(localPath));
    }

    public double getRemainderSpace(){
        double SDAvailSize = 0;
        StatFs sf = new StatFs(localPath);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            SDAvailSize = (double)sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
        } else {
            SDAvailSize = (double)sf.getAvailableBlocks() * sf.getBlockSize();
        }
        return SDAvailSize;
    }

    /**
     * 取得檔案長度
     * @param f 資料夾
     */
    public double getFileLength(File f){
        double size = 0;
        // f must be a readable directory, because File.list returns null otherwise and the loop
        // would throw.
        String flist[] = f.list();
        for (int i = 0; i < flist.length; i++){
            File file = new File(f, flist[i]);
            if (file.isDirectory()){
                size = size + getFileLength(file);
            } else {
                size = size + file.length();
            }
        }
        return size;
    }

    /**
     * 取得下載根目錄
     * @return 下載根目錄路徑
     */
    public String getDownloadPath(){
        String downloadPath;
        String storageState = Environment.getExternalStorageState();
        try {
            if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
                throw new IOException("MEDIA_UNMOUNTED");
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
               // Entry 0 is primary external storage and later entries are secondary volumes,
               // which can be null when unavailable. A non-null second entry is preferred.
               File[] dirs = context.getExternalFilesDirs(null);
                if (dirs.length > 1) {
                    if (dirs[1] != null) {
                        downloadPath = dirs[1].getAbsolutePath();
                    }
                    else{
                        downloadPath = dirs[0].getAbsolutePath();
                    }
                }else{
                    downloadPath = dirs[0].getAbsolutePath();
                }
            }
            else{
                downloadPath = context.getExternalFilesDir(null).getAbsolutePath();
            }
        }catch(IOException | NullPointerException e){
            downloadPath = context.getFilesDir().getAbsolutePath();
            e.printStackTrace();
        }
        return downloadPath;
    }
}
