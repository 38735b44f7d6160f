package com.pelsalor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService with one static partial wake lock: a receiver takes it with acquireStaticLock
 * before starting the service, and the subclass releases it, if held, when its work is done.
 */
public class WakefulIntentService extends IntentService {

	static final String LOCK_NAME = "com.pelsalor.services.WakefulIntentService";
	/**
	 * One lock for the whole process, created on first use and never replaced. Wake locks count
	 * references by default, so each acquire needs its own release.
	 */
	private static PowerManager.WakeLock lockStatic = null;

	public WakefulIntentService(String name) {
		super(name);
	}

	public static void acquireStaticLock(Context context) {
		getLock(context).acquire();
	}

	/**
	 * Synchronized so two first callers cannot each create a lock.
	 */
	public synchronized static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			// Any Context works here; only the system service is taken from it.
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
		}
		return lockStatic;
	}

	/**
	 * Does nothing itself: the service is also started without the lock, so releasing is left to
	 * the subclass, which checks that the lock is held.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	}
}
