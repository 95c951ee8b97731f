/*
 * Shows a single SiseFragment inside the main_frame container; the top_back view finishes the
 * activity.
 */
package com.ixrotix.coinnow.activity;

import android.os.Bundle;
import android.view.View;

import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.base.ThemedActivity;
import com.ixrotix.coinnow.fragment.SiseFragment;

import java.util.HashMap;

public final class SiseActivity extends ThemedActivity {
    private HashMap<Integer, View> viewCache;

    /**
     * Lazy id-to-view cache; a null lookup is stored but repeated on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sise);

        findCachedViewById(R.id.top_back).setOnClickListener(view -> finish());

        // The container is set to main_frame before the fragment is handed to replaceFragment, and
        // a new SiseFragment is created on every onCreate.
        setContainerViewId(R.id.main_frame);
        replaceFragment(new SiseFragment());
    }
}
