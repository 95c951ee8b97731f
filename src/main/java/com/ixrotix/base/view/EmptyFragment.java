/*
 * Only a public no-argument constructor, which fragments need in order to be re-created by the
 * system.
 */
package com.ixrotix.base.view;

import androidx.fragment.app.Fragment;

/**
 * A page with no content, for pager positions that have no fragment of their own.
 */
public class EmptyFragment extends Fragment {
    public EmptyFragment() {
        super();
    }
}
