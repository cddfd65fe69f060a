package com.ixletor.vstb.exposed.plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the library's plugins (the player engine, the event logger...), each class once.
 */
public final class PluginManager {

    private static PluginManager sInstance;

    private final List<IVstbPlugin> mPlugins = new ArrayList<IVstbPlugin>();

    private PluginManager() {
    }

    public static synchronized PluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    /**
     * Loads a plugin unless one of its class is loaded already.
     *
     * @return true if the plugin was loaded
     */
    public synchronized boolean loadPlugin(IVstbPlugin plugin) {
        for (IVstbPlugin loaded : mPlugins) {
            if (loaded.getClass() == plugin.getClass()) {
                return false;
            }
        }
        mPlugins.add(plugin);
        plugin.onLoad();
        return true;
    }

    public synchronized boolean isLoaded(Class<? extends IVstbPlugin> pluginClass) {
        for (IVstbPlugin loaded : mPlugins) {
            if (loaded.getClass() == pluginClass) {
                return true;
            }
        }
        return false;
    }
}
