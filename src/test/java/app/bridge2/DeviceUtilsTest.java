package app.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import app.device.DeviceInfo;

import com.cyvovia.game.AppActivity;
import com.cyvovia.game.Scripts;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUtilsTest.ShadowImagesMedia.class)
public class DeviceUtilsTest {

    /**
     * The gallery is another program: this records the insert that the code sends to it.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        static String inserted;

        @Implementation
        protected static String insertImage(android.content.ContentResolver cr, String path, String name, String description)
                throws java.io.FileNotFoundException {
            if (!new File(path).isFile()) {
                throw new java.io.FileNotFoundException(path);
            }
            inserted = path;
            return "content://media/external/images/media/1";
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void deviceFacts() {
        Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceUtils.getAndroidId());
        Map<?, ?> info = new Gson().fromJson(DeviceUtils.getDeviceInfo(), Map.class);
        assertEquals(Build.MODEL, info.get("model"));
        assertTrue(((String) info.get("memory")).endsWith("M"));
        assertEquals("en-US", DeviceUtils.getLanguage2());
        assertEquals("en-US", DeviceInfo.getLocale());
        assertTrue(DeviceInfo.getNetworkInterfaceNames().contains("lo"));

        assertEquals("", DeviceUtils.getExternalStoragePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), DeviceUtils.getExternalStoragePath());

        assertFalse(DeviceInfo.isDevelopmentSettingsEnabled());
        Settings.Secure.putInt(activity.getContentResolver(), "development_settings_enabled", 1);
        assertTrue(DeviceInfo.isDevelopmentSettingsEnabled());

        assertFalse(DeviceInfo.isSimulator());
        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceInfo.isSimulator());
    }

    @Test
    public void timeZoneInfoTruncatesToWholeHours() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("5,Asia/Kolkata", DeviceInfo.getTimeZoneInfo());
    }

    @Test
    public void setOrientationTakesOnlyItsTwoCodes() {
        DeviceUtils.setOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        DeviceUtils.setOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        DeviceUtils.setOrientation(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void copyToClipboard() {
        DeviceUtils.copyToClipboard("invite code 42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void installedAppsListsOnlyNonSystemAppsUpToApi29() {
        install("com.example.game", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        assertTrue(DeviceUtils.isAppInstalled("com.example.game"));
        assertFalse(DeviceUtils.isAppInstalled("com.example.absent"));

        assertEquals("Android 11 does not allow you to get a list of apps", DeviceUtils.getInstalledApps());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        String apps = DeviceUtils.getInstalledApps();
        List<?> list = new Gson().fromJson(apps, List.class);
        assertTrue(apps, apps.contains("\"packageName\":\"com.example.game\""));
        assertFalse(apps, apps.contains("com.example.system"));
        assertTrue(((Map<?, ?>) list.get(0)).containsKey("installTime"));
    }

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void saveToPhotosInsertsTheImageAndAnswersTheScript() throws Exception {
        File image = folder.newFile("shot.png");
        DeviceUtils.saveToPhotos(image.getPath());

        assertEquals(image.getPath(), ShadowImagesMedia.inserted);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(image), scan.getData());
        assertEquals("if(window.onNativeCallScript){window.onNativeCallScript('onSaveToPhotosCallback','0')}", Scripts.all().get(0));

        DeviceUtils.saveToPhotos(new File(folder.getRoot(), "missing.png").getPath());
        assertEquals("if(window.onNativeCallScript){window.onNativeCallScript('onSaveToPhotosCallback','2')}", Scripts.all().get(1));
    }

    @Test
    public void shareImageToWechatFriendsAndTimeline() {
        DeviceUtils.shareToWechat("/sdcard/shot.png");
        Intent friends = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friends.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, friends.getAction());
        assertEquals("image/*", friends.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), friends.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        DeviceUtils.shareToTimeline("/sdcard/shot.png");
        Intent timeline = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", timeline.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
    }

    @Test
    public void playerEventsReachTheScript() {
        DeviceUtils.notifyRtmpError(-110);
        DeviceUtils.notifyRtmpInfo(701);
        DeviceUtils.notifyCompletion();
        DeviceUtils.notifyPrepared();

        assertEquals(List.of(
                "if(window.onNativeCallScript){window.onNativeCallScript('notifyRtmpError','-110')}",
                "if(window.onNativeCallScript){window.onNativeCallScript('notifyRtmpInfo','701')}",
                "if(window.onNativeCallScript){window.onNativeCallScript('notifyRtmpCompletion','null')}",
                "if(window.onNativeCallScript){window.onNativeCallScript('notifyRtmpPrepared','null')}"), Scripts.all());
    }

    @Test
    public void copyFileAndFolderTree() throws Exception {
        File src = folder.newFolder("src");
        Files.writeString(src.toPath().resolve("a.txt"), "alpha");
        new File(src, "sub").mkdir();
        Files.writeString(src.toPath().resolve("sub/b.txt"), "beta");
        File dst = new File(folder.getRoot(), "out/copy");

        DeviceUtils.copyFolder(src.getPath(), dst.getPath());
        assertEquals("alpha", Files.readString(dst.toPath().resolve("a.txt")));
        assertEquals("beta", Files.readString(dst.toPath().resolve("sub/b.txt")));

        DeviceUtils.copyFile(src.getPath() + "/a.txt", folder.getRoot() + "/single.txt");
        assertEquals("alpha", Files.readString(folder.getRoot().toPath().resolve("single.txt")));
        assertFalse("the copy is still open", isOpen(folder.getRoot().toPath().resolve("single.txt")));

        // A folder in the way of a file stops the copy, and leaves no source open.
        new File(folder.getRoot(), "blocked/a.txt").mkdirs();
        DeviceUtils.copyFolder(src.getPath(), folder.getRoot() + "/blocked");
        assertFalse("a source is still open", isOpen(src.toPath().resolve("a.txt")));
    }

    private static boolean isOpen(Path file) throws IOException {
        Path real = file.toRealPath();
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(real);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void commentIsTheApkZipComment() throws Exception {
        // The comment holds an end record signature of its own, which the length check passes over.
        String comment = "PK\u0005\u0006 channel=store, build 2026-12-15";
        activity.getApplicationInfo().sourceDir = zip(comment).getPath();
        assertEquals(comment, DeviceUtils.getComment());

        activity.getApplicationInfo().sourceDir = zip(null).getPath();
        assertEquals("", DeviceUtils.getComment());

        activity.getApplicationInfo().sourceDir = folder.newFile("plain.txt").getPath();
        Files.writeString(new File(activity.getApplicationInfo().sourceDir).toPath(), "no zip here");
        assertEquals("", DeviceUtils.getComment());
    }

    private File zip(String comment) throws Exception {
        File file = File.createTempFile("app", ".apk", folder.getRoot());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[100]);
            zip.setComment(comment);
        }
        return file;
    }
}
