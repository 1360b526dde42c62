/*
 * Hands out one shared ThreadPoolExecutor for download tasks. Its queue is unbounded, so the pool
 * never grows past its single core thread and queued tasks run one at a time.
 */
package tw.net.renneno.hongu.general.downloadcenter;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadTaskThreadPool {

    private static ThreadPoolExecutor threadPool;

    private static int NUMBER_OF_CORES;

    static {
        NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    }

    public static ThreadPoolExecutor getThreadPool() {
        // A new pool is made on the first call, and again once an earlier pool has fully
        // terminated after a shutdown.
        if(threadPool == null || threadPool.isTerminated())
        threadPool = new ThreadPoolExecutor(
                1,
                Integer.MAX_VALUE,
                Long.MAX_VALUE,
                TimeUnit.NANOSECONDS,
                new LinkedBlockingQueue<Runnable>() );
        return threadPool;
    }

}
