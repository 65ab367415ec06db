/*
 * Fills the shared list of promoted apps in the background from the JSON array at url, then on the
 * UI thread shows an exit dialog that lists their names. Tapping a name opens that package's store
 * page, the exit button finishes the activity, and cancel only closes the dialog. The list passed
 * to execute is filled in place, and only when it is empty, so later runs reuse what was loaded.
 */
package same.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the promoted apps, once, into the given list and then shows the exit dialog.
 */
public class GetJson extends AsyncTask<List<ExitPropsBean>, Void, List<ExitPropsBean>> {

    /**
     * Address of a JSON array of promoted apps: [{"name": "...", "package": "..."}, ...]
     */
    static String url = "https://social.example/exitapps";

    private final MainActivity activity;

    public GetJson(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected List<ExitPropsBean> doInBackground(List<ExitPropsBean>... lists) {
        List<ExitPropsBean> apps = lists[0];
        // The list is static in MainActivity, so it is read only on the first back press that
        // succeeds. A failure leaves it empty and the next back press tries again.
        if (apps.isEmpty()) {
            try (InputStream input = new URL(url).openStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                MainActivity.copy(input, output);
                JSONArray array = new JSONArray(output.toString("UTF-8"));
                // Entries are parsed into a separate list and added all at once at the end. An
                // entry missing name or package throws before anything is added, so the shared
                // list ends up either complete or still empty.
                List<ExitPropsBean> loaded = new ArrayList<ExitPropsBean>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ExitPropsBean app = new ExitPropsBean();
                    app.name = object.getString("name");
                    app.packageName = object.getString("package");
                    loaded.add(app);
                }
                apps.addAll(loaded);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same list is returned on failure too, so the dialog still shows, just with no app
        // rows.
        return apps;
    }

    @Override
    protected void onPostExecute(final List<ExitPropsBean> apps) {
        // Names are copied in list order, so the index the dialog passes as which matches
        // apps.get(which).
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = apps.get(i).name;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_question)
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + apps.get(which).packageName)));
                    }
                })
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
