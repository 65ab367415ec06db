/*
 * Lists the installed packages whose APK files can be read, sorted by label, and lets the user
 * select them to share their APK files, copy them into a folder on external storage, or act on one
 * package through a dialog. The package scan and the file copies run on worker threads. These
 * threads report back by posting what-codes to mHandler on the main thread, which sets the
 * adapter, shows result toasts and dismisses the progress dialogs. The scan result lives in
 * mPackageInfoList, which selection, share and backup all walk, while icon taps in the adapter
 * flip the same items' isSelected flags. An Appnext bubble is shown shortly after start and before
 * some single-package actions, and the back key hides it when it is visible.
 */
package same.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.appnext.appnextsdk.Appnext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MainActivity extends SherlockListActivity {
	
	/* Fullscreen Ad*/
	public Animation anim;
	
	Appnext appnext;
	ProgressDialog pDialog;
	boolean isexitadshown=false;
	
    private static final String TAG = "ApkShare";
    /**
     * Computed once at class load. The trailing slash matters because each backup path is built by
     * plain concatenation with a cleaned file name.
     */
    private static final String APK_FOLDER = Environment.getExternalStorageDirectory() + "/shareapk/";

	/**
	 * Ids for showDialog and onCreateDialog. The backup dialog id is derived as this plus one, so
	 * the two stay distinct.
	 */
	private static final int DIALOG_PROGRESS = 0;
	
	/**
	 * Handed to GetJson when back is pressed with no visible bubble. Being static, it is shared by
	 * every instance of the activity and outlives any one of them.
	 */
	static List<ExitPropsBean> apps = new ArrayList<ExitPropsBean>();

    /**
     * Backup progress dialog.
     */
    private static final int DIALOG_BACKUP_PROGRESS = DIALOG_PROGRESS + 1;

    /**
     * List of Packages
     */
    private List mPackageInfoList = new ArrayList();

    /**
     * Backup Menu_ID
     */
    private static final int MENU_BACKUP = 3;

    /**
     * Menu ids must stay distinct because onOptionsItemSelected switches on them. The sixth menu
     * item uses MENU_REFRESH + 1, which is 7, so any new id must avoid that value.
     */
    private static final int MENU_SHARE = 4;

    /**
     * Select all menu item was tapped
     */
    private static final int MENU_SELECT_ALL = 2;

    /**
     * Clear selection menu item was tapped
     */
    private static final int MENU_CLEAR = 5;

    /**
     * Refresh menu item was tapped
     */
    private static final int MENU_REFRESH = 6;

    /**
     * Comparator for alphabetical sorting by name
     */
    private static final Comparator sDisplayNameComparator = new Comparator() {
        // Uses the default-locale Collator, so labels sort by that locale's alphabet rather than
        // by raw char values; for example "apple" sorts before "Banana" despite the capital
        // letter.
        private final Collator collator = Collator.getInstance();

        public final int compare(Object a, Object b) {
            // Both casts assume list elements are MyPackageInfo. The label is never null here,
            // because the scan sets it before adding each item.
            return collator.compare(((MyPackageInfo) a).label, ((MyPackageInfo) b).label);
        }
    };

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Reads until read returns -1 and writes only the n bytes each read filled, so the last chunk
     * is not padded. A 10,000-byte stream is written as 4096, 4096 and 1808 bytes and returns
     * 10000. The streams are left open for the caller to close.
     */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns true only when both files opened and the whole stream was copied. An existing output
     * file is truncated and overwritten. Both streams close through try-with-resources even on
     * failure. Errors print a stack trace and yield false, which callers store in onSdcard, and a
     * copy that fails midway can leave a partial file behind.
     */
    public static boolean copy(String input, String output) {
        try (FileInputStream in = new FileInputStream(input);
                FileOutputStream out = new FileOutputStream(output)) {
            copy(in, out);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static final int MENU_ITEM_ABOUT = 1;

    /**
     * Values of Message.what handled by mHandler. They share numbers with dialog and menu ids, but
     * those are separate id spaces.
     */
    protected static final int BACKUP = 1;
    protected static final int BACKUP_COMPLETE = 2;
    protected static final int SET_ADAPTER = 0;

    /**
     * Data for one row, filled by the adapter's scan. isSelected is changed by icon taps and
     * selectAll, and onSdcard is rewritten after each backup attempt.
     */
    static class MyPackageInfo {
        String label;
        Drawable icon;
        boolean isSelected;
        boolean onSdcard;
        boolean onSdcardOlder;
        String sourceDir;
        String sdcardFilePath;
        String fileSizeStr;
        String packageName;
    }

    private PackageListAdapter mAdapter;

    /**
     * Created with the looper of the thread that builds the activity, the main thread, so worker
     * threads reach the views only by posting messages here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_ADAPTER:
                    setListAdapter(mAdapter);
                    setProgressBarIndeterminateVisibility(false);
                    // dismissDialog throws if no dialog with this id was ever shown, which can
                    // happen when showDialog in setupAdapter failed. That exception is ignored.
                    try {
                        dismissDialog(DIALOG_PROGRESS);
                    } catch (Exception e) {

                    }
                    break;

                case BACKUP:
                    MyPackageInfo item = (MyPackageInfo) msg.obj;
                    // onSdcard holds the copy result, so the list is redrawn only after a
                    // successful backup, which makes the row's path line appear.
                    if (item.onSdcard) {
                        mAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(
                            MainActivity.this,
                            item.onSdcard ? getString(R.string.saved_to) + " "
                                    + item.sdcardFilePath : getString(R.string.backup_fail),
                            Toast.LENGTH_LONG).show();
                    break;
                case BACKUP_COMPLETE:
                    mAdapter.notifyDataSetChanged();
                    setProgressBarIndeterminateVisibility(false);
                    dismissDialog(DIALOG_BACKUP_PROGRESS);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first hides a visible bubble. Only when none is visible does it run GetJson on the
        // static apps list. super.onBackPressed is not called, so the activity does not finish
        // here by itself.
        if(appnext.isBubbleVisible()){
            appnext.hideBubble();
        }
        else {
            new GetJson(MainActivity.this).execute(apps);
        }
    }

    /**
     * The package scan runs on a worker thread while the spinner and loading dialog show, and
     * SET_ADAPTER then installs the adapter and hides both. mHandler is copied into a local and
     * checked because onDestroy sets it to null, so a scan that ends after destruction posts
     * nothing.
     */
    private void setupAdapter() {
        setProgressBarIndeterminateVisibility(true);
        try {
            showDialog(DIALOG_PROGRESS);
        } catch (Exception e) {

        }
        new Thread() {
            public void run() {
                mAdapter = new PackageListAdapter(MainActivity.this);

                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(SET_ADAPTER);
                }
            }
        }.start();
    }

    public class PackageListAdapter extends ArrayAdapter {

        public PackageListAdapter(Context context) {
            super(context, R.layout.package_list_item);
            // Once filled and sorted, this list replaces the activity-wide list. Share, backup and
            // select-all all walk whatever list the most recent adapter built.
            List list = new ArrayList();
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            PackageManager pm = getPackageManager();
            for (int i = 0; i < packages.size(); i++) {
                MyPackageInfo item = new MyPackageInfo();
                PackageInfo packageInfo = packages.get(i);

                item.sourceDir = packageInfo.applicationInfo.sourceDir;

                File apkFile = new File(item.sourceDir);
                // Packages whose APK can't be read are skipped entirely, so the list can be
                // shorter than the installed count.
                if (apkFile.canRead()) {
                    item.label = packageInfo.applicationInfo.loadLabel(pm).toString();
                    item.icon = packageInfo.applicationInfo.loadIcon(pm);
                    item.packageName = packageInfo.packageName;
                    item.fileSizeStr = Formatter.formatFileSize(MainActivity.this,
                            apkFile.length());
                    // Strips / : * ? " < > | and then removes spaces. For the label "My App: Pro",
                    // removing ':' gives "My App Pro" and removing spaces gives MyAppPro.apk.
                    // Labels that clean to the same name share one path, so their backups
                    // overwrite each other.
                    String fileName = item.label.replaceAll("[\\/:*?\"<>|]", "");
                    item.sdcardFilePath = APK_FOLDER + fileName.replace(" ", "") + ".apk";
                    item.onSdcard = new File(item.sdcardFilePath).exists();

                    // Is the version on SDcard older than the installed one?
                    if (item.onSdcard) {
                        // Parses the stored file. A null result means it is not a readable
                        // package, and the row is then treated as having no backup. With a stored
                        // versionCode of 5 and an installed one of 7, onSdcardOlder becomes true.
                        PackageInfo sdCardPackageInfo = getPackageManager()
                                .getPackageArchiveInfo(item.sdcardFilePath, 0);
                        if (sdCardPackageInfo != null) {
                            item.onSdcardOlder = sdCardPackageInfo.versionCode < packageInfo.versionCode;
                        } else {
                            item.onSdcard = false; // Not a valid package
                        }
                    }

                    list.add(item);
                }
            }
            // Sorting finishes before the list is published, so readers never see it half sorted.
            Collections.sort(list, sDisplayNameComparator);
            mPackageInfoList = list;

            setSource(mPackageInfoList);
        }

        /**
         * Called for each row shown. The background colour marks selection, and the path line
         * appears only when a backup file was found or written.
         */
        public void bindView(View view, Object object) {

            MyPackageInfo item = (MyPackageInfo) object;

            view.setBackgroundColor(getResources().getColor(
                    item.isSelected ? R.color.pressed_color : R.color.default_color));

            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            TextView descriptionView = (TextView) view.findViewById(R.id.description);
            TextView onSdcardView = (TextView) view.findViewById(R.id.on_sdcard);

            iconView.setImageDrawable(item.icon);
            iconView.setOnClickListener(
            		new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // Reads the row position from the tag of the icon's grandparent view.
                            // This depends on the row layout nesting the icon two levels below a
                            // view tagged with an Integer. Tapping the icon toggles selection,
                            // while tapping the row opens the options dialog.
                            int pos = (Integer) ((View) v.getParent().getParent()).getTag();
                            MyPackageInfo item = (MyPackageInfo) mAdapter.itemForPosition(pos);
                    item.isSelected = !item.isSelected;
                    PackageListAdapter.this.notifyDataSetChanged();
                            
						}
					});
            nameView.setText(item.label);
            descriptionView.setText(item.fileSizeStr);
            onSdcardView.setVisibility(item.onSdcard ? View.VISIBLE : View.GONE);
            onSdcardView.setText(item.sdcardFilePath);
        }

    }


	 /**
	  * Checks only that some active network exists; it does not ask whether that network is
	  * connected.
	  */
	 private boolean isNetworkConnected() {
		    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		    if(cm.getActiveNetworkInfo() == null)
		    {
		        // there is no active connection
		        return false;       
		    }else{
		        return true;
		    }

	}
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);

        // mkdir creates only the last folder, not missing parents. Its result is ignored, so if it
        // fails, later copies return false and report a failed backup.
        File folder = new File(APK_FOLDER);
        if (!folder.exists()) {
            folder.mkdir();
        }

        setupAdapter();
        
        /* Animation for fullscreen */
        
        anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		 // Shrinks to 90% around the view's centre (pivots at half its own size) over 300 ms at a
		 // linear rate. REVERSE grows it back, and INFINITE makes it pulse until cancelled.
		 anim.setDuration(300);
	        anim.setInterpolator(new LinearInterpolator());
	        anim.setRepeatCount(Animation.INFINITE);

	        anim.setRepeatMode(Animation.REVERSE);
	        
	        AppRater.app_launched(MainActivity.this);
	        appnext = new Appnext(MainActivity.this);
	        appnext.setAppID("YOUR_APPNEXT_APP_ID");
	        appnext.cacheAd();
	        // Shows the bubble 1000 ms after onCreate, on the main thread. The Runnable is not
	        // removed in onDestroy, so it still runs if the activity closes within that second.
	        final Handler handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
			    @Override 
			    public void run() { 
			         appnext.showBubble();
			    } 
			}, 1000); 

    }
    
    /**
     * Collects one file Uri for each selected item's installed APK (sourceDir, not the backup
     * copy) and sends them all in one ACTION_SEND_MULTIPLE chooser. With nothing selected it only
     * shows a toast.
     */
    void shareAll() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        boolean selection = false;
        for (Object obj : mPackageInfoList) {
            MyPackageInfo item = (MyPackageInfo) obj;
            if (item.isSelected) {
                selection = true;
                uris.add(Uri.fromFile(new File(item.sourceDir)));
            }
        }
        if (selection) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(Intent.createChooser(intent, getString(R.string.share_apks)));
        } else {
            Toast.makeText(
                    MainActivity.this,
                    R.string.no_selection,
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    
	// Fullscreen Ad
    void showFullScreenad(String back) {
        // The bubble is shown only when an active network exists, and any exception from the check
        // or the call is swallowed.
        try {
            if (isNetworkConnected()) {
                appnext.showBubble();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The first pass only checks for a selection, so the dialog never opens for nothing. The
     * worker then copies each selected APK and stores the result in onSdcard. A single
     * BACKUP_COMPLETE is sent at the end, so per-file results show in the redrawn list rather than
     * in toasts.
     */
    void backupAll() {
        boolean selection = false;
        for (Object obj : mPackageInfoList) {
            MyPackageInfo item = (MyPackageInfo) obj;
            if (item.isSelected) {
                selection = true;
            }
        }
        if (selection) {
        setProgressBarIndeterminateVisibility(true);
        showDialog(DIALOG_BACKUP_PROGRESS);
        new Thread() {
            public void run() {
                for (Object obj : mPackageInfoList) {
                    MyPackageInfo item = (MyPackageInfo) obj;

                    if (item.isSelected) {
                        try
                        {
                        	item.onSdcard = copy(item.sourceDir, item.sdcardFilePath);
                        }catch(Exception e)
                        {
                        	
                        }
                        
                    }
                }
                // Read once into a local because onDestroy may null the field while the copy runs.
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(BACKUP_COMPLETE);
                }
            }
        }.start();
        } else {
            Toast.makeText(
                    MainActivity.this,
                    R.string.no_selection,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    

    /**
     * showDialog builds a dialog once per id and reuses it afterwards. Both are cancelable, so the
     * user can close them while the worker keeps running. Any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progressDialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;

            case DIALOG_BACKUP_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.backing_up));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Every item uses order 0, so they appear in the order they are added.
        menu.add(0, MENU_BACKUP, 0, R.string.backup);
        menu.add(0, MENU_SHARE, 0, R.string.share);
        menu.add(0, MENU_SELECT_ALL, 0, R.string.select_all);
        menu.add(0, MENU_CLEAR, 0, R.string.clear_selection);
        menu.add(0, MENU_REFRESH, 0, R.string.refresh);
        menu.add(0, MENU_REFRESH + 1, 0, R.string.facebook);
        return true;
    }
    
    /**
     * When the activity is no longer used, we nullify the thread's target
     * (our handler) so that it no longer calls it.
     */
    @Override
    protected void onDestroy() {
    		 super.onDestroy();
    	        mHandler = null;
    }

    /**
     * A new item from the list was selected
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // info and sourceDir are final so the dialog callback and its backup thread use this same
        // row object.
        final MyPackageInfo info = (MyPackageInfo) mAdapter.itemForPosition(position);

        final String sourceDir = info.sourceDir;

        Resources res = getResources();
        // The dialog index which is a position in this string array, so the cases below depend on
        // its order: 0 launch, 1 share, 2 backup, 3 details, 4 store page, 5 uninstall, 6 copy
        // link.
        String[] items = res.getStringArray(R.array.options);

        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Launch
                    	showFullScreenad("");
                        PackageManager pm = getPackageManager();
                        try {
                            // Packages with no launcher activity return null, and then nothing
                            // starts.
                            Intent launch = pm.getLaunchIntentForPackage(info.packageName);
                            if (launch != null) {
                                startActivity(launch);
                            }
                        } catch (ActivityNotFoundException e) {

                        }
                        break;
                    case 1:
                        // Share
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("*/*");
                        // Shares the installed APK from sourceDir, not the stored copy.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sourceDir)));
                        startActivity(Intent.createChooser(intent, getString(R.string.share_apk)));
                        break;
                    case 2:
                        // Backup
                        showFullScreenad("");
                        new Thread() {
                            public void run() {
                                // copy catches its own errors, so this always ends by posting
                                // BACKUP with info. The handler then toasts either the saved path
                                // or the failure string.
                                info.onSdcard = copy(sourceDir, info.sdcardFilePath);
                                Handler handler = mHandler;
                                if (handler != null) {
                                    handler.sendMessage(handler.obtainMessage(BACKUP, info));
                                }
                            }
                        }.start();
                        break;
                    
                    case 3:
                        // App details in Settings
                        final int apiLevel = Build.VERSION.SDK_INT;
                        Intent details = new Intent();
                        // From Gingerbread on, the public details-settings action takes a package:
                        // Uri. Earlier releases start the settings app's details activity
                        // directly, using the extra name "pkg" on Froyo and the longer name before
                        // that.
                        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                            details.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            details.setData(Uri.parse("package:" + info.packageName));
                        } else {
                            final String pkgPropertyName = apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
                                    : "com.android.settings.ApplicationPkgName";
                            details.setAction(Intent.ACTION_VIEW);
                            details.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            details.putExtra(pkgPropertyName, info.packageName);
                        }
                        startActivity(details);
                        break;
                    case 4:
                    	showFullScreenad("");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://details?id=" + info.packageName)));
                        break;
                    case 5:
                        // Uninstall
                        Intent uninstall = new Intent(Intent.ACTION_DELETE);
                        uninstall.setData(Uri.parse("package:" + info.packageName));
                        startActivity(uninstall);
                        break;
                    case 6:
                    	showFullScreenad("");
                    	// Uses the older text ClipboardManager and copies the store web link for
                    	// the package.
                    	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    	clipboard.setText("https://play.google.com/store/apps/details?id=" + info.packageName);
                    	Toast.makeText(getBaseContext(), getResources().getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs after every case, including an index no case matches, so the dialog always
                // closes.
                dialog.dismiss();
            }
        });
        d.show();
    }

    /**
     * An option item has been tapped
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            case MENU_SELECT_ALL:
                selectAll(true);
                break;

            case MENU_CLEAR:
                selectAll(false);
                break;

            case MENU_BACKUP:
                backupAll();
                break;

            case MENU_SHARE:
                shareAll();
                break;

            // Refresh builds new item objects, so all current selections are lost.
            case MENU_REFRESH:
                setupAdapter();
                break;
            // Opens a fixed web page in whatever app handles ACTION_VIEW.
            case MENU_REFRESH + 1:
            	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/sampleapps"));
            	startActivity(browserIntent);
            	 break;
          
            
            default:
                // Ids not handled above go to the superclass, which decides the return value.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Acts only when the default locale differs from new Locale(id); equals also compares country,
     * so a current fr_FR against the id "fr" still counts as different. It then sets the default
     * and resource locale, finishes, and restarts the app's launch activity with CLEAR_TOP so the
     * views reload in the new language.
     */
    public void setLanguage(Context context, String id) {
        Locale native_locale = new Locale(id);
        Locale current_locale = Locale.getDefault();
        if (current_locale == null || !current_locale.equals(native_locale)) {
            Locale.setDefault(native_locale);
            Configuration config = new Configuration();
            config.locale = native_locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
            finish();

            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
           
        }

    }

    /**
     * Selects or clears items in the list
     * 
     * @param isSelected whether every item gets selected or cleared
     */
    void selectAll(boolean isSelected) {
    	// Sets every flag first and then redraws once. If the first scan hasn't finished, mAdapter
    	// is still null, and the exception from notifyDataSetChanged is swallowed after the flags
    	// are already set.
    	try
    	{
        for (Object obj : mPackageInfoList) {
            MyPackageInfo item = (MyPackageInfo) obj;
            item.isSelected = isSelected;
        }
        mAdapter.notifyDataSetChanged();
    	}catch(Exception e)
    	{
    		
    	}
    }

}
