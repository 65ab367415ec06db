/*
 * Starts MainActivity the way the tests do and prints one line per list row, built through the
 * adapter: the name, the description and, when the on-sdcard marker is visible, its text. It
 * asserts nothing of its own, so it fails only if the activity or its list fails to load.
 */
package same.app;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity in Robolectric and prints its list as the rows show it.
 * Run it with mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.start();
        ListAdapter adapter = activity.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, activity.getListView());
            TextView onSdcard = (TextView) row.findViewById(R.id.on_sdcard);
            System.out.println(((TextView) row.findViewById(R.id.name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.description)).getText()
                    + (onSdcard.getVisibility() == View.VISIBLE ? "  " + onSdcard.getText() : ""));
        }
    }
}
