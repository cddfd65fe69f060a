package com.ixletor.vstb.exposed.plugins;

/**
 * A part of the library that the client loads through the {@link PluginManager}.
 */
public interface IVstbPlugin {

    /**
     * Called once when the plugin is loaded; the plugin registers itself with the library.
     */
    void onLoad();
}
