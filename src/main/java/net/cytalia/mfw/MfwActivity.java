/*
 * Base activity whose create, resume, pause and destroy callbacks are final and forward to an
 * ActivityDelegate after the platform call, so subclasses cannot skip the dispatch. getCore
 * reaches the shared core through the application object, which must implement CoreProvider or the
 * cast fails.
 */
package net.cytalia.mfw;

import android.app.Activity;
import android.os.Bundle;

import lifecycle.ActivityDelegate;

import core.Core;
import core.CoreHolder;
import core.CoreProvider;

public abstract class MfwActivity extends Activity implements CoreHolder {
	private ActivityDelegate lifecycle;

	public Core getCore() {
		return ((CoreProvider) getApplication()).getCore();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycle = new ActivityDelegate(this);
		lifecycle.dispatchCreate(savedInstanceState);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		lifecycle.dispatchDestroy();
	}

	@Override
	protected final void onPause() {
		super.onPause();
		lifecycle.dispatchPause();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		lifecycle.dispatchResume();
	}
}
