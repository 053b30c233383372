/*
 * Lazily created singleton that holds a ServiceLoader for DzPluginAdListener; adListener returns
 * the first registered implementation, or null when none is registered.
 */
package com.pritenix.android.collector.basecollector.v2.plugin;

import java.util.NoSuchElementException;
import java.util.ServiceLoader;

public class DzPluginAdListenerProvider {

    private static DzPluginAdListenerProvider dzPluginAdListenerProvider=null;

    private  ServiceLoader<DzPluginAdListener> serviceLoader;

    private DzPluginAdListenerProvider(){
       // The loader is created once, so later calls reuse its lookup.
       serviceLoader = ServiceLoader. load(DzPluginAdListener. class);
    }

    public static DzPluginAdListenerProvider getInstance(){
        if(dzPluginAdListenerProvider == null) {
            dzPluginAdListenerProvider = new DzPluginAdListenerProvider();
        }
        return dzPluginAdListenerProvider;
    }

    public DzPluginAdListener adListener(){
        try {
            // Each call starts a new iterator and takes only the first provider; ServiceLoader
            // caches instances it has built, so repeated calls yield the same object.
            return serviceLoader.iterator().next();
        }catch (NoSuchElementException e){
            // no ad listener plugin registered
        }
        // Null means no plugin was found, so callers must check before calling init.
        return  null;
    }
}
