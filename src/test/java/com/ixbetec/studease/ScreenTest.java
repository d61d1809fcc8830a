package com.ixbetec.studease;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import schoolservice.SchoolService;

// Starts the stand-in web service, signs in as the school's sign-in would and runs the screens' AsyncTasks.
public abstract class ScreenTest {
	private final PausedExecutorService background = new PausedExecutorService();
	private SchoolService service;

	@Before
	public void startService() throws Exception {
		service = SchoolService.start();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void stopService() {
		service.stop();
	}

	static void signIn(String userType, String username, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences(ClsGlb.PREFS, 0).edit()
				.putString("userType", userType).putString("username", username)
				.putString("password", password).putInt("width", 720).commit();
	}

	// starts the screen as Android does and lets its tasks finish
	<T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
	}

	// runs the background work and delivers the results until no task is left
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage();
	}
}
