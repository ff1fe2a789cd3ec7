package com.evnovik.status;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnovik.status.home.HomeActivity;
import com.evnovik.status.home.StatusAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private File statuses;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
		statuses.mkdirs();
	}

	private File place(File dir, String name, long modified) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), name.getBytes());
		file.setLastModified(modified);
		return file;
	}

	private HomeActivity launch(boolean granted) {
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private List<String> listed(HomeActivity activity) {
		RecyclerView list = activity.findViewById(ResourceIds.Id.statusRcV);
		List<String> names = new ArrayList<>();
		for (File file : ((StatusAdapter) list.getAdapter()).getFiles()) {
			names.add(file.getName());
		}
		return names;
	}

	@Test
	public void openTheAppListsTheImageStatuses() throws IOException {
		place(statuses, "a.jpg", 1000);
		place(statuses, "b.mp4", 2000);
		HomeActivity activity = launch(true);
		assertNotNull(MyApplication.typeface);
		assertNotNull(activity.findViewById(ResourceIds.Id.toolbar));
		assertNotNull(activity.findViewById(ResourceIds.Id.nav_view));
		assertNotNull(activity.findViewById(ResourceIds.Id.navigation));
		assertEquals(List.of("a.jpg"), listed(activity));
		assertNull(activity.getWindow().getDecorView().findViewById(ResourceIds.Id.progressIv));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
