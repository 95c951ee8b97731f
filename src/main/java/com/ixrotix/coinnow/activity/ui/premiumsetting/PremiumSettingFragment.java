/*
 * Builds a settings screen where the user picks two exchanges, searches coin pairs listed on both,
 * and marks each pair as a premium coin in CoinListStore. onCreateView gets the view model,
 * inflates the layout, wires every listener and the list adapter in setupViews, subscribes to the
 * model's result subject in observeCoinList, and then requests the exchange lists that fill both
 * spinners. A spinner choice, a submitted query or the selected-only checkbox stores state in the
 * model and calls applyFilter. The model's reload emits on the result subject, which redraws the
 * list and attaches or detaches the drag helper. In selected-only mode, dragging a row reorders it
 * and saves the new order.
 */
package com.ixrotix.coinnow.activity.ui.premiumsetting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.base.view.BaseViewHolder;
import com.ixrotix.base.view.ObjectListAdapter;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter;
import com.ixrotix.coinnow.base.BaseFragment;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.http.ApiClient;
import app.http.ResponseCallback;
import app.result.AndroidExtensionsKt;
import app.result.Wrapper;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PremiumSettingFragment extends BaseFragment {
  /**
   * Assigned in onCreateView; getViewModel throws a NullPointerException while it is still null,
   * so the listeners only work once onCreateView has run.
   */
  private PremiumSettingViewModel viewModel;
  /**
   * Nothing here fills this map; clearViewCache only empties it, and it may still be null.
   */
  private HashMap viewCache;
  /**
   * Created at the end of setupViews but not attached there; observeCoinList attaches it to the
   * list only in selected-only mode.
   */
  private ItemTouchHelper itemTouchHelper;
  /**
   * Holds the result-subject subscription; onDestroyView clears it so a recreated view does not
   * add a second live subscription.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * In selected-only mode this reloads through loadSelectedPairs and ignores the query. Otherwise coin
   * data is loaded only when both the exchange and the f-exchange are set, so a null on either
   * side leaves the list unchanged. Every exception, including the NullPointerException from a
   * missing model, is caught and only printed.
   */
  private final void applyFilter() {
    try {
      String filter = ((SearchView)this.getRootView().findViewById(R.id.edit_search_query)).getQuery().toString();
      if (((AppCompatCheckBox)this.getRootView().findViewById(R.id.check_selected_coin)).isChecked()) {
        // No list is passed back here: the reload ends in an emission on the result subject, which
        // observeCoinList turns into a redraw.
        this.viewModel.loadSelectedPairs(this.requireContext());
      } else {
        if (this.viewModel.getExchange() != null) {
          if (this.viewModel.getFExchange() != null) {
            this.viewModel.searchPairs(filter);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void clearViewCache() {
    HashMap cache = this.viewCache;
    if (cache != null) {
      cache.clear();
    }

  }

  public void observeCoinList() {
    PremiumSettingViewModel model = this.viewModel;
    if (model == null) {
      // Throws a NullPointerException when called before onCreateView has set the model.
      throw null;
    }

    this.disposables.add(model.getResultSubject().subscribe(new Consumer<Wrapper<List<JSONObject>>>() {
      @Override
      public final void accept(Wrapper<List<JSONObject>> result) {
        // The emitted value is not used directly, because the adapter reads the subject's current
        // value on each count and bind, so a full notify is enough.
        RecyclerView list = (RecyclerView)PremiumSettingFragment.this.getRootView().findViewById(R.id.list);
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }

        CheckBox selectedOnly = (AppCompatCheckBox)PremiumSettingFragment.this.getRootView().findViewById(R.id.check_selected_coin);
        ItemTouchHelper helper;
        // Drag-to-reorder is live only while the selected-only box is checked; attaching null
        // removes the helper from the list in the other mode.
        if (selectedOnly.isChecked()) {
          helper = PremiumSettingFragment.getItemTouchHelper(PremiumSettingFragment.this);
          // The helper is null until setupViews has finished; the list is still redrawn, and only
          // the attach or detach is skipped.
          if (helper == null) {
            return;
          }

          RecyclerView target = (RecyclerView)PremiumSettingFragment.this.getRootView().findViewById(R.id.list);
          helper.attachToRecyclerView(target);
        } else {
          helper = PremiumSettingFragment.getItemTouchHelper(PremiumSettingFragment.this);
          if (helper == null) {
            return;
          }

          helper.attachToRecyclerView(null);
        }

      }
    }));
  }

  public void setupViews() {
    ((AppCompatImageButton)this.getRootView().findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        PremiumSettingFragment.this.requireActivity().onBackPressed();
      }
    });
    AppCompatSpinner spinner = (AppCompatSpinner)this.getRootView().findViewById(R.id.spinner_exchange);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stays null when the exchange list has not arrived yet or the selected position has no
        // object; a null exchange then makes applyFilter skip the search.
        String exchange = null;
        PremiumSettingViewModel model = PremiumSettingFragment.getViewModel(PremiumSettingFragment.this);
        JSONArray exchangeList = model.getExchangeList();
        if (exchangeList != null) {
          AppCompatSpinner exchangeSpinner = (AppCompatSpinner)PremiumSettingFragment.this.getRootView().findViewById(R.id.spinner_exchange);
          // The index comes from the spinner's current selection and is matched against the
          // model's list, so both must hold the same order; ObjectListAdapter is built from that
          // same list.
          JSONObject item = exchangeList.optJSONObject(exchangeSpinner.getSelectedItemPosition());
          if (item != null) {
            exchange = item.optString("exchange");
          }
        }

        model.setExchange(exchange);
        PremiumSettingFragment.this.applyFilter();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    spinner = (AppCompatSpinner)this.getRootView().findViewById(R.id.spinner_f_exchange);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Same as the first spinner, but it writes the f-exchange; a search needs both sides set.
        String fExchange = null;
        PremiumSettingViewModel model = PremiumSettingFragment.getViewModel(PremiumSettingFragment.this);
        JSONArray fExchangeList = model.getFExchangeList();
        if (fExchangeList != null) {
          AppCompatSpinner fExchangeSpinner = (AppCompatSpinner)PremiumSettingFragment.this.getRootView().findViewById(R.id.spinner_f_exchange);
          JSONObject item = fExchangeList.optJSONObject(fExchangeSpinner.getSelectedItemPosition());
          if (item != null) {
            fExchange = item.optString("exchange");
          }
        }

        model.setFExchange(fExchange);
        PremiumSettingFragment.this.applyFilter();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    ((SearchView)this.getRootView().findViewById(R.id.edit_search_query)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        PremiumSettingFragment.this.applyFilter();
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Typing alone never filters, so the list changes only when the query is submitted.
        return false;
      }
    });
    View searchText = ((SearchView)this.getRootView().findViewById(R.id.edit_search_query)).findViewById(R.id.search_src_text);
    ((EditText)searchText).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the Done action hides the keyboard and drops focus, but any editor action still
        // submits the query below.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          DeviceInfo.hideKeyboard(PremiumSettingFragment.this.getActivity());
          view.clearFocus();
        }

        // The typed text goes to the SearchView's submit, which runs onQueryTextSubmit.
        ((SearchView)PremiumSettingFragment.this.getRootView().findViewById(R.id.edit_search_query)).setQuery(view.getText(), true);
        // Returning true marks the editor action as consumed.
        return true;
      }
    });
    ((AppCompatCheckBox)this.getRootView().findViewById(R.id.check_selected_coin)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The model's clear runs before the mode switch, and applyFilter then reloads either the
        // selected pairs or the search results.
        PremiumSettingViewModel model = PremiumSettingFragment.getViewModel(PremiumSettingFragment.this);
        model.clear();
        View include;
        if (isChecked) {
          include = PremiumSettingFragment.this.getRootView().findViewById(R.id.include);
          // In selected-only mode the include block is hidden. Otherwise it is shown.
          include.setVisibility(View.GONE);
        } else {
          include = PremiumSettingFragment.this.getRootView().findViewById(R.id.include);
          include.setVisibility(View.VISIBLE);
        }

        PremiumSettingFragment.this.applyFilter();
      }
    });
    RecyclerView list = (RecyclerView)this.getRootView().findViewById(R.id.list);
    list.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
      @Override
      public int getItemCount() {
        // A null current value counts as zero rows, so the list is empty until the first result
        // arrives.
        List items = (List)AndroidExtensionsKt.unwrapValue(PremiumSettingFragment.getViewModel(PremiumSettingFragment.this).getResultSubject());
        return items != null ? items.size() : 0;
      }

      @Override
      public int getItemViewType(int position) {
        // Every row uses the same view type, taken from PriceListAdapter.
        return PriceListAdapter.ViewType.INSTANCE.getItemType();
      }

      @Override
      public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The whole bind is wrapped so that a bad item is only printed; a row that fails partway
        // keeps whatever it had already been given.
        try {
          List items = (List)AndroidExtensionsKt.unwrapValue(PremiumSettingFragment.getViewModel(PremiumSettingFragment.this).getResultSubject());
          // Declared final so the click listener below captures this row's object; each bind
          // replaces the listener.
          final JSONObject item = (JSONObject)items.get(position);
          View itemView = holder.itemView;
          TextView textView = (TextView)itemView.findViewById(R.id.text_coin);
          // For coin "BTC" and currency "KRW" this shows "BTC/KRW"; the second pair below uses
          // f_currency with the same coin.
          textView.setText(item.optString("coin") + "/" + item.optString("currency"));
          itemView = holder.itemView;
          textView = (TextView)itemView.findViewById(R.id.text_exchange);
          textView.setText(item.optString("exchange_name"));
          itemView = holder.itemView;
          textView = (TextView)itemView.findViewById(R.id.text_f_coin);
          textView.setText(item.optString("coin") + "/" + item.optString("f_currency"));
          itemView = holder.itemView;
          textView = (TextView)itemView.findViewById(R.id.text_f_exchange);
          textView.setText(item.optString("f_exchange_name"));
          CoinListStore.Companion store = CoinListStore.companion;
          Context context = PremiumSettingFragment.this.requireContext();
          String coin = item.optString("coin");
          String exchange = item.optString("exchange");
          String fExchange = item.optString("f_exchange");
          String fCurrency = item.optString("f_currency");
          // A pair is keyed by coin, exchange, f_exchange and f_currency; currency is not part of
          // the key, so the checkbox reflects the store, not the row's own state.
          boolean hasCoin = store.hasPremiumCoin(context, coin, exchange, fExchange, fCurrency);
          itemView = holder.itemView;
          CheckBox checkCoin = (AppCompatCheckBox)itemView.findViewById(R.id.check_coin);
          checkCoin.setChecked(hasCoin);
          itemView = holder.itemView;
          ((LinearLayout)itemView.findViewById(R.id.layout_coin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
              View rowView = holder.itemView;
              CheckBox rowCheck = (AppCompatCheckBox)rowView.findViewById(R.id.check_coin);
              // The new state is the inverse of what the checkbox shows; it is written to the
              // store first and then mirrored on the checkbox. The list is not reloaded, so in
              // selected-only mode an unchecked row stays visible until the next filter.
              boolean checked = !rowCheck.isChecked();
              CoinListStore.Companion rowStore = CoinListStore.companion;
              Context rowContext = PremiumSettingFragment.this.requireContext();
              String rowCoin = item.optString("coin");
              String rowExchange = item.optString("exchange");
              String rowFExchange = item.optString("f_exchange");
              String rowFCurrency = item.optString("f_currency");
              rowStore.updatePremiumCoin(rowContext, rowCoin, rowExchange, rowFExchange, rowFCurrency, checked);
              rowView = holder.itemView;
              rowCheck = (AppCompatCheckBox)rowView.findViewById(R.id.check_coin);
              rowCheck.setChecked(checked);
            }
          });
          CheckBox selectedOnly = (AppCompatCheckBox)PremiumSettingFragment.this.getRootView().findViewById(R.id.check_selected_coin);
          // The drag handle is visible in exactly the mode in which observeCoinList attaches the
          // drag helper.
          if (selectedOnly.isChecked()) {
            itemView = holder.itemView;
            ImageView handle = (ImageView)itemView.findViewById(R.id.image_handle);
            handle.setVisibility(View.VISIBLE);
          } else {
            itemView = holder.itemView;
            ImageView handle = (ImageView)itemView.findViewById(R.id.image_handle);
            handle.setVisibility(View.GONE);
          }

          String icon = item.optString("icon");
          // An empty or null icon clears the image so a recycled row does not keep the previous
          // coin's icon.
          if (!TextUtils.isEmpty(icon)) {
            RequestCreator request = Picasso.with(PremiumSettingFragment.this.getContext()).load(icon);
            itemView = holder.itemView;
            request.into((ImageView)itemView.findViewById(R.id.image_icon));
          } else {
            itemView = holder.itemView;
            ((ImageView)itemView.findViewById(R.id.image_icon)).setImageDrawable(null);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }

      @Override
      public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_premium_setting_item, parent, false);
        return new BaseViewHolder(view);
      }
    });
    // Drag up and down to reorder, no swipe.
    ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
      @Override
      public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        CheckBox selectedOnly = (AppCompatCheckBox)PremiumSettingFragment.this.getRootView().findViewById(R.id.check_selected_coin);
        if (selectedOnly.isChecked()) {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          int fromPosition = viewHolder.getAdapterPosition();
          int toPosition = target.getAdapterPosition();
          if (adapter != null) {
            adapter.notifyItemMoved(fromPosition, toPosition);
          }

          List items = (List)AndroidExtensionsKt.unwrapValue(PremiumSettingFragment.getViewModel(PremiumSettingFragment.this).getResultSubject());
          if (items != null) {
            // The swap changes the list obtained from the result subject in place, and that list
            // is what getItemCount and onBindViewHolder read.
            Collections.swap(items, fromPosition, toPosition);
            JSONArray premiumList = new JSONArray();
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
              JSONObject item = (JSONObject)iterator.next();
              CoinListStore.Companion store = CoinListStore.companion;
              Context context = PremiumSettingFragment.this.requireContext();
              String coin = item.optString("coin");
              String exchange = item.optString("exchange");
              String fExchange = item.optString("f_exchange");
              String fCurrency = item.optString("f_currency");
              if (store.hasPremiumCoin(context, coin, exchange, fExchange, fCurrency)) {
                try {
                  // Each saved entry keeps only the four key fields that hasPremiumCoin and
                  // updatePremiumCoin use.
                  premiumList.put((new JSONObject()).put("coin", item.optString("coin")).put("exchange", item.optString("exchange")).put("f_exchange", item.optString("f_exchange")).put("f_currency", item.optString("f_currency")));
                } catch (JSONException e) {
                  // JSONObject.put declares a checked JSONException, which the overridden onMove
                  // cannot declare, so it is rethrown unchecked.
                  throw rethrowUnchecked(e);
                }
              }
            }

            CoinListStore.Companion store = CoinListStore.companion;
            Context context = PremiumSettingFragment.this.requireContext();
            store.savePremiumList(context, premiumList);
          }

          return true;
        } else {
          // Returning false tells ItemTouchHelper that no move happened outside selected-only
          // mode.
          return false;
        }
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      }

      // Lets a checked exception pass without declaring it.
      @SuppressWarnings("unchecked")
      private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T)thrown;
      }
    };
    // Attaching is left to the result-subject handler, because whether dragging is allowed depends
    // on the selected-only mode at that time.
    this.itemTouchHelper = new ItemTouchHelper(callback);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // ViewModelProvider scoped to this fragment keeps the same model across configuration changes.
    this.viewModel = (new ViewModelProvider(this)).get(PremiumSettingViewModel.class);
    View view = inflater.inflate(R.layout.fragment_premium_setting, container, false);
    this.setRootView(view);
    // setupViews must come before observeCoinList so the drag helper exists by the first emission.
    this.setupViews();
    this.observeCoinList();
    ((SearchView)this.getRootView().findViewById(R.id.edit_search_query)).requestFocus();
    Context context = this.requireContext();
    InputMethodManager manager = ContextCompat.getSystemService(context, InputMethodManager.class);
    if (manager != null) {
      // Bring up the keyboard for the search field.
      manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    PremiumSettingViewModel currentModel = this.viewModel;
    if (currentModel == null) {
      // Same null guard as getViewModel, raised before the network request is made.
      throw null;
    }

    Context subscribeContext = this.requireContext();
    // The callback fills both lists in the model, then builds each spinner adapter from the lists
    // read back from the model. Once a spinner has items, it reports its selection through the
    // listeners from setupViews, which set the exchanges and run applyFilter.
    currentModel.requestExchangeLists(subscribeContext, new ResponseCallback() {
      @Override
      public final void onResponse(ApiClient.Response response) {
        // Only successful responses update the lists. All others are ignored.
        if (response.isSuccess()) {
          try {
            PremiumSettingViewModel responseModel = PremiumSettingFragment.getViewModel(PremiumSettingFragment.this);
            JSONObject json = response.getJson();
            JSONArray fExchangeList = null;
            JSONArray exchangeList;
            if (json != null) {
              // getJSONArray throws if "k_list" is absent, and the catch below then skips
              // everything. If only "o_list" is absent, the exchange list is already stored, but
              // the f-exchange list and both spinners are left as they were.
              exchangeList = json.getJSONArray("k_list");
            } else {
              exchangeList = null;
            }

            // A null JSON body stores null for both lists, and the spinners then get adapters over
            // null lists.
            responseModel.setExchangeList(exchangeList);
            responseModel = PremiumSettingFragment.getViewModel(PremiumSettingFragment.this);
            json = response.getJson();
            if (json != null) {
              fExchangeList = json.getJSONArray("o_list");
            }

            responseModel.setFExchangeList(fExchangeList);
            AppCompatSpinner spinner = (AppCompatSpinner)PremiumSettingFragment.this.getRootView().findViewById(R.id.spinner_exchange);
            Context adapterContext = PremiumSettingFragment.this.requireContext();
            // Read back from the model rather than reusing the local, so the spinner's index
            // matches the list the selection listener looks up.
            exchangeList = PremiumSettingFragment.getViewModel(PremiumSettingFragment.this).getExchangeList();
            spinner.setAdapter(new ObjectListAdapter(adapterContext, exchangeList) {
              @Override
              public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call and convertView is not reused.
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_coin_select_exchange, parent, false);

                try {
                  // Any failure in filling the row is only printed, and the inflated row is
                  // returned without a name or image.
                  JSONObject item = this.getJsonObject(position);
                  TextView nameView = (TextView)convertView.findViewById(R.id.text_exchange_name);
                  nameView.setText(item.optString("exchange_name"));
                  String imageUrl = item.optString("img_url");
                  // An empty or null image URL clears the icon instead of loading it.
                  if (!TextUtils.isEmpty(imageUrl)) {
                    Picasso.with(this.getContext()).load(imageUrl).into((ImageView)convertView.findViewById(R.id.image_exchange));
                  } else {
                    ((ImageView)convertView.findViewById(R.id.image_exchange)).setImageDrawable(null);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }

                return convertView;
              }
            });
            spinner = (AppCompatSpinner)PremiumSettingFragment.this.getRootView().findViewById(R.id.spinner_f_exchange);
            adapterContext = PremiumSettingFragment.this.requireContext();
            fExchangeList = PremiumSettingFragment.getViewModel(PremiumSettingFragment.this).getFExchangeList();
            // Same row layout and binding as the exchange spinner, over the f-exchange list.
            spinner.setAdapter(new ObjectListAdapter(adapterContext, fExchangeList) {
              @Override
              public View getView(int position, View convertView, ViewGroup parent) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_coin_select_exchange, parent, false);

                try {
                  JSONObject item = this.getJsonObject(position);
                  TextView nameView = (TextView)convertView.findViewById(R.id.text_exchange_name);
                  nameView.setText(item.optString("exchange_name"));
                  String imageUrl = item.optString("img_url");
                  if (!TextUtils.isEmpty(imageUrl)) {
                    Picasso.with(this.getContext()).load(imageUrl).into((ImageView)convertView.findViewById(R.id.image_exchange));
                  } else {
                    ((ImageView)convertView.findViewById(R.id.image_exchange)).setImageDrawable(null);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }

                return convertView;
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

      }
    });
    return this.getRootView();
  }

  @Override
  public void onDestroyView() {
    // CompositeDisposable.clear disposes the subscription but leaves the container usable, so the
    // next onCreateView can add a new one.
    super.onDestroyView();
    this.disposables.clear();
    this.clearViewCache();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the keyboard forced open in onCreateView, using the root view's window token.
    Context context = this.requireContext();
    InputMethodManager manager = ContextCompat.getSystemService(context, InputMethodManager.class);
    if (manager != null) {
      manager.hideSoftInputFromWindow(this.getRootView().getWindowToken(), 0);
    }

  }

  /**
   * Returns null until setupViews has run; observeCoinList checks for that.
   */
  public static final ItemTouchHelper getItemTouchHelper(PremiumSettingFragment fragment) {
    return fragment.itemTouchHelper;
  }

  /**
   * Throws a NullPointerException instead of returning null, so every listener fails fast if the
   * model is missing.
   */
  public static final PremiumSettingViewModel getViewModel(PremiumSettingFragment fragment) {
    PremiumSettingViewModel model = fragment.viewModel;
    if (model == null) {
      throw null;
    } else {
      return model;
    }
  }

  /**
   * Gives callers outside the fragment a way to run the private applyFilter.
   */
  public static final void refreshFilter(PremiumSettingFragment fragment) {
    fragment.applyFilter();
  }
}
