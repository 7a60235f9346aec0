package lifecycle;

import android.content.Context;
import android.os.Bundle;

import framework.ActivityCallbacks;
import framework.CoreLifecycle;
import framework.CoreProvider;

public class ActivityDelegate {

    private Context context;
    private CoreLifecycle coreHolder;

    public ActivityDelegate(Context context) {
        this.context = context;
        this.coreHolder = ((CoreProvider) context.getApplicationContext()).getCore();
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        coreHolder.onActivityCreate(context);
        if (context instanceof ActivityCallbacks) {
            ((ActivityCallbacks)context).onDelegateCreate(savedInstanceState);
        }
    }

    public void dispatchStart() {
        coreHolder.onActivityStart(context);
        if (context instanceof ActivityCallbacks) {
            ((ActivityCallbacks)context).onDelegateStart();
        }
    }

    public void dispatchPause() {
        if (context instanceof ActivityCallbacks) {
            ((ActivityCallbacks)context).onDelegatePause();
        }
        coreHolder.onActivityPause(context);
        coreHolder.addDelegate(this);
    }

    public void dispatchStop() {
        coreHolder.removeDelegate(this);
        coreHolder.onActivityStop(context);
        if (context instanceof ActivityCallbacks) {
            ((ActivityCallbacks)context).onDelegateStop();
        }
    }
}
