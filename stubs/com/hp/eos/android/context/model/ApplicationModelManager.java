// Stand-in for the host framework's ApplicationModelManager (com.hp.eos): knows the app on screen.
// The app-switch service sets it on every push, pop or page switch; null until then.
package com.hp.eos.android.context.model;

public class ApplicationModelManager {
    private static final ApplicationModelManager INSTANCE = new ApplicationModelManager();
    private volatile ApplicationModel current;

    public static ApplicationModelManager getInstance() {
        return INSTANCE;
    }

    public ApplicationModel currentApp() {
        return current;
    }

    public void setCurrentApp(ApplicationModel app) {
        current = app;
    }
}
