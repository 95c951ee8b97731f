/*
 * Adapts a Kotlin Function0 to the navigation library's navigate-up fallback listener.
 * onNavigateUp returns whatever Boolean the wrapped function produces.
 */
package com.ixrotix.coinnow.activity;

import androidx.navigation.ui.AppBarConfiguration;

import kotlin.jvm.functions.Function0;

public final class NavUpListener implements AppBarConfiguration.OnNavigateUpListener {
    /**
     * Raw Function0, so invoke returns Object; onNavigateUp casts that result to Boolean.
     */
    private final Function0 callback;

    public NavUpListener(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public boolean onNavigateUp() {
        return (Boolean) callback.invoke();
    }
}
