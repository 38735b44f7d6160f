package com.beldanex.MyNR;

import static org.robolectric.Shadows.shadowOf;

import java.net.URI;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.NutritionWebService;

/**
 * Starts the web service replacement at the address App.BaseURL was pointed at (the mynr.baseurl
 * property set by the pom), and runs the app's AsyncTasks and main looper until nothing is left.
 */
public abstract class AppTestSupport {

	protected NutritionWebService server;
	protected PausedExecutorService executor;

	@Before
	public void startWebService() throws Exception {
		// The app keeps its user in a static field, which outlives a test in the same sandbox.
		NutritionRxReminderApplication.user = null;
		executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		server = new NutritionWebService();
		server.start(URI.create(NutritionRxReminderApplication.BaseURL).getPort());
	}

	@After
	public void stopWebService() {
		server.stop();
		executor.shutdownNow();
		ShadowPausedAsyncTask.reset();
	}

	/** Runs queued background work and main-looper messages until both are empty. */
	protected void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (executor.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
				return;
		}
	}
}
