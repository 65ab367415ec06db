/*
 * Drives MainActivity's back button into the exit dialog. One test loads promoted apps from a
 * local JSON file, the other from a port where nothing listens. The tests check the listed names,
 * the store link of a tapped item and that the exit button finishes the activity.
 */
package same.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest {

    /**
     * The static app list is cleared and GetJson is pointed at the given source before back is
     * pressed, so each test loads its own data. The helper then waits for a new latest dialog and
     * checks that it has the exit title.
     */
    static AlertDialog back(final MainActivity activity, String url) throws Exception {
        MainActivity.apps.clear();
        GetJson.url = url;
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        // Comparing with the dialog seen before the press stops an older dialog, such as the one
        // shown at start, from being taken as the result.
        MainActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_question), shadowOf(exit).getTitle());
        return exit;
    }

    @Test
    public void backListsPromotedAppsAndExitFinishes() throws Exception {
        MainActivity activity = MainActivityTest.start();
        AlertDialog exit = back(activity, new File("stubs/exit_apps.json").toURI().toString());
        assertArrayEquals(new CharSequence[] {"Notes", "Flashlight", "Weather"},
                shadowOf(exit).getItems());

        // Item 1 is the second entry in the file, so its package is expected in the store link,
        // and tapping a row must not finish the activity.
        shadowOf(exit).clickOnItem(1);
        assertEquals("market://details?id=org.example.flashlight",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithServerDownStillShowsExitDialog() throws Exception {
        MainActivity activity = MainActivityTest.start();
        AlertDialog exit = back(activity, "http://localhost:1/exitapps");
        // When the load fails the list stays empty, yet the dialog still appears with no rows and
        // still exits.
        assertEquals(0, shadowOf(exit).getItems().length);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
