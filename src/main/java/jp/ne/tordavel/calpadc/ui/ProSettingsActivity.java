package jp.ne.tordavel.calpadc.ui;

import android.os.Bundle;

import app.prirotor.core.PrirotorCore;

public class ProSettingsActivity extends SettingsActivity {
	@Override
	public void onMfwCreate(Bundle savedInstanceState) {
		super.onMfwCreate(savedInstanceState);
		final PrirotorCore proCore = PrirotorCore.getInstance();
		// This screen closes immediately once the core is ready.
		if (proCore.isCoreReady()) {
			finish();
		}
	}
}
