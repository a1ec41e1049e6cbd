package net.belvezo.eintranetgpstracker.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentManager {

    /**
     * Enables/Disables given component
     * @param context     context
     * @param clazz       class of the component to enable/disable
     * @param enabled     flag
     */
    public static void enableComponent(Context context, Class clazz, boolean enabled) {
        int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        // The component name takes the app's package from the context, so the class must belong to
        // this app.
        ComponentName name = new ComponentName( context.getApplicationContext(), clazz );

        // DONT_KILL_APP keeps the running process alive while the component state changes. The
        // setting persists across restarts.
        context.getPackageManager().setComponentEnabledSetting( name, newState, PackageManager.DONT_KILL_APP );
    }
}
