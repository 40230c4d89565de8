package app.compat;

import android.app.Application;

/** Activity lifecycle callbacks bound to a target. */
public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object target;
}
