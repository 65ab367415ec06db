/*
 * Tests MainActivity under Robolectric, with packages installed into the shadow package manager.
 * It covers list content and order, selection, the backup and share menus, the row dialog's
 * actions, the language restart and back handling. Helpers start the activity and wait for its
 * adapter, read rows back through ArrayAdapter, and run menu items by id. Work finished off the
 * main thread is awaited with waitFor.
 */
package same.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A real APK, versionCode 1: the app's own resources as aapt wrote them. */
    static final File APK = new File("target/resources.apk");

    /**
     * Tries up to 200 times at 25 ms, about five seconds in all. After each sleep it idles the
     * main looper so that results posted from other threads are delivered. The last assert fails
     * the test if the condition still does not hold.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    static MainActivity start() throws Exception {
        // setup takes the activity through create, start and resume, but the adapter is expected
        // to be set only later, so start waits until it is non-null.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getListAdapter() != null);
        return activity;
    }

    /**
     * Gives a temporary file of exactly size zero bytes, so tests can predict the sizes the app
     * reports and the lengths it copies.
     */
    static File file(int size) throws Exception {
        File file = File.createTempFile("app", ".apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Registers a package with only the fields these tests read. The label goes into
     * nonLocalizedLabel, so Android returns it unchanged as the label, and sourceDir is the file
     * the app lists and copies.
     */
    static void install(String packageName, String label, String sourceDir, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(info);
    }

    /**
     * Reads the items in adapter order, so the result follows the list as displayed.
     */
    static List<MainActivity.MyPackageInfo> rows(MainActivity activity) {
        ArrayAdapter adapter = (ArrayAdapter) activity.getListAdapter();
        List<MainActivity.MyPackageInfo> rows = new ArrayList<MainActivity.MyPackageInfo>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((MainActivity.MyPackageInfo) adapter.itemForPosition(i));
        }
        return rows;
    }

    /**
     * Returns the first row whose label matches exactly, or null when none does.
     */
    static MainActivity.MyPackageInfo row(MainActivity activity, String label) {
        for (MainActivity.MyPackageInfo row : rows(activity)) {
            if (row.label.equals(label)) {
                return row;
            }
        }
        return null;
    }

    static Intent chosen(MainActivity activity) {
        // The next started activity must be a chooser; the intent wrapped inside it is what the
        // tests inspect.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Whether this process still holds the file open: Linux lists its descriptors in /proc/self/fd. */
    static boolean held(File file) throws Exception {
        // Each entry here is a symbolic link to what that descriptor has open. Comparing against
        // the canonical path finds the file even when it was opened through another path.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                    return true;
                }
            } catch (IOException e) {
                // The descriptor that listed the folder is closed by now.
            }
        }
        return false;
    }

    static void refresh(final MainActivity activity) throws Exception {
        final Object before = activity.getListAdapter();
        // Clicking item 6 must install a new adapter, so the wait ends once the adapter object
        // differs from the one seen before.
        shadowOf(activity).clickMenuItem(6);
        waitFor(() -> activity.getListAdapter() != before);
    }

    @Test
    public void listIsSortedByLabelAndShowsOnlyValidBackups() throws Exception {
        // beta gets a 2000-byte file, Alpha versionCode 2 with the real APK, and Gamma a path that
        // does not exist. The expected list drops Gamma and adds the app's own row, Installed
        // Apps.
        install("org.b", "beta", file(2000).getPath(), 1);
        install("org.a", "Alpha", APK.getPath(), 2);
        install("org.d", "Delta", APK.getPath(), 1);
        install("org.g", "Gamma", "/no/such/app.apk", 1);
        install("org.e", "Epsilon", APK.getPath(), 1);
        MainActivity activity = start();

        List<String> labels = new ArrayList<String>();
        for (MainActivity.MyPackageInfo row : rows(activity)) {
            labels.add(row.label);
        }
        // Sorting ignores case, so beta falls between Alpha and Delta.
        assertEquals(Arrays.asList("Alpha", "beta", "Delta", "Epsilon", "Installed Apps"), labels);
        // 2000 bytes must read 2.00 kB, so sizes are divided by 1000; with 1024 the result would
        // be 1.95.
        assertEquals("2.00 kB", row(activity, "beta").fileSizeStr);
        assertFalse(row(activity, "Alpha").onSdcard);

        // Alpha and Delta get a copy of the real APK, versionCode 1, at their backup paths, and
        // Epsilon gets an empty file. Against installed version 2, Alpha's backup counts as older,
        // Delta's matches, and the empty file must not count as a backup.
        MainActivity.copy(APK.getPath(), row(activity, "Alpha").sdcardFilePath);
        MainActivity.copy(APK.getPath(), row(activity, "Delta").sdcardFilePath);
        new FileOutputStream(row(activity, "Epsilon").sdcardFilePath).close();
        refresh(activity);

        MainActivity.MyPackageInfo alpha = row(activity, "Alpha");
        assertTrue(alpha.onSdcard && alpha.onSdcardOlder);
        assertTrue(row(activity, "Delta").onSdcard && !row(activity, "Delta").onSdcardOlder);
        assertFalse(row(activity, "Epsilon").onSdcard);
        int index = rows(activity).indexOf(alpha);
        View view = activity.getListAdapter().getView(index, null, activity.getListView());
        assertEquals(View.VISIBLE, view.findViewById(R.id.on_sdcard).getVisibility());
        // Rows run Alpha, beta, Delta, Epsilon, so index + 3 is Epsilon, whose empty file must
        // leave the marker hidden.
        view = activity.getListAdapter().getView(index + 3, null, activity.getListView());
        assertEquals(View.GONE, view.findViewById(R.id.on_sdcard).getVisibility());
    }

    @Test
    public void iconTapAndMenuSelectAndClear() throws Exception {
        install("org.s", "Sel", APK.getPath(), 1);
        MainActivity activity = start();
        int index = rows(activity).indexOf(row(activity, "Sel"));
        View view = activity.getListAdapter().getView(index, null, activity.getListView());
        // Tapping the icon toggles selection. The row is bound again through getView, reusing the
        // same view, before its background color is checked.
        view.findViewById(R.id.icon).performClick();
        assertTrue(row(activity, "Sel").isSelected);
        view = activity.getListAdapter().getView(index, view, activity.getListView());
        assertEquals(activity.getResources().getColor(R.color.pressed_color),
                ((ColorDrawable) view.getBackground()).getColor());
        view.findViewById(R.id.icon).performClick();
        assertFalse(row(activity, "Sel").isSelected);
        view = activity.getListAdapter().getView(index, view, activity.getListView());
        assertEquals(activity.getResources().getColor(R.color.default_color),
                ((ColorDrawable) view.getBackground()).getColor());

        // Menu items 2 and 5 must select and then clear every row, including the app's own.
        shadowOf(activity).clickMenuItem(2);
        for (MainActivity.MyPackageInfo row : rows(activity)) {
            assertTrue(row.isSelected);
        }
        shadowOf(activity).clickMenuItem(5);
        for (MainActivity.MyPackageInfo row : rows(activity)) {
            assertFalse(row.isSelected);
        }
    }

    @Test
    public void backupMenuCopiesSelectedApksUnderCleanedLabels() throws Exception {
        // These labels contain spaces, a colon and quotes, and the expected backup names drop all
        // three: My App: Pro becomes MyAppPro.apk under shareapk.
        install("org.p", "My App: Pro", file(3000).getPath(), 1);
        install("org.q", "Other \"Q\"", file(10).getPath(), 1);
        final MainActivity activity = start();
        final MainActivity.MyPackageInfo pro = row(activity, "My App: Pro");
        final MainActivity.MyPackageInfo other = row(activity, "Other \"Q\"");
        assertTrue(pro.sdcardFilePath.endsWith("/shareapk/MyAppPro.apk"));

        // With nothing selected, the backup item only shows a toast and writes no file.
        shadowOf(activity).clickMenuItem(3);
        assertEquals(activity.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(pro.sdcardFilePath).exists());

        pro.isSelected = true;
        other.isSelected = true;
        shadowOf(activity).clickMenuItem(3);
        // Copying runs in the background, and both rows turning onSdcard marks its end.
        waitFor(() -> pro.onSdcard && other.onSdcard);
        assertEquals(3000, new File(pro.sdcardFilePath).length());
        // Neither the backup nor the source APK may still be open once copying ends.
        assertFalse(held(new File(pro.sdcardFilePath)) || held(new File(pro.sourceDir)));
        assertEquals("OtherQ.apk", new File(other.sdcardFilePath).getName());
    }

    @Test
    public void shareMenuSharesSelectedApksInOneChooser() throws Exception {
        File apk = file(10);
        install("org.sh", "Shared", apk.getPath(), 1);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(4);
        // With nothing selected, sharing shows a toast and starts no activity.
        assertEquals(activity.getString(R.string.no_selection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(activity, "Shared").isSelected = true;
        shadowOf(activity).clickMenuItem(4);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // All selected APKs go as file Uris in one list inside a single chooser.
        assertEquals(Arrays.asList(Uri.fromFile(apk)),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refreshListsNewAppAndFacebookOpensPage() throws Exception {
        MainActivity activity = start();
        // The package is installed after start, so it is expected to show only once refresh
        // rebuilds the list.
        install("org.n", "Newcomer", APK.getPath(), 1);
        refresh(activity);
        assertTrue(row(activity, "Newcomer") != null);

        // Item 7 must open a web page through a VIEW intent.
        shadowOf(activity).clickMenuItem(7);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://social.example/sampleapps", page.getDataString());
    }

    /**
     * Clicks the row with that label, which must open a dialog of actions, and then picks entry
     * which from that dialog's list.
     */
    static void option(MainActivity activity, String label, int which) {
        int index = rows(activity).indexOf(row(activity, label));
        activity.getListView().performItemClick(null, index, index);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    @Test
    public void rowDialogOptions() throws Exception {
        File gone = file(10);
        install("org.r", "Row", gone.getPath(), 1);
        final MainActivity activity = start();
        // The check on action 1 expects the app's own sourceDir to be the APK file.
        String self = "Installed Apps";

        // Action 0 must launch MainActivity itself.
        option(activity, self, 0);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        option(activity, self, 1);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(APK.getAbsoluteFile()).getPath(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        option(activity, self, 2);
        final String path = row(activity, self).sdcardFilePath;
        // Saving runs in the background and ends with a toast naming the backup path, and the copy
        // must be as long as the source.
        waitFor(() -> ("Saved to " + path).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(APK.length(), new File(path).length());

        // With its source deleted, the same save must end with the failure toast instead.
        gone.delete();
        option(activity, "Row", 2);
        waitFor(() -> activity.getString(R.string.backup_fail)
                .equals(ShadowToast.getTextOfLatestToast()));

        option(activity, "Row", 3);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.r", details.getDataString());

        option(activity, "Row", 4);
        assertEquals("market://details?id=org.r",
                shadowOf(activity).getNextStartedActivity().getDataString());

        option(activity, "Row", 5);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.r", uninstall.getDataString());

        // Action 6 must put the package's store web link on the clipboard and confirm with a
        // toast.
        option(activity, "Row", 6);
        ClipboardManager clipboard =
                (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://play.google.com/store/apps/details?id=org.r",
                clipboard.getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setLanguageRestartsTheApp() throws Exception {
        // The default locale is restored in finally, so a language change cannot carry over into
        // other tests, even when an assertion fails.
        Locale before = Locale.getDefault();
        try {
            MainActivity activity = start();
            // Setting the language must finish this activity and start a new MainActivity.
            activity.setLanguage(activity, "fr");
            assertTrue(activity.isFinishing());
            Intent restart = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void backWithBubbleShownOnlyHidesIt() throws Exception {
        MainActivity activity = start();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Runs the main-looper tasks due within one second, after which the bubble must be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.appnext.isBubbleVisible());
        // With the bubble showing, back must only hide it. After a short wait no new dialog may
        // appear, and the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.appnext.isBubbleVisible());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(latest, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }
}
