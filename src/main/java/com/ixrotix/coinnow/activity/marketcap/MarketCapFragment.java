/*
 * Shows a market-cap screen as a list: one header row with market totals, then one row per coin.
 * onCreateView gets the view model, inflates the layout, installs the adapter and subscribes to
 * the view model's subject. onResume asks the view model to reload each time the fragment resumes.
 * Each value the subject emits refreshes the whole list. The adapter keeps no copy of the data: it
 * reads the subject's current value on every count and bind. Tapping a coin row requests that
 * coin's prices and opens a dialog with the returned list.
 */
package com.ixrotix.coinnow.activity.marketcap;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;
import app.http.ApiClient;
import app.http.ResponseCallback;

import com.ixrotix.base.view.BaseViewHolder;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter.ViewType;
import com.ixrotix.coinnow.alarm.MarketCapCoinListDialog;
import com.ixrotix.coinnow.base.BaseFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MarketCapFragment extends BaseFragment {
   private HashMap viewCache;
   /**
    * Set in onCreateView; every accessor below throws while it is still unset.
    */
   private MarketCapViewModel viewModel;
   // Subscriptions made for the current view; cleared when the view is destroyed.
   private final CompositeDisposable disposables = new CompositeDisposable();

   /**
    * Static accessor used by the adapter and listeners; it throws the uninitialized-property
    * exception if called before onCreateView has assigned the model.
    */
   public static final MarketCapViewModel getViewModel(MarketCapFragment fragment) {
      MarketCapViewModel model = fragment.viewModel;
      if(model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
      }

      return model;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the checked exception is rethrown unchanged while callers need
      // no throws clause; callers write "throw sneakyThrow(e)" so the compiler sees that the
      // branch ends.
      throw (T) thrown;
   }

   @Override
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // ViewModelProvider(this) scopes the model to this fragment, so a view recreated later gets
      // the same model and its last held value.
      this.viewModel = (new ViewModelProvider(this)).get(MarketCapViewModel.class);
      // attachToRoot is false because the fragment machinery adds the returned view to the
      // container itself.
      View view = inflater.inflate(R.layout.fragment_home_market_cap, container, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…et_cap, container, false)");
      this.setRootView(view);
      // The adapter is installed before subscribing, so a value the subject already holds,
      // replayed at once on subscribe, finds an adapter to notify.
      this.setupList();
      this.observeMarketCap();
      return this.getRootView();
   }

   @Override
   public void onResume() {
      super.onResume();
      MarketCapViewModel model = this.viewModel;
      if(model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
      }

      Context context = this.requireContext();
      Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
      // The response reaches the view model's onResponse, which emits it on the subject that
      // observeMarketCap listens to.
      model.loadData(context);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
      // clear disposes the subscriptions but leaves the composite usable, so a later onCreateView
      // can add a new one.
      disposables.clear();
   }

   public void observeMarketCap() {
      MarketCapViewModel model = this.viewModel;
      if(model == null) {
         Intrinsics.throwUninitializedPropertyAccessException("viewModel");
      }

      // The emitted wrapper itself is ignored; the adapter reads the subject's current value when
      // the list rebinds.
      disposables.add(model.getDataSubject().subscribe(new Consumer<Wrapper<JSONObject>>() {
         @Override
         public final void accept(Wrapper<JSONObject> wrapper) {
            RecyclerView.Adapter adapter = ((RecyclerView)MarketCapFragment.this.getRootView().findViewById(R.id.list)).getAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }

         }
      }));
   }

   public void setupList() {
      RecyclerView list = (RecyclerView)this.getRootView().findViewById(R.id.list);
      Intrinsics.checkNotNullExpressionValue(list, "mView.list");
      list.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
         @Override
         public int getItemCount() {
            try {
               // With no value yet, or a value lacking "list", the count is 0, so even the header
               // stays hidden until a response with a list.
               JSONObject data = AndroidExtensionsKt.unwrapValue(MarketCapFragment.getViewModel(MarketCapFragment.this).getDataSubject());
               if(data != null) {
                  // Checking has("list") first keeps a response without that key from throwing;
                  // the count falls back to 0.
                  JSONArray items = data.has("list") ? data.getJSONArray("list") : null;
                  if(items != null) {
                     // One extra row for the header
                     return items.length() + 1;
                  }
               }

               return 0;
            } catch (JSONException e) {
               // Reached when "list" exists but is not an array; the JSONException escapes
               // unchecked.
               throw MarketCapFragment.sneakyThrow(e);
            }
         }

         @Override
         public int getItemViewType(int position) {
            // Example: with 3 coins the count is 4, position 0 is the header and positions 1 to 3
            // are coin rows.
            return position == 0?ViewType.INSTANCE.getHeaderType():ViewType.INSTANCE.getItemType();
         }

         @Override
         public void onBindViewHolder(final BaseViewHolder holder, final int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            if(position == 0) {
               try {
                  TextView capView = (TextView)holder.itemView.findViewById(R.id.text_mkt_cap);
                  Intrinsics.checkNotNullExpressionValue(capView, "holder.itemView.text_mkt_cap");
                  // Each header field rereads the subject. A missing key throws, and the catch
                  // below then leaves that field and the ones after it unset. For example, a
                  // missing "amt" leaves the volume and both dominance texts as they were.
                  JSONObject data = AndroidExtensionsKt.unwrapValue(MarketCapFragment.getViewModel(MarketCapFragment.this).getDataSubject());
                  Intrinsics.checkNotNull(data);
                  capView.setText(data.getString("cap"));
                  TextView volView = (TextView)holder.itemView.findViewById(R.id.text_mkt_vol);
                  Intrinsics.checkNotNullExpressionValue(volView, "holder.itemView.text_mkt_vol");
                  data = AndroidExtensionsKt.unwrapValue(MarketCapFragment.getViewModel(MarketCapFragment.this).getDataSubject());
                  Intrinsics.checkNotNull(data);
                  volView.setText(data.getString("amt"));
                  TextView dominanceView = (TextView)holder.itemView.findViewById(R.id.text_btc_domi);
                  Intrinsics.checkNotNullExpressionValue(dominanceView, "holder.itemView.text_btc_domi");
                  data = AndroidExtensionsKt.unwrapValue(MarketCapFragment.getViewModel(MarketCapFragment.this).getDataSubject());
                  Intrinsics.checkNotNull(data);
                  dominanceView.setText(data.getString("btc_domi"));
                  dominanceView = (TextView)holder.itemView.findViewById(R.id.text_eth_domi);
                  Intrinsics.checkNotNullExpressionValue(dominanceView, "holder.itemView.text_eth_domi");
                  data = AndroidExtensionsKt.unwrapValue(MarketCapFragment.getViewModel(MarketCapFragment.this).getDataSubject());
                  Intrinsics.checkNotNull(data);
                  dominanceView.setText(data.getString("eth_domi"));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  // Item rows are offset by one for the header: position 1 reads list index 0.
                  JSONArray items = AndroidExtensionsKt.unwrapValue(MarketCapFragment.getViewModel(MarketCapFragment.this).getDataSubject()).getJSONArray("list");
                  final JSONObject item = items.getJSONObject(position - 1);
                  TextView rankView = (TextView)holder.itemView.findViewById(R.id.text_rank);
                  Intrinsics.checkNotNullExpressionValue(rankView, "holder.itemView.text_rank");
                  // The rank is the row position, so it follows the server's list order: index 0
                  // shows rank 1.
                  rankView.setText(String.valueOf(position));
                  TextView textView = (TextView)holder.itemView.findViewById(R.id.text_coin);
                  Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.text_coin");
                  textView.setText(item.getString("coin"));
                  textView = (TextView)holder.itemView.findViewById(R.id.text_market_cap);
                  Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.text_market_cap");
                  textView.setText(item.getString("cap"));
                  textView = (TextView)holder.itemView.findViewById(R.id.text_market_vol);
                  Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.text_market_vol");
                  textView.setText(item.getString("amt"));
                  final String rate = item.getString("rate");
                  textView = (TextView)holder.itemView.findViewById(R.id.text_rate);
                  Intrinsics.checkNotNullExpressionValue(textView, "holder.itemView.text_rate");
                  textView.setText(rate);
                  // optString gives an empty string when "icon" is absent. The image is then
                  // cleared, so a recycled holder does not keep the previous coin's icon.
                  String icon = item.optString("icon");
                  if(!TextUtils.isEmpty(icon)) {
                     RequestCreator request = Picasso.with(MarketCapFragment.this.getContext()).load(icon);
                     request.into((ImageView)holder.itemView.findViewById(R.id.img_icon));
                  } else {
                     ((ImageView)holder.itemView.findViewById(R.id.img_icon)).setImageDrawable(null);
                  }

                  Intrinsics.checkNotNullExpressionValue(rate, "rate");
                  TextView rateView;
                  Context context;
                  int color;
                  // Colour comes from the rate text. "-1.20%" contains a minus and gets the
                  // decrease colour. Only the exact text "0.00%" gets the steady colour. Anything
                  // else, such as "1.20%" or "0.0%", gets the increase colour.
                  if(StringsKt.contains(rate, "-", false)) {
                     rateView = (TextView)holder.itemView.findViewById(R.id.text_rate);
                     context = MarketCapFragment.this.requireContext();
                     Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                     color = context.getResources().getColor(R.color.colorDecreaseText);
                  } else if(Intrinsics.areEqual(rate, "0.00%")) {
                     rateView = (TextView)holder.itemView.findViewById(R.id.text_rate);
                     context = MarketCapFragment.this.requireContext();
                     Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                     color = context.getResources().getColor(R.color.colorSteadinessText);
                  } else {
                     rateView = (TextView)holder.itemView.findViewById(R.id.text_rate);
                     context = MarketCapFragment.this.requireContext();
                     Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                     color = context.getResources().getColor(R.color.colorIncreaseText);
                  }

                  rateView.setTextColor(color);
                  // A new listener is set on each bind, replacing the one a recycled holder
                  // carried; it captures the JSON item bound at this position.
                  holder.itemView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public final void onClick(View view) {
                        try {
                           MarketCapViewModel model = MarketCapFragment.getViewModel(MarketCapFragment.this);
                           Context requiredContext = MarketCapFragment.this.requireContext();
                           Intrinsics.checkNotNullExpressionValue(requiredContext, "requireContext()");
                           String coin = item.getString("coin");
                           Intrinsics.checkNotNullExpressionValue(coin, "jItem.getString(\"coin\")");
                           // The price response goes to this callback only; the list data in the
                           // subject stays untouched.
                           model.requestCoinPrices(requiredContext, coin, new ResponseCallback() {
                              @Override
                              public void onResponse(ApiClient.Response responseData) {
                                 try {
                                    Intrinsics.checkNotNullParameter(responseData, "responseData");
                                    JSONObject json = responseData.getJson();
                                    JSONArray coins;
                                    if(json != null) {
                                       coins = json.optJSONArray("list");
                                    } else {
                                       coins = null;
                                    }

                                    // The dialog opens only for a non-empty "list". A null body, a
                                    // body without "list" or an empty array does nothing.
                                    if(coins != null && coins.length() > 0) {
                                       AndroidExtensionsKt.createLogger(this).debug("test");
                                       // Nothing opens once the fragment has left its activity.
                                       FragmentActivity activity = MarketCapFragment.this.getActivity();
                                       if(activity == null) return;
                                       Intrinsics.checkNotNullExpressionValue(activity, "activity!!");
                                       // The coin name is read again from the captured item to
                                       // title the dialog.
                                       String coinName = item.getString("coin");
                                       Intrinsics.checkNotNullExpressionValue(coinName, "jItem.getString(\"coin\")");
                                       (new MarketCapCoinListDialog(activity, coinName, coins)).show();
                                    }
                                 } catch (JSONException e) {
                                    // A JSONException thrown while reading the captured item
                                    // leaves this callback as an unchecked exception.
                                    throw MarketCapFragment.sneakyThrow(e);
                                 }

                              }
                           });
                        } catch (JSONException e) {
                           // Reached if the captured item no longer yields "coin"; the exception
                           // leaves the click handler unchecked.
                           throw MarketCapFragment.sneakyThrow(e);
                        }
                     }
                  });
               } catch (Exception e) {
                  // Any failure while binding is logged and the row keeps whatever it had set so
                  // far, including a listener from an earlier bind.
                  e.printStackTrace();
               }
            }

         }

         @Override
         public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // Uses the type from getItemViewType: the header layout for position 0 and the
            // coin-row layout for every other position.
            if(viewType == ViewType.INSTANCE.getHeaderType()) {
               View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marketcap_header, parent, false);
               Intrinsics.checkNotNullExpressionValue(headerView, "view");
               return new BaseViewHolder(headerView);
            } else {
               View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marketcap, parent, false);
               Intrinsics.checkNotNullExpressionValue(itemView, "view");
               return new BaseViewHolder(itemView);
            }
         }
      });
   }
}
