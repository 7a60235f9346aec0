/*
 * Activities implement these four callbacks, one each for create, resume, pause and destroy.
 */
package core;

import android.os.Bundle;

/**
 * The lifecycle hooks that ActivityDelegate calls on activities.
 */
public interface CoreHolder {
	void onMfwCreate(Bundle savedInstanceState);
	void onMfwResume();
	void onMfwPause();
	void onMfwDestroy();
}
