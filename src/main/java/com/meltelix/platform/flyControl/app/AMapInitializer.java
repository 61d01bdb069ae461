/*
 * Hooks MapManager.INSTANCE into AndroidX App Startup, which calls create with a context and keeps
 * the returned singleton as this initializer's result.
 */
package com.meltelix.platform.flyControl.app;

import android.content.Context;

import androidx.startup.Initializer;

import common.base.core.lib.map.MapManager;

import java.util.ArrayList;
import java.util.List;

public final class AMapInitializer implements Initializer<MapManager> {
    @Override // androidx.startup.Initializer
    public List<Class<? extends Initializer<?>>> dependencies() {
        // Empty list: nothing must be initialized first.
        return new ArrayList<>();
    }

    @Override // androidx.startup.Initializer
    public MapManager create(Context context) {
        MapManager manager = MapManager.INSTANCE;
        manager.init(context);
        return manager;
    }
}
