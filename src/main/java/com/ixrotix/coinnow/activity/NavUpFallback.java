/*
 * A zero-argument Kotlin function object whose invoke always returns true; its shared INSTANCE is
 * the callback that NavUpListener wraps.
 */
package com.ixrotix.coinnow.activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NavUpFallback extends Lambda<Boolean> implements Function0<Boolean> {
    public static final NavUpFallback INSTANCE = new NavUpFallback();

    public NavUpFallback() {
        super(0);
    }

    @Override
    public Boolean invoke() {
        return true;
    }
}
