/*
 * Abstract holder for the main tab layout. It takes an image button, a PViewPager and a TabLayout,
 * and forwards only the binding component, root and field count to ViewDataBinding.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.ixrotix.base.view.PViewPager;

public abstract class MainTabBase extends ViewDataBinding {
    protected MainTabBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageButton btnHomeSetting
        , PViewPager pager
        , TabLayout tabLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
