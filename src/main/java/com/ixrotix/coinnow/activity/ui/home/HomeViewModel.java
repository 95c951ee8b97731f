/*
 * Holds no state; the home fragment gets an instance through a ViewModelProvider.
 */
package com.ixrotix.coinnow.activity.ui.home;

import androidx.lifecycle.ViewModel;

public final class HomeViewModel extends ViewModel {

    public HomeViewModel() {
    }
}
