/*
 * Abstract binding for the photo viewer screen with a toolbar, its title, a back button and a
 * PhotoView; the constructor stores no view fields.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;

public abstract class PhotoViewerBinding extends ViewDataBinding {

    protected PhotoViewerBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageButton btnToolbarBack, PhotoView photoView, Toolbar toolbar, TextView toolbarTitle) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
