/*
 * Exposes the Material library's snackbar text view id as a constant.
 */
package com.ixrotix.base;

public final class ResourceIds {
  public static final int snackbarTextId;

  static {
    snackbarTextId = com.google.android.material.R.id.snackbar_text;
  }
}
