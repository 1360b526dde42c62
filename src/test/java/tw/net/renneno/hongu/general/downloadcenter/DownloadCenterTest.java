/*
 * Tests the download center after a HonguActivity start has set
 * DownloadManager.downloadTargetDirectory. It covers JSON list and map files written and read back
 * by ListFileHandler, and the usage, total and remaining space that SpaceManager reports for the
 * download root. It also checks that DownloadTaskThreadPool runs one task at a time and replaces a
 * shut-down pool on the next request.
 */
package tw.net.renneno.hongu.general.downloadcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import tw.net.renneno.hongu.general.Common;
import tw.net.renneno.hongu.general.HonguActivity;
import tw.net.renneno.hongu.general.downloadcenter.Utils.ListFileHandler;
import tw.net.renneno.hongu.general.downloadcenter.Utils.SpaceManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    @Before
    public void startApp() {
        // Only onCreate's effect on the static download root is needed; the activity itself is not
        // kept.
        Robolectric.buildActivity(HonguActivity.class).setup();
    }

    private static ArrayMap<String, String> record(String id, String name) {
        ArrayMap<String, String> record = new ArrayMap<>();
        record.put("id", id);
        record.put("name", name);
        return record;
    }

    @Test
    public void recordsComeBackAsTheyWentIn() throws Exception {
        ListFileHandler handler = new ListFileHandler();
        String list = new File(DownloadManager.downloadTargetDirectory, "list.json").getPath();
        String map = new File(DownloadManager.downloadTargetDirectory, "map.json").getPath();

        // Chinese text and embedded double quotes check that values survive escaping on write.
        ArrayList<ArrayMap<String, String>> records = new ArrayList<>(Arrays.asList(record("12", "第一課"), record("13", "a \"quoted\" name")));
        handler.writeListToFile(list, records);
        assertEquals(records, handler.readListFromFile(list));

        ArrayMap<String, ArrayMap<String, String>> byId = new ArrayMap<>();
        byId.put("12", record("12", "第一課"));
        byId.put("13", record("13", "second"));
        handler.writeListToFile(map, byId);
        assertEquals(byId, handler.readMapFromFile(map));

        String missing = new File(DownloadManager.downloadTargetDirectory, "missing.json").getPath();
        // A missing file yields empty collections rather than an exception.
        assertTrue(handler.readListFromFile(missing).isEmpty());
        assertTrue(handler.readMapFromFile(missing).isEmpty());
    }

    @Test
    public void storageFiguresOfTheDownloadRoot() throws Exception {
        SpaceManager manager = SpaceManager.getManager(RuntimeEnvironment.getApplication());
        File root = new File(DownloadManager.downloadTargetDirectory);
        // Every test shares this root, so earlier files are cleared first to keep the usage sum
        // exact.
        Common.getInstance().deleteRecursive(root);
        new File(root, "course/unit").mkdirs();
        Files.write(new File(root, "course/unit/a.mp4").toPath(), new byte[300]);
        Files.write(new File(root, "b.pdf").toPath(), new byte[45]);
        // Registers 100 total blocks, 40 free and 30 available for the root.
        ShadowStatFs.registerStats(root, 100, 40, 30);

        // Usage is the byte size of all files under the root, nested ones included: 300 + 45 =
        // 345.
        assertEquals(345, manager.getUsageSpace(), 0);
        assertEquals(100.0 * ShadowStatFs.BLOCK_SIZE, manager.getTotalSpace(), 0);
        // Remaining space uses the 30 available blocks, not the 40 free ones.
        assertEquals(30.0 * ShadowStatFs.BLOCK_SIZE, manager.getRemainderSpace(), 0);
    }

    @Test
    public void tasksRunOneAtATimeInOrder() throws Exception {
        // The list is synchronized because the tasks append from a pool thread, not the test
        // thread.
        List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        ThreadPoolExecutor pool = DownloadTaskThreadPool.getThreadPool();
        for (int i = 0; i < 4; i++) {
            final int task = i;
            pool.execute(() -> {
                steps.add("start " + task);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                steps.add("end " + task);
            });
        }
        // Tasks run in submission order, so once this empty task finishes, all four before it have
        // ended.
        pool.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Each end directly follows its own start, so no two tasks overlapped.
        assertEquals(Arrays.asList("start 0", "end 0", "start 1", "end 1", "start 2", "end 2", "start 3", "end 3"), steps);

        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        // After shutdown, getThreadPool builds a new pool rather than handing back the terminated
        // one.
        ThreadPoolExecutor next = DownloadTaskThreadPool.getThreadPool();
        assertNotSame(pool, next);
        assertEquals("ran", next.submit(() -> "ran").get(10, TimeUnit.SECONDS));
    }
}
