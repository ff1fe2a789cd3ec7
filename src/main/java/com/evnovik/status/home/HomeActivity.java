/*
 * Lists status media files from external storage in a RecyclerView, switching between images,
 * videos and saved files through a bottom navigation bar. Startup, each tab switch and a granted
 * permission each start a LoadStatusesTask, which shows the ProgressOverlay, runs loadStatuses off
 * the UI thread, then passes the files to the StatusAdapter and hides the overlay. The side drawer
 * opens about, help and share actions. On API 23 and up, storage permission is requested, and a
 * denial leads to a non-cancelable dialog that asks again, opens app settings or exits. View
 * lookups go through findCachedViewById, which memoizes them in a lazily built map.
 */
package com.evnovik.status.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evnovik.status.R;
import com.evnovik.status.ResourceIds;
import com.evnovik.status.util.AlertDialogHelper;
import com.evnovik.status.util.MediaUtils;
import com.evnovik.status.util.ProgressOverlay;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Serves as the drawer's item listener and is handed to the adapter through setDownloadListener.
 */
public final class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InterstitialAdHost {
   private ProgressOverlay progressOverlay;
   private StatusAdapter statusAdapter;
   /**
    * Re-checks storage permission on every tab switch before starting a load; returning true marks
    * the tab selected, and false for an unknown id leaves the selection unchanged.
    */
   private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override
      public final boolean onNavigationItemSelected(MenuItem item) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            HomeActivity.this.requestStoragePermission();
         }

         switch(item.getItemId()) {
         case R.id.navigation_images:
            new TaskHolder.LoadStatusesTask(HomeActivity.this).execute(13);
            return true;
         case R.id.navigation_saved:
            new TaskHolder.LoadStatusesTask(HomeActivity.this).execute(15);
            return true;
         case R.id.navigation_video:
            new TaskHolder.LoadStatusesTask(HomeActivity.this).execute(12);
            return true;
         default:
            return false;
         }
      }
   };
   private InterstitialAd interstitialAd;
   /**
    * Filled lazily by findCachedViewById and keyed by view id.
    */
   private HashMap<Integer, View> viewCache;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_home);
      this.setSupportActionBar((Toolbar)this.findCachedViewById(ResourceIds.Id.toolbar));
      new AdRequest.Builder().build();
      this.interstitialAd = new InterstitialAd(this);
      this.progressOverlay = new ProgressOverlay(this);
      DrawerLayout drawer = (DrawerLayout)this.findCachedViewById(ResourceIds.Id.drawer_layout);
      Toolbar toolbar = (Toolbar)this.findCachedViewById(ResourceIds.Id.toolbar);
      ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
      drawer.addDrawerListener(toggle);
      // Aligns the toolbar's drawer icon with the drawer's current open state.
      toggle.syncState();
      ((NavigationView)this.findCachedViewById(ResourceIds.Id.nav_view)).setNavigationItemSelectedListener(this);
      ((BottomNavigationView)this.findCachedViewById(ResourceIds.Id.navigation)).setOnNavigationItemSelectedListener(this.navigationListener);
      // Created before the first load task, because showStatuses skips the update when the adapter
      // field is still null.
      this.statusAdapter = new StatusAdapter(this);
      RecyclerView recyclerView = (RecyclerView)this.findCachedViewById(ResourceIds.Id.statusRcV);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
      this.statusAdapter.setDownloadListener(this);
      recyclerView.setAdapter(this.statusAdapter);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         this.requestStoragePermission();
      }

      // The initial load lists images even while the permission prompt is pending; if the folder
      // can't be read, the result is an empty list and the help dialog appears.
      new TaskHolder.LoadStatusesTask(this).execute(13);
   }

   /**
    * Requests only while the permission is denied, so the repeated calls from tab switches do
    * nothing once it is granted; requestPermissions exists only from API 23, which is why every
    * caller checks the SDK level.
    */
   private final void requestStoragePermission() {
      // 343 is only the request code, and the result handler ignores it.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
         this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 343);
      }

   }

   private final void showHelpDialog() {
      AlertDialogHelper.factory.create(this).setTitle(this.getString(R.string.help)).setMessage(this.getString(R.string.help_message)).setOkButton("Close", null);
   }

   private final void showAboutDialog() {
      // Yields the app name, a space, a newline, a space, then the version string formatted with
      // "1.1".
      String version = this.getString(R.string.app_name) + " " + '\n' + " " + this.getString(R.string.version, "1.1");
      AlertDialogHelper.factory.create(this).setTitle(this.getString(R.string.about)).setMessage(version).setOkButton("Close", null);
   }

   private final void shareApp() {
      // Sends the store link as plain text through ACTION_SEND, with the link embedded in the
      // share_app_text format string.
      Intent sharingIntent = new Intent();
      sharingIntent.setAction(Intent.ACTION_SEND);
      String url = "https://play.google.com/store/apps/details?id=com.evnovik.status";
      sharingIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_app_text, url));
      sharingIntent.setType("text/plain");
      this.startActivity(sharingIntent);
   }

   // Type 13 lists images, 12 videos and 15 the already saved files.
   public final ArrayList<File> loadStatuses(Integer type) {
      // Any type other than 15 keeps this default folder; a type outside 12, 13 and 15 passes none
      // of the filters below and yields an empty list.
      File dir = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");
      if (type != null && type == 15) {
         dir = new File(Environment.getExternalStorageDirectory().toString() + "/statusSaver");
      }

      // listFiles gives null when the folder is missing or unreadable, for example without storage
      // permission; the method then returns an empty list.
      File[] flist = dir.listFiles();
      ArrayList<File> files = new ArrayList<>();
      if (flist != null) {
         // Newest first, by last-modified time.
         Arrays.sort(flist, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
         for (File fl : flist) {
            // The three checks are independent; for type 15 every entry is added unfiltered,
            // subdirectories included.
            if (MediaUtils.MediaActions.isImage(this, fl.getPath()) && type != null && type == 13) {
               files.add(fl);
            }

            if (MediaUtils.MediaActions.isVideo(this, fl.getPath()) && type != null && type == 12) {
               files.add(fl);
            }

            if (type != null && type == 15) {
               files.add(fl);
            }
         }
      }

      return files;
   }

   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      // Any id other than about, help or share only closes the drawer; returning true marks the
      // item selected in every case.
      switch(item.getItemId()) {
      case R.id.nav_about:
         this.showAboutDialog();
         break;
      case R.id.nav_help:
         this.showHelpDialog();
         break;
      case R.id.nav_share:
         this.shareApp();
      }

      ((DrawerLayout)this.findCachedViewById(ResourceIds.Id.drawer_layout)).closeDrawer(GravityCompat.START);
      return true;
   }

   @Override
   public void onBackPressed() {
      // Back closes an open drawer first; only with the drawer closed does the default action run.
      if (((DrawerLayout)this.findCachedViewById(ResourceIds.Id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
         ((DrawerLayout)this.findCachedViewById(ResourceIds.Id.drawer_layout)).closeDrawer(GravityCompat.START);
      } else {
         super.onBackPressed();
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Ignores requestCode and grantResults and checks the actual permission state, so every
      // permission result ends up here.
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
         AlertDialogHelper.factory.create(this).setTitle(this.getString(R.string.no_permission))
               .setMessage(this.getString(R.string.require_read_write_external_storage_permissin))
               .setOkButton(this.getString(R.string.allow), new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               // The rationale flag is false after the user picked "don't ask again", so in that
               // case the dialog opens the app's settings page, where the permission can only be
               // granted by hand.
               if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                     HomeActivity.this.requestStoragePermission();
                  }
               } else {
                  Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", HomeActivity.this.getPackageName(), null));
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  HomeActivity.this.startActivity(intent);
               }

            }
         }).setCancelButton(this.getString(R.string.exit), new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               HomeActivity.this.finish();
            }
         }).setCancelable(false);
      } else {
         // Once granted, images are reloaded whichever tab is selected.
         new TaskHolder.LoadStatusesTask(this).execute(13);
      }

   }

   @Override
   public void showInterstitialAd() {
      // When no ad is loaded, the call does nothing.
      if (this.interstitialAd.isLoaded()) {
         this.interstitialAd.show();
      }

   }

   /**
    * The first call for an id runs findViewById and stores the result; later calls return it from
    * the map. A null result is stored too, but get then returns null again, so that id is looked
    * up anew each time.
    */
   public View findCachedViewById(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * Only groups the task; the private constructor prevents instances.
    */
   private static final class TaskHolder {
      private TaskHolder() {
      }

      /**
       * Static and holding the activity through a WeakReference, so a running task doesn't keep a
       * destroyed activity alive; each step re-reads the reference and skips its work once the
       * activity is gone.
       */
      public static final class LoadStatusesTask extends AsyncTask<Integer, Integer, ArrayList<File>> {
         private final WeakReference<HomeActivity> activityRef;

         protected ArrayList<File> fetchStatuses(Integer... types) {
            HomeActivity activity = this.activityRef.get();
            // Only the first type is used; a collected activity yields null, which later skips the
            // help dialog.
            return activity != null ? activity.loadStatuses(types[0]) : null;
         }

         protected void showStatuses(ArrayList<File> result) {
            // Calls the superclass hook here because onPostExecute only delegates to this method.
            super.onPostExecute(result);
            HomeActivity activity = this.activityRef.get();
            if (activity != null) {
               StatusAdapter adapter = activity.statusAdapter;
               if (adapter != null) {
                  adapter.updateFiles(result);
               }
            }

            activity = this.activityRef.get();
            if (activity != null) {
               ProgressOverlay progress = activity.progressOverlay;
               if (progress != null) {
                  progress.hide();
               }
            }

            // Only a non-null empty list shows help, for example when no status files exist yet.
            if (result != null && result.size() == 0) {
               activity = this.activityRef.get();
               if (activity != null) {
                  activity.showHelpDialog();
               }
            }

         }

         @Override
         protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the overlay is visible before the
            // listing starts.
            HomeActivity activity = this.activityRef.get();
            if (activity != null) {
               ProgressOverlay progress = activity.progressOverlay;
               if (progress != null) {
                  progress.show();
               }
            }

         }

         public LoadStatusesTask(HomeActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
         }

         @Override
         public ArrayList<File> doInBackground(Integer... params) {
            // Runs off the UI thread; the list it returns is passed to onPostExecute on the UI
            // thread.
            return this.fetchStatuses(params);
         }

         @Override
         public void onPostExecute(ArrayList<File> result) {
            this.showStatuses(result);
         }
      }
   }
}
