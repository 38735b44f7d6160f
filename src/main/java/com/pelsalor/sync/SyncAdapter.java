/*
 * Android sync adapter on AbstractThreadedSyncAdapter, which runs onPerformSync on its own worker
 * thread; the constructor hands the context and autoInitialize flag to that base class unchanged.
 */
package com.pelsalor.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);

	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {

	}
}
