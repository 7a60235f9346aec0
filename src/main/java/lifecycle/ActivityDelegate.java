package lifecycle;

import android.content.Context;
import android.os.Bundle;

import core.Core;
import core.CoreHolder;
import core.CoreProvider;

public class ActivityDelegate {

    private Context context;
    private Core coreHolder;

    public ActivityDelegate(Context context) {
        this.context = context;
        this.coreHolder = ((CoreProvider) context.getApplicationContext()).getCore();
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        coreHolder.attachContext(context);
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwCreate(savedInstanceState);
        }
    }

    public void dispatchStart() {
        coreHolder.detachContext(context);
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwDestroy();
        }
    }

    public void dispatchPause() {
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwPause();
        }
        coreHolder.onContextReleased(context);
        coreHolder.unlock(this);
    }

    public void dispatchStop() {
        coreHolder.lock(this);
        coreHolder.bindContext(context);
        if (context instanceof CoreHolder) {
            ((CoreHolder)context).onMfwResume();
        }
    }
}
