/*
 * Checks the rating prompt's launch rule through real activity starts under Robolectric. A fresh
 * start shows no prompt. A start that becomes the seventh launch four days after the first shows
 * the rating message. After rate is tapped, the store page opens and later starts no longer
 * prompt.
 */
package same.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    @Test
    public void asksAfterSevenLaunchesAndThreeDaysUntilRated() throws Exception {
        MainActivityTest.start();
        // The first start is launch 1, so the latest dialog is the progress dialog rather than the
        // prompt.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // Six earlier launches and a first launch four days back make the next start launch 7,
        // past the 3-day limit.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24L * 3600 * 1000)
                .commit();
        MainActivity activity = MainActivityTest.start();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_message), shadowOf(rate).getMessage());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=same.app",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Tapping rate set the flag, so launch 8 shows no prompt even though both limits are still
        // passed.
        MainActivityTest.start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
