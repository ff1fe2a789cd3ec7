/*
 * Drives HomeActivity and VideoActivity under Robolectric along the paths a user would take. setUp
 * makes AsyncTask work run inline and creates the scanned folder. Each test places files with
 * chosen modification times, launches with or without the storage grant, then acts through helpers
 * that switch tabs, pick drawer items or lay out rows. Files go in before launching, since loading
 * runs during setup and afterwards on a tab change or a granted permission result. Assertions read
 * the adapter's files, row views, started intents, dialogs, toasts and broadcasts.
 */
package com.evnovik.status;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.evnovik.status.home.HomeActivity;
import com.evnovik.status.home.StatusAdapter;
import com.evnovik.status.video.VideoActivity;
import com.bumptech.glide.request.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Folder the images and video tabs are filled from, as the tests show; setUp creates it before
	 * each test.
	 */
	private File statuses;

	@Before
	public void setUp() {
		// Background work runs at once on the calling thread, so the list is filled by the time
		// launch idles the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
		statuses.mkdirs();
	}

	/**
	 * Writes the file's own name as its content, for the download test to compare, and stamps the
	 * time that decides order: 3000 lists above 1000.
	 */
	private File place(File dir, String name, long modified) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), name.getBytes());
		file.setLastModified(modified);
		return file;
	}

	/**
	 * The grant must exist before the activity is built, since it asks for storage access while
	 * starting; idle then drains the main-looper work that loading posts.
	 */
	private HomeActivity launch(boolean granted) {
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Reads the adapter's data rather than drawn rows, so it needs no layout and shows exactly
	 * what the current tab loaded.
	 */
	private List<String> listed(HomeActivity activity) {
		RecyclerView list = activity.findViewById(ResourceIds.Id.statusRcV);
		List<String> names = new ArrayList<>();
		for (File file : ((StatusAdapter) list.getAdapter()).getFiles()) {
			names.add(file.getName());
		}
		return names;
	}

	private View row(HomeActivity activity, int position) {
		RecyclerView list = activity.findViewById(ResourceIds.Id.statusRcV);
		// Robolectric lays out nothing by itself; without this pass no holders are bound,
		// findViewHolderForAdapterPosition gives null and itemView throws. 5000 pixels leaves room
		// for every row placed.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private void selectTab(HomeActivity activity, int id) {
		((BottomNavigationView) activity.findViewById(ResourceIds.Id.navigation)).setSelectedItemId(id);
		// setSelectedItemId fires the tab listener as a tap would; idling lets the reload it
		// starts finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void selectDrawerItem(HomeActivity activity, int id) {
		DrawerLayout drawer = activity.findViewById(ResourceIds.Id.drawer_layout);
		// Opened without animation, so the drawer is fully open when the item runs, as after a
		// user's swipe.
		drawer.openDrawer(Gravity.START, false);
		((NavigationView) activity.findViewById(ResourceIds.Id.nav_view)).getMenu().performIdentifierAction(id, 0);
		// The item handler starts the close; stepping frames lets it finish so the check below
		// sees the drawer shut.
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
	}

	/** Robolectric draws no frames, so the drawer's slide is stepped as each drawn frame would. */
	private static void settle(DrawerLayout drawer) {
		// 100 steps of 16 ms give 1.6 seconds of looper time, with computeScroll advancing the
		// slide after each.
		for (int frame = 0; frame < 100; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void openTheAppListsTheImageStatuses() throws IOException {
		place(statuses, "a.jpg", 1000);
		// Same folder, yet the mp4 must not appear on the default images tab.
		place(statuses, "b.mp4", 2000);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
		// A one-element array because the lambda may capture only effectively final locals.
		boolean[] overlayWhileLoading = new boolean[1];
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// Runs when loading reaches the executor, before the task itself, so it records
			// whether the progress overlay was already in the window.
			overlayWhileLoading[0] = controller.get().getWindow().getDecorView().findViewById(ResourceIds.Id.progressIv) != null;
			task.run();
		});
		// setup executes the loading task, so the recording executor must be installed first.
		HomeActivity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(MyApplication.typeface);
		assertNotNull(activity.findViewById(ResourceIds.Id.toolbar));
		assertNotNull(activity.findViewById(ResourceIds.Id.nav_view));
		assertNotNull(activity.findViewById(ResourceIds.Id.navigation));
		assertEquals(List.of("a.jpg"), listed(activity));
		assertTrue(overlayWhileLoading[0]);
		// With the flag above: the overlay shows while loading and is gone once it ends.
		assertNull(activity.getWindow().getDecorView().findViewById(ResourceIds.Id.progressIv));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void eachTabListsItsFilesNewestFirst() throws IOException {
		place(statuses, "old.jpg", 1000);
		place(statuses, "new.png", 3000);
		place(statuses, "clip.mp4", 2000);
		// Upper-case extension and newest video, checking both case-blind matching and order.
		place(statuses, "LOUD.MP4", 4000);
		// Newest of all but neither image nor video, so no status tab lists it.
		place(statuses, "notes.txt", 5000);
		File saved = new File(Environment.getExternalStorageDirectory(), "statusSaver");
		place(saved, "kept.jpg", 1000);
		// The saved tab lists every file in its folder, this text file included.
		place(saved, "kept.txt", 2000);
		HomeActivity activity = launch(true);
		assertEquals(List.of("new.png", "old.jpg"), listed(activity));
		assertEquals(View.GONE, row(activity, 0).findViewById(ResourceIds.Id.playIv).getVisibility());
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(ResourceIds.Id.downloadTv).getVisibility());
		// Glide keeps its request in the view's tag, so this shows the thumbnail was handed to
		// Glide.
		assertTrue(row(activity, 0).findViewById(ResourceIds.Id.thumbnailIv).getTag() instanceof Request);

		selectTab(activity, R.id.navigation_video);
		assertEquals(List.of("LOUD.MP4", "clip.mp4"), listed(activity));
		// Row 1 is clip.mp4; video rows show the play icon that image rows hide.
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(ResourceIds.Id.playIv).getVisibility());

		selectTab(activity, R.id.navigation_saved);
		assertEquals(List.of("kept.txt", "kept.jpg"), listed(activity));
		assertEquals(View.GONE, row(activity, 1).findViewById(ResourceIds.Id.downloadTv).getVisibility());

		selectTab(activity, R.id.navigation_images);
		assertEquals(List.of("new.png", "old.jpg"), listed(activity));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aTabWithNoMatchShowsTheHelpDialog() throws IOException {
		place(statuses, "a.jpg", 1000);
		HomeActivity activity = launch(true);
		// Nothing was placed in statusSaver, so this tab is empty and shows the help dialog
		// instead.
		selectTab(activity, R.id.navigation_saved);
		assertTrue(listed(activity).isEmpty());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.help), text(dialog, ResourceIds.Id.titleTv));
	}

	@Test
	public void downloadCopiesTheStatusToTheSavedFolder() throws IOException {
		place(statuses, "a.jpg", 1000);
		HomeActivity activity = launch(true);
		row(activity, 0).findViewById(ResourceIds.Id.downloadTv).performClick();
		File copy = new File(Environment.getExternalStorageDirectory(), "statusSaver/a.jpg");
		// The copy keeps the file name under statusSaver and holds the bytes place wrote.
		assertEquals("a.jpg", new String(Files.readAllBytes(copy.toPath())));
		// The first broadcast asks the media scanner to index the copy.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(copy), scan.getData());
		assertEquals(activity.getString(R.string.status_saved_to_gallery), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheFileAndSkipsAGoneOne() throws IOException {
		File image = place(statuses, "a.jpg", 1000);
		place(statuses, "b.jpg", 2000);
		HomeActivity activity = launch(true);
		// b.jpg is newer, so row 1 is a.jpg.
		row(activity, 1).findViewById(ResourceIds.Id.shareTv).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.parse("file://" + image.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Deleting without reloading leaves a.jpg listed; sharing it must then start nothing.
		image.delete();
		row(activity, 1).findViewById(ResourceIds.Id.shareTv).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The new video is picked up by the reload the tab switch starts.
		place(statuses, "c.mp4", 3000);
		selectTab(activity, R.id.navigation_video);
		row(activity, 0).findViewById(ResourceIds.Id.shareTv).performClick();
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("video/*", send.getType());
	}

	@Test
	public void aVideoThumbnailPlaysTheVideo() throws IOException {
		File video = place(statuses, "b.mp4", 2000);
		place(statuses, "a.jpg", 1000);
		HomeActivity activity = launch(true);
		// On the images tab row 0 is a.jpg, the video being filtered out; an image thumbnail
		// starts nothing.
		row(activity, 0).findViewById(ResourceIds.Id.thumbnailIv).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		selectTab(activity, R.id.navigation_video);
		row(activity, 0).findViewById(ResourceIds.Id.thumbnailIv).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VideoActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(video.getAbsolutePath(), started.intent.getStringExtra("path"));
		assertNotNull(started.options);

		// Builds the player from the very intent HomeActivity sent, so the path extra arrives as
		// on a device.
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
		VideoView videoPv = player.findViewById(ResourceIds.Id.videoPv);
		assertEquals("video", videoPv.getTransitionName());
		assertEquals(video.getAbsolutePath(), shadowOf(videoPv).getVideoPath());
		// START because VideoActivity calls start in onCreate.
		assertEquals(ShadowVideoView.START, shadowOf(videoPv).getCurrentVideoState());
	}

	@Test
	public void drawerHelpAndAboutShowTheirDialogs() {
		HomeActivity activity = launch(true);
		selectDrawerItem(activity, R.id.nav_help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.help), text(help, ResourceIds.Id.titleTv));
		assertEquals(activity.getString(R.string.help_message), text(help, ResourceIds.Id.messageTv));
		assertEquals("Close", text(help, ResourceIds.Id.okBtn));
		help.findViewById(ResourceIds.Id.okBtn).performClick();
		assertFalse(help.isShowing());

		selectDrawerItem(activity, R.id.nav_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.about), text(about, ResourceIds.Id.titleTv));
		String message = text(about, ResourceIds.Id.messageTv);
		assertTrue(message.startsWith(activity.getString(R.string.app_name)));
		assertTrue(message.endsWith(activity.getString(R.string.version, "1.1")));
		about.findViewById(ResourceIds.Id.okBtn).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void drawerShareSendsTheStoreLink() {
		HomeActivity activity = launch(true);
		selectDrawerItem(activity, R.id.nav_share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The plain-text message must contain the app's store listing address as a substring.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.evnovik.status"));
	}

	@Test
	public void backClosesTheDrawerElseFinishes() {
		HomeActivity activity = launch(true);
		DrawerLayout drawer = activity.findViewById(ResourceIds.Id.drawer_layout);
		drawer.openDrawer(Gravity.START, false);
		// With the drawer open, back only closes it; the second press, with it shut, finishes the
		// activity.
		activity.onBackPressed();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storagePermissionIsAskedAndItsRefusalExplained() throws IOException {
		// Launched without the grant, so the activity asks for storage access while starting.
		HomeActivity activity = launch(false);
		ShadowActivity.PermissionsRequest atStart = shadowOf(activity).getLastRequestedPermission();
		String[] asked = atStart.requestedPermissions;
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
		selectTab(activity, R.id.navigation_video);
		// Switching tabs without the grant asks again, giving a new request object.
		assertNotSame(atStart, shadowOf(activity).getLastRequestedPermission());

		// Denied while the shadow reports no rationale to show, its default, so the dialog's ok
		// button leads to settings.
		activity.onRequestPermissionsResult(343, asked, new int[]{PackageManager.PERMISSION_DENIED});
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.no_permission), text(refused, ResourceIds.Id.titleTv));
		// Not cancelable, so back or an outside tap cannot dismiss it.
		assertFalse(shadowOf(refused).isCancelable());
		refused.findViewById(ResourceIds.Id.okBtn).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals(Uri.fromParts("package", "com.evnovik.status", null), settings.getData());

		// Once a rationale may be shown, the ok button asks again instead of opening settings.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		activity.onRequestPermissionsResult(343, asked, new int[]{PackageManager.PERMISSION_DENIED});
		ShadowActivity.PermissionsRequest beforeAllow = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity).clearNextStartedActivities();
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.okBtn).performClick();
		assertNotSame(beforeAllow, shadowOf(activity).getLastRequestedPermission());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.onRequestPermissionsResult(343, asked, new int[]{PackageManager.PERMISSION_DENIED});
		ShadowDialog.getLatestDialog().findViewById(ResourceIds.Id.cancelBtn).performClick();
		assertTrue(activity.isFinishing());

		place(statuses, "a.jpg", 1000);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// finish above did not destroy the activity, so a granted result still loads the list.
		activity.onRequestPermissionsResult(343, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("a.jpg"), listed(activity));
	}
}
