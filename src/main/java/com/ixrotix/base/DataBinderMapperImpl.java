/*
 * Data-binding mapper whose own layout tables are empty, so it produces no bindings itself and
 * lists the base-adapters mapper as a dependency for the framework to consult. Binding lookups
 * check for a view tag only when a layout id is registered, and tag lookups go through a lazily
 * loaded map.
 */
package com.ixrotix.base;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, and this array is never filled, so the tag
    // check is skipped and null is returned.
    int localizedLayoutId = layoutIdsWithTags.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdsWithTags.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    // An unknown tag also maps to 0, the same result as a null tag.
    Integer tmpVal = LookupHolder.lookup.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static final SparseIntArray layoutIdsWithTags = new SparseIntArray(0);

  /**
   * The holder class delays building the map until getLayoutId first reads it.
   */
  private static class LookupHolder {
    static final HashMap<String,Integer> lookup = new HashMap<String,Integer>(0);
  }
}
