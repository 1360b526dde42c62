/*
 * Runs the shared Common helpers and DeviceManager inside a started HonguActivity under
 * Robolectric, so preferences and secure settings behave as on a device. The decryption test
 * writes files encrypted by the local encrypt helper, which builds its key from DEVICE_UID, then
 * checks the plain copies written beside them. Other tests cover recursive delete and how file
 * names map to kinds and MIME types.
 */
package tw.net.renneno.hongu.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private static final String DEVICE_UID = "9774d56d682e549c";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HonguActivity activity;

    @Before
    public void startApp() {
        // Each test gets a fresh activity, so onCreate has run and the static instance and
        // download root are set.
        activity = Robolectric.buildActivity(HonguActivity.class).setup().get();
    }

    @Test
    public void deviceInfoGivesTheAppAndSavesTheDeviceId() throws Exception {
        // Seeds the secure ANDROID_ID so getDeviceInfo reports a known deviceuid.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_UID);
        JSONObject info = new DeviceManager().getDeviceInfo();
        assertEquals("Hongu", info.getString("appname"));
        assertEquals("1.0.0", info.getString("appversion"));
        assertEquals(DEVICE_UID, info.getString("deviceuid"));
        // The id must also be saved under deviceuid in the Preference file.
        assertEquals(DEVICE_UID, activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getString("deviceuid", ""));
    }

    @Test
    public void decryptAllFileDecryptsEveryEncFileInNestedFolders() throws Exception {
        // The decryption key comes from this saved id, and commit writes it synchronously before
        // decryptAllFile runs.
        activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putString("deviceuid", DEVICE_UID).commit();
        File root = folder.newFolder("download");
        File sub = new File(root, "course/unit");
        sub.mkdirs();
        byte[] first = "first lesson".getBytes(StandardCharsets.UTF_8);
        // The 70000 bytes span thousands of 16-byte cipher blocks and every byte value, because
        // (byte) i wraps past 127 to negative.
        byte[] second = new byte[70000];
        for (int i = 0; i < second.length; i++) second[i] = (byte) i;
        Files.write(new File(root, "a.pdf.enc").toPath(), encrypt(first));
        Files.write(new File(sub, "b.mp4.enc").toPath(), encrypt(second));
        // A file without the .enc suffix must be left alone.
        Files.write(new File(root, "note.txt").toPath(), first);
        // The suffix is upper case here: decryption must match .ENC in any case yet keep the rest
        // of the name, giving c.PDF.
        Files.write(new File(root, "c.PDF.ENC").toPath(), encrypt(first));

        Common.getInstance().decryptAllFile(activity, root.getPath());

        assertArrayEquals(first, Files.readAllBytes(new File(root, "a.pdf").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(sub, "b.mp4").toPath()));
        assertArrayEquals(first, Files.readAllBytes(new File(root, "c.PDF").toPath()));
        assertEquals(6, root.list().length); // both .enc files, a.pdf, c.PDF, note.txt untouched, course

        // With no saved device id the key is still made; the wrong key's failure is only logged.
        activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().remove("deviceuid").commit();
        // No assertion follows, so the test only requires that this call returns without throwing.
        Common.getInstance().decryptFile(new File(sub, "b.mp4.enc").getPath());
    }

    @Test
    public void deleteRecursiveRemovesTheWholeTree() throws Exception {
        File root = folder.newFolder("course");
        File deep = new File(root, "unit/lesson");
        deep.mkdirs();
        Files.write(new File(deep, "video.mp4").toPath(), new byte[]{1});
        Files.write(new File(root, "index.html").toPath(), new byte[]{2});

        Common.getInstance().deleteRecursive(root);

        // The root folder itself goes too, not just its contents.
        assertFalse(root.exists());
    }

    @Test
    public void fileKindsFollowTheNameCaseInsensitively() {
        Common common = Common.getInstance();
        assertEquals(".pptx", common.getFileExtendName("Slides.PPTX"));
        assertEquals(".pps", common.getFileExtendName("show.pps"));
        // Only some extensions are reported: .pptx and .pps come back lower-cased, while .mp4
        // gives an empty string.
        assertEquals("", common.getFileExtendName("movie.mp4"));
        assertTrue(common.isVideoFile("live.M3U8"));
        assertFalse(common.isVideoFile("song.mp3"));
        assertTrue(common.isAudioFile("voice.WAV"));
        assertFalse(common.isAudioFile("clip.mov"));
        assertTrue(common.isPictureFile("photo.Jpeg"));
        assertFalse(common.isPictureFile("doc.pdf"));
        assertEquals("application/vnd.ms-powerpoint", common.getOfficeMIMEType("show.PPS"));
        assertEquals("application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                common.getOfficeMIMEType("show.ppsx"));
        assertEquals("application/msword", common.getOfficeMIMEType("letter.doc"));
        // A name with no office MIME type gives an empty string, not null.
        assertEquals("", common.getOfficeMIMEType("paper.pdf"));
    }

    /** The download server's side: AES/CBC with the key made from the reversed device id. */
    private static byte[] encrypt(byte[] plain) throws Exception {
        String reversed = new StringBuilder(DEVICE_UID).reverse().toString();
        byte[] digest = MessageDigest.getInstance("MD5").digest(reversed.getBytes());
        // MD5 gives 16 bytes, which is 32 hex characters. The first 16 characters, the hex of the
        // first eight digest bytes, become a 16-byte AES-128 key.
        String key = Common.byteArrayToHex(digest).substring(0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}));
        return cipher.doFinal(plain);
    }
}
