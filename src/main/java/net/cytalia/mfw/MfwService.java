/*
 * Service that forwards its lifecycle to an ActivityDelegate: creation is dispatched as a resume,
 * and destruction as a pause followed by a destroy. Binding is not supported, because onBind
 * returns null.
 */
package net.cytalia.mfw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import lifecycle.ActivityDelegate;

import core.CoreProvider;
import core.Core;

public class MfwService extends Service {
	private ActivityDelegate lifecycle;

	public Core getCore() {
		return ((CoreProvider) getApplication()).getCore();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		lifecycle = new ActivityDelegate(this);
		lifecycle.dispatchResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the lock that onCreate took, then detaches the service.
		lifecycle.dispatchPause();
		lifecycle.dispatchDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
