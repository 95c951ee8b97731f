/*
 * Shows a list of exchanges to choose from. onCreateView gets the view model, inflates the layout,
 * wires the back button and the list adapter, subscribes to the exchange stream and then starts
 * the load. The adapter reads the current JSONArray straight from the view model's subject on
 * every count and bind, so the subscription only has to tell the list to redraw. Tapping a row
 * navigates to the detail destination and passes that exchange's JSON as a string argument.
 * onDestroyView disposes the subscription so it no longer reaches into the view.
 */
package com.ixrotix.coinnow.activity.ui.assetadd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import app.result.AndroidExtensionsKt;
import app.result.Wrapper;

import com.ixrotix.base.util.DensityUtil;
import com.ixrotix.base.view.BaseRecyclerAdapter;
import com.ixrotix.base.view.BaseViewHolder;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.base.BaseFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AssetAddFragment extends BaseFragment {

   private HashMap viewCache;
   private AssetAddViewModel viewModel;
   /**
    * Holds the exchange subscription; it is cleared in onDestroyView so the callback, which looks
    * up the root view, stops once that view is gone.
    */
   private final CompositeDisposable disposables = new CompositeDisposable();

   // Accessor used by the anonymous adapter and listeners.
   public static final AssetAddViewModel getViewModel(AssetAddFragment fragment) {
      // Returns null until onCreateView has assigned the view model.
      return fragment.viewModel;
   }

   @Override
   public void clearViewCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   public void observeExchanges() {
      // The emitted value itself is ignored because the adapter re-reads the subject. As a
      // BehaviorSubject, it replays an already loaded list at once on subscribe.
      this.disposables.add(this.viewModel.getExchanges().subscribe(new Consumer<Wrapper<JSONArray>>() {
         @Override
         public final void accept(Wrapper<JSONArray> value) {
            // The list is looked up on each emission, and a list with no adapter yet is skipped.
            RecyclerView list = (RecyclerView)AssetAddFragment.this.getRootView().findViewById(R.id.list);
            RecyclerView.Adapter adapter = list.getAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }

         }
      }));
   }

   public void setupViews() {
      ((AppCompatImageButton)this.getRootView().findViewById(R.id.button_back)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            // getActivity returns null once the fragment is detached, so the back press is
            // forwarded only while attached.
            FragmentActivity activity = AssetAddFragment.this.getActivity();
            if (activity != null) {
               activity.onBackPressed();
            }

         }
      });
      ((RecyclerView)this.getRootView().findViewById(R.id.list)).addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));
      RecyclerView list = (RecyclerView)this.getRootView().findViewById(R.id.list);
      // Each row inflates item_coin_select_exchange, and a vertical divider is drawn between rows.
      list.setAdapter(new BaseRecyclerAdapter(R.layout.item_coin_select_exchange) {
         @Override
         public int getItemCount() {
            // The count comes from the latest value held by the subject; a null result gives zero
            // rows.
            JSONArray array = (JSONArray)AndroidExtensionsKt.unwrapValue(AssetAddFragment.getViewModel(AssetAddFragment.this).getExchanges());
            return array != null ? array.length() : 0;
         }

         @Override
         public void onBindViewHolder(BaseViewHolder holder, int position) {
            try {
               // Bind re-reads the same array, so a position is valid as long as the subject has
               // not changed since the count was taken.
               JSONObject exchange = ((JSONArray)AndroidExtensionsKt.unwrapValue(AssetAddFragment.getViewModel(AssetAddFragment.this).getExchanges())).getJSONObject(position);
               View itemView = holder.itemView;
               // The background, height and padding are forced on every bind, so each row is 50dp
               // tall with 16dp horizontal and 8dp vertical padding whatever the layout file says.
               itemView.setBackground(null);
               ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
               params.height = (int)DensityUtil.dpToPx(50.0F, AssetAddFragment.this.requireContext());
               holder.itemView.setPadding((int)DensityUtil.dpToPx(16.0F, AssetAddFragment.this.requireContext()), (int)DensityUtil.dpToPx(8.0F, AssetAddFragment.this.requireContext()), (int)DensityUtil.dpToPx(16.0F, AssetAddFragment.this.requireContext()), (int)DensityUtil.dpToPx(8.0F, AssetAddFragment.this.requireContext()));
               TextView nameView = (TextView)holder.itemView.findViewById(R.id.text_exchange_name);
               // getString throws when exchange_name is missing, and the catch below prints that
               // error instead of crashing the list.
               nameView.setText(exchange.getString("exchange_name"));
               String imgUrl = exchange.optString("img_url");
               // Rows are recycled, so the image is cleared when there is no URL; otherwise the
               // previous exchange's logo would stay on screen.
               if (!TextUtils.isEmpty(imgUrl)) {
                  RequestCreator request = Picasso.with(AssetAddFragment.this.getContext()).load(imgUrl);
                  request.into((ImageView)holder.itemView.findViewById(R.id.image_exchange));
               } else {
                  ((ImageView)holder.itemView.findViewById(R.id.image_exchange)).setImageDrawable(null);
               }

               // The listener captures this row's exchange and replaces any listener left from an
               // earlier bind of the recycled view.
               holder.itemView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View clicked) {
                     FragmentActivity activity = AssetAddFragment.this.getActivity();
                     if (activity != null) {
                        NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                        if (controller != null) {
                           // The exchange travels as its JSON string under the key data, and the
                           // destination has to parse it back.
                           controller.navigate(R.id.navigation_asset_add_detail, BundleKt.bundleOf(new Pair[]{TuplesKt.to("data", exchange.toString())}));
                        }
                     }

                  }
               });
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The provider is scoped to this fragment, so the same view model and its cached list
      // survive configuration changes.
      this.viewModel = (new ViewModelProvider(this)).get(AssetAddViewModel.class);
      View root = inflater.inflate(R.layout.fragment_asset_add, container, false);
      this.setRootView(root);
      // Order matters: the adapter exists before any emission can call notifyDataSetChanged, and
      // the subscription is in place before loading starts.
      this.setupViews();
      this.observeExchanges();
      this.viewModel.loadExchanges(this.requireContext());
      return this.getRootView();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // clear disposes the current subscriptions but keeps the container usable, so a later
      // onCreateView can add a new one.
      this.disposables.clear();
      this.clearViewCache();
   }
}
