/*
 * Runs the normal settings setup, then closes the screen straight away once the core host reports
 * it is ready.
 */
package jp.ne.tordavel.calpadc.ui;

import android.os.Bundle;

import app.prirotor.core.PrirotorCore;
import app.prirotor.core.PrirotorHost;

public class ProSettingsActivity extends SettingsActivity {
	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);
		final PrirotorHost proCore = PrirotorCore.getHost();
		if (proCore.isCoreReady()) {
			finish();
		}
	}
}
