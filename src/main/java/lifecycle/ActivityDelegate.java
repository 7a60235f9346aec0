/*
 * Forwards an activity's lifecycle to the shared Core from the application, then to the activity's
 * onMfw callbacks when it is a CoreHolder. On resume, lock and bind come before onMfwResume. On
 * pause, onMfwPause runs before release and unlock, so both callbacks run while the core is locked
 * and bound.
 */
package lifecycle;

import android.content.Context;
import android.os.Bundle;

import core.Core;
import core.CoreHolder;
import core.CoreProvider;

public class ActivityDelegate {

    private Context context;
    private Core core;

    public ActivityDelegate(Context context) {
        this.context = context;
        // Throws ClassCastException when the application context does not implement CoreProvider.
        this.core = ((CoreProvider) context.getApplicationContext()).getCore();
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        core.attachContext(context);
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwCreate(savedInstanceState);
        }
    }

    public void dispatchDestroy() {
        core.detachContext(context);
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwDestroy();
        }
    }

    public void dispatchPause() {
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwPause();
        }
        core.onContextReleased(context);
        core.unlock(this);
    }

    public void dispatchResume() {
        core.lock(this);
        core.bindContext(context);
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwResume();
        }
    }
}
