/*
 * Maps this module's data-binding layout resources to the binding classes that wrap their inflated
 * views, for the data binding runtime. A static SparseIntArray turns each R.layout id into a local
 * index from 1 to 21, and getDataBinder switches on that index, checks the root view's tag and
 * constructs the matching binding. getLayoutId works in the reverse direction, turning a tag
 * string back into a layout id through a lazily built map. Layouts not registered here yield null
 * or 0. Adding a layout means updating layoutIds, the switch and LayoutTagMap together.
 */
package com.ixrotix.coinnow;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrotix.coinnow.databinding.AlarmItemBinding;
import com.ixrotix.coinnow.databinding.BalanceDescriptionBindingImpl;
import com.ixrotix.coinnow.databinding.ChatMessageBinding;
import com.ixrotix.coinnow.databinding.CoinAlarmItemBindingImpl;
import com.ixrotix.coinnow.databinding.CoinItemBinding;
import com.ixrotix.coinnow.databinding.CurrencyBindingImpl;
import com.ixrotix.coinnow.databinding.ExchangeAddBinding;
import com.ixrotix.coinnow.databinding.ExchangeChartBindingImpl;
import com.ixrotix.coinnow.databinding.ExchangeFilterBindingImpl;
import com.ixrotix.coinnow.databinding.ExchangeItemBindingImpl;
import com.ixrotix.coinnow.databinding.ExchangePriceBinding;
import com.ixrotix.coinnow.databinding.ExchangeSearchBinding;
import com.ixrotix.coinnow.databinding.ListBinding;
import com.ixrotix.coinnow.databinding.MainLayoutBindingImpl;
import com.ixrotix.coinnow.databinding.MainTabBinding;
import com.ixrotix.coinnow.databinding.NameSettingBinding;
import com.ixrotix.coinnow.databinding.NameTypeItemBinding;
import com.ixrotix.coinnow.databinding.NotificationSettingsBinding;
import com.ixrotix.coinnow.databinding.PhotoViewerBindingImpl;
import com.ixrotix.coinnow.databinding.SiseNewBindingImpl;
import com.ixrotix.coinnow.databinding.SubscribeListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout ids and values are the case numbers used in getDataBinder's switch.
   * SparseIntArray.get returns 0 for a missing key, so 0 is reserved to mean not registered and
   * the indices start at 1.
   */
  private static final SparseIntArray layoutIds;

  static  {
    // The initial capacity of 21 matches the number of entries put below, so the array does not
    // grow during setup.
    layoutIds = new SparseIntArray(21);
    layoutIds.put(R.layout.activity_coindetail, 1);
    layoutIds.put(R.layout.activity_fragment_default, 2);
    layoutIds.put(R.layout.activity_main, 3);
    layoutIds.put(R.layout.activity_photo_view, 4);
    layoutIds.put(R.layout.dialog_alarm_regist, 5);
    layoutIds.put(R.layout.dialog_debate_setting, 6);
    layoutIds.put(R.layout.dialog_group_add, 7);
    layoutIds.put(R.layout.dialog_premium_notification_regist, 8);
    layoutIds.put(R.layout.fragment_coin_price, 9);
    layoutIds.put(R.layout.fragment_coin_price_page, 10);
    layoutIds.put(R.layout.fragment_premium_notification_item, 11);
    layoutIds.put(R.layout.fragment_premium_setting_item, 12);
    layoutIds.put(R.layout.fragment_settings_content, 13);
    layoutIds.put(R.layout.fragment_sise, 14);
    layoutIds.put(R.layout.item_alarm_list, 15);
    layoutIds.put(R.layout.item_balance_select, 16);
    layoutIds.put(R.layout.item_coin_select_exchange, 17);
    layoutIds.put(R.layout.item_coin_select_market, 18);
    layoutIds.put(R.layout.item_group_setting, 19);
    layoutIds.put(R.layout.item_premium, 20);
    layoutIds.put(R.layout.item_sise, 21);
  }

  /**
   * Builds a new list holding new mapper instances on every call; nothing is cached here.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Mappers from the base adapters library and the com.ixrotix.base module. The data binding runtime
    // also consults these for layouts and tags not registered here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.ixrotix.base.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Translating the resource id first lets the switch run on small, dense integers. A layout
    // that is not registered here gives 0 and skips straight to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag written on the layout's root view identifies which layout was inflated. A
      // registered layout whose root carries no tag is rejected with a RuntimeException rather
      // than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag "layout/<layout name>_0" and constructs the binding
      // class shown, which is not always named after its layout. For example,
      // R.layout.fragment_sise maps to 14, and a root tagged "layout/fragment_sise_0" yields a
      // SubscribeListBindingImpl. Any other non-null tag on that root throws
      // IllegalArgumentException with the received tag in the message.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/activity_coindetail_0".equals(tag)) {
            return new ExchangeChartBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_coindetail is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_fragment_default_0".equals(tag)) {
            return new MainLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_fragment_default is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_main_0".equals(tag)) {
            return new SiseNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_photo_view_0".equals(tag)) {
            return new PhotoViewerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_photo_view is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/dialog_alarm_regist_0".equals(tag)) {
            return new ExchangeFilterBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_alarm_regist is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/dialog_debate_setting_0".equals(tag)) {
            return new NameSettingBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_debate_setting is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/dialog_group_add_0".equals(tag)) {
            return new ExchangeAddBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_group_add is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dialog_premium_notification_regist_0".equals(tag)) {
            return new ExchangeSearchBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for dialog_premium_notification_regist is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_coin_price_0".equals(tag)) {
            return new MainTabBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_coin_price is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_coin_price_page_0".equals(tag)) {
            return new ListBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_coin_price_page is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_premium_notification_item_0".equals(tag)) {
            return new AlarmItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_premium_notification_item is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/fragment_premium_setting_item_0".equals(tag)) {
            return new CoinItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_premium_setting_item is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/fragment_settings_content_0".equals(tag)) {
            return new NotificationSettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_content is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/fragment_sise_0".equals(tag)) {
            return new SubscribeListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sise is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/item_alarm_list_0".equals(tag)) {
            return new CoinAlarmItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_alarm_list is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/item_balance_select_0".equals(tag)) {
            return new BalanceDescriptionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_balance_select is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/item_coin_select_exchange_0".equals(tag)) {
            return new ExchangeItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_coin_select_exchange is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/item_coin_select_market_0".equals(tag)) {
            return new CurrencyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_coin_select_market is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/item_group_setting_0".equals(tag)) {
            return new NameTypeItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_group_setting is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/item_premium_0".equals(tag)) {
            return new ExchangePriceBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_premium is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/item_sise_0".equals(tag)) {
            return new ChatMessageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_sise is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids absent from layoutIds, since every registered index has a case that
    // either returns or throws. Null signals that this mapper has no binding for the id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Handles a layout inflated as several root views. A null or empty array returns null before
    // any lookup is made.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a registered layout this only checks that the first view has a tag and throws if it does
    // not. It then returns null for every id, because no case here builds a binding from several
    // views.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * No BR id names are registered in this mapper, so every lookup returns null.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  /**
   * Reverse of getDataBinder's tag check: given "layout/item_sise_0" it returns
   * R.layout.item_sise. A null tag, or a tag not in the map, returns 0, meaning unknown. Unboxing
   * happens only after the null check, so a missing key cannot throw.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutTagMap.tagToLayoutId.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Holder class: the JVM initializes it, and so fills tagToLayoutId, only when getLayoutId first
   * reads the map with a non-null tag, so the map costs nothing until then. Its keys must stay
   * identical to the tags compared in getDataBinder.
   */
  private static class LayoutTagMap {
    /**
     * An initial capacity of 21 rounds up to a 32-slot table whose resize threshold at the default
     * 0.75 load factor is 24, so the 21 entries fit without rehashing.
     */
    static final HashMap<String, Integer> tagToLayoutId = new HashMap<String, Integer>(21);

    static {
      tagToLayoutId.put("layout/activity_coindetail_0", R.layout.activity_coindetail);
      tagToLayoutId.put("layout/activity_fragment_default_0", R.layout.activity_fragment_default);
      tagToLayoutId.put("layout/activity_main_0", R.layout.activity_main);
      tagToLayoutId.put("layout/activity_photo_view_0", R.layout.activity_photo_view);
      tagToLayoutId.put("layout/dialog_alarm_regist_0", R.layout.dialog_alarm_regist);
      tagToLayoutId.put("layout/dialog_debate_setting_0", R.layout.dialog_debate_setting);
      tagToLayoutId.put("layout/dialog_group_add_0", R.layout.dialog_group_add);
      tagToLayoutId.put("layout/dialog_premium_notification_regist_0", R.layout.dialog_premium_notification_regist);
      tagToLayoutId.put("layout/fragment_coin_price_0", R.layout.fragment_coin_price);
      tagToLayoutId.put("layout/fragment_coin_price_page_0", R.layout.fragment_coin_price_page);
      tagToLayoutId.put("layout/fragment_premium_notification_item_0", R.layout.fragment_premium_notification_item);
      tagToLayoutId.put("layout/fragment_premium_setting_item_0", R.layout.fragment_premium_setting_item);
      tagToLayoutId.put("layout/fragment_settings_content_0", R.layout.fragment_settings_content);
      tagToLayoutId.put("layout/fragment_sise_0", R.layout.fragment_sise);
      tagToLayoutId.put("layout/item_alarm_list_0", R.layout.item_alarm_list);
      tagToLayoutId.put("layout/item_balance_select_0", R.layout.item_balance_select);
      tagToLayoutId.put("layout/item_coin_select_exchange_0", R.layout.item_coin_select_exchange);
      tagToLayoutId.put("layout/item_coin_select_market_0", R.layout.item_coin_select_market);
      tagToLayoutId.put("layout/item_group_setting_0", R.layout.item_group_setting);
      tagToLayoutId.put("layout/item_premium_0", R.layout.item_premium);
      tagToLayoutId.put("layout/item_sise_0", R.layout.item_sise);
    }
  }
}
