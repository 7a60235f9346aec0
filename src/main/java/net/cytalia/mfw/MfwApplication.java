/*
 * Application that owns the shared core and hands it out through getCore. A subclass supplies the
 * core through setCore, which stores it and then calls its init with this application.
 */
package net.cytalia.mfw;

import android.app.Application;
import android.util.Log;

import core.Core;
import core.CoreProvider;

public class MfwApplication extends Application implements CoreProvider {
	private Core core;

	@Override
	public Core getCore() {
		return core;
	}

	protected void setCore(Core core) {
		Log.d("PriroTor_Debug", "[MfwApplication] setCore() started with core: " + core);
		try {
			// The core is stored before init, so getCore already returns it while init runs. If
			// init throws, the exception is logged and rethrown with the core still set.
			this.core = core;
			Log.d("PriroTor_Debug", "[MfwApplication] Calling core.init()");
			core.init(this);
			Log.d("PriroTor_Debug", "[MfwApplication] core.init() completed successfully");
		} catch (Exception e) {
			Log.e("PriroTor_Debug", "[MfwApplication] Exception in setCore()", e);
			throw e;
		}
	}

	@Override
	public void onCreate() {
		Log.d("PriroTor_Debug", "[MfwApplication] onCreate() started");
		super.onCreate();
		Log.d("PriroTor_Debug", "[MfwApplication] onCreate() completed");
	}
}
