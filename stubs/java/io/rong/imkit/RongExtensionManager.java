// Stands in for the RongCloud IM SDK (not served): the registered extension modules. A module
// registered after RongIM.init gets onInit at once; the others get it from init.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager sInstance = new RongExtensionManager();
    private final List<IExtensionModule> modules = new ArrayList<>();
    private String appKey;

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    /** A copy of the registered modules, in registration order. */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    public void registerExtensionModule(IExtensionModule module) {
        String key;
        synchronized (this) {
            if (module == null || modules.contains(module))
                return;
            modules.add(module);
            key = appKey;
        }
        if (key != null)
            module.onInit(key);
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    synchronized void init(String appKey) {
        this.appKey = appKey;
    }
}
