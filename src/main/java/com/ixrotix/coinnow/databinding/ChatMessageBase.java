/*
 * Abstract holder for the chat-message layout. Its constructor passes the binding component, root
 * and local field count to ViewDataBinding, and keeps the container, root layout and the two text
 * views as public final fields for callers to read.
 */
package com.ixrotix.coinnow.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ChatMessageBase extends ViewDataBinding {
    public final FrameLayout chatContainer;
    public final LinearLayout rootLayout;
    public final TextView textCont;
    public final TextView textDatetime;

    protected ChatMessageBase(Object _bindingComponent
        , View _root
        , int _localFieldCount
        , FrameLayout chatContainer
        , ImageView imageView
        , LinearLayout rootLayout
        , TextView textCont
        , TextView textDatetime
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatContainer = chatContainer;
        this.rootLayout = rootLayout;
        this.textCont = textCont;
        this.textDatetime = textDatetime;
    }
}
