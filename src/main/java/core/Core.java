/*
 * Groups the core's contract into four parts: setup with the Application through init, a context
 * lifecycle running from attach and bind to release and detach, lock and unlock calls that take an
 * ActivityDelegate, and models fetched by class, saved, and set as key-value properties.
 */
package core;

import android.app.Application;
import android.content.Context;

import lifecycle.ActivityDelegate;

/**
 * The application's core as its activities, services and modules see it: attached contexts,
 * models kept by class, properties and the lock count of active users.
 */
public interface Core {
	void init(Application application);
	Application getApplication();

	void attachContext(Context context);
	void bindContext(Context context);
	void onContextReleased(Context context);
	void detachContext(Context context);
	Context getContext();
	Context getDefaultContext();

	void lock(ActivityDelegate delegate);
	void unlock(ActivityDelegate delegate);

	Object getModel(Class modelClass);
	void saveModel(Object model);
	void setProperty(String key, Object value);
}
