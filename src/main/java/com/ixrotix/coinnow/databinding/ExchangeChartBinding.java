/*
 * Abstract binding for the exchange and chart screen, exposing the root CoordinatorLayout and the
 * app bar view as public fields.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.base.view.PViewPager;

public abstract class ExchangeChartBinding extends ViewDataBinding {
    public final CoordinatorLayout rootLayout;
    public final View appBarLayout;

    /**
     * The Impl supplies rootLayout from slot 0 and appBarLayout from slot 2; the two buttons and
     * the PViewPager come from slots 5, 4 and 3.
     */
    protected ExchangeChartBinding(Object _bindingComponent, View _root, int _localFieldCount, CoordinatorLayout rootLayout, View appBarLayout, AppCompatButton btnChart, AppCompatButton btnExchange, PViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.appBarLayout = appBarLayout;
    }
}
