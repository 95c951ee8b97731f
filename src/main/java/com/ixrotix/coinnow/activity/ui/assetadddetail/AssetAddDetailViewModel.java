/*
 * Holds no state or behaviour beyond the ViewModel base class.
 */
package com.ixrotix.coinnow.activity.ui.assetadddetail;

import androidx.lifecycle.ViewModel;

public final class AssetAddDetailViewModel extends ViewModel {
}
