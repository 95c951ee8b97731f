/*
 * Shows a dialog titled with the coin name that lists one row per object in the given JSON array,
 * with the exchange name, price and a rate colored by its sign. show() builds and displays the
 * dialog, then posts a task that finds the RecyclerView in the inflated layout and attaches an
 * adapter reading the array by position. Tapping a row dismisses the dialog and moves the
 * activity's navigation host to the coin detail screen, passing that row's JSON text under the key
 * "data".
 */
package com.ixrotix.coinnow.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotix.base.view.BaseViewHolder;
import com.ixrotix.coinnow.R;

import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MarketCapCoinListDialog extends AlertDialog {

	private final Activity activity;
	private final String coin;
	/**
	 * Each element is read with getJSONObject, so an element that is not an object throws inside
	 * onBindViewHolder and is only logged.
	 */
	private final JSONArray coinList;

	public MarketCapCoinListDialog(Activity activity, String coin, JSONArray list) {
		super(activity);
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(coin, "coin");
		Intrinsics.checkNotNullParameter(list, "list");
		this.activity = activity;
		this.coin = coin;
		this.coinList = list;
	}

	public final Activity getActivity() {
		return activity;
	}

	public final JSONArray getCoinList() {
		return coinList;
	}

	/**
	 * The title, view and close button are set before super.show() so the dialog is built with
	 * them; the close button has a null listener, so clicking it only dismisses the dialog.
	 */
	public void show() {
		final View innerView = getLayoutInflater().inflate(R.layout.dialog_market_cap_coin_list, null);

		setTitle(coin);
		setView(innerView);
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.text_close), (DialogInterface.OnClickListener) null);

		super.show();

		// The adapter is attached in a later message on the current thread's looper, after
		// super.show() has returned.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public final void run() {
				Intrinsics.checkNotNullExpressionValue(innerView, "innerView");
				RecyclerView list = (RecyclerView) innerView.findViewById(R.id.list);
				Intrinsics.checkNotNullExpressionValue(list, "innerView.list");
				list.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {


					public int getItemCount() {
						// An empty array gives an empty list.
						return coinList.length();
					}


					public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
						Intrinsics.checkNotNullParameter(parent, "parent");
						LayoutInflater inflater = LayoutInflater.from(parent.getContext());
						View view = inflater.inflate(R.layout.item_dialog_market_cap_coin_list, parent, false);
						Intrinsics.checkNotNullExpressionValue(view, "view");
						return new BaseViewHolder(view);
					}


					public void onBindViewHolder(BaseViewHolder holder, int position) {
						Intrinsics.checkNotNullParameter(holder, "holder");

						try {
							// A missing field shows as empty text.
							final JSONObject row = coinList.getJSONObject(position);
							TextView textExchange = (TextView) holder.itemView.findViewById(R.id.text_exchange);
							Intrinsics.checkNotNullExpressionValue(textExchange, "holder.itemView.text_exchange");
							textExchange.setText(row.optString("exchange_name"));

							// With last "100", currency "USD" and last_krw "130000" the text is
							// "100 USD\n(130000)"; an empty last_krw leaves just "100 USD".
							String price = row.optString("last") + " " + row.optString("currency");
							if (row.optString("last_krw").length() != 0) {
								price += "\n(" + row.optString("last_krw") + ")";
							}
							TextView textPrice = (TextView) holder.itemView.findViewById(R.id.text_price);
							Intrinsics.checkNotNullExpressionValue(textPrice, "holder.itemView.text_price");
							textPrice.setText(price);

							String rate = row.optString("rate");
							TextView textRate = (TextView) holder.itemView.findViewById(R.id.text_rate);
							Intrinsics.checkNotNullExpressionValue(textRate, "holder.itemView.text_rate");
							textRate.setText(rate + '%');

							Intrinsics.checkNotNullExpressionValue(rate, "rate");
							// The color is chosen from the raw text: "-1.2" gets the decrease
							// color, exactly "0.00" gets the steadiness color, and anything else,
							// including "0" or an empty rate (shown as "%"), gets the increase
							// color.
							if (kotlin.text.StringsKt.startsWith(rate, "-", false)) {
								TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_rate);
								Context context = getContext();
								Intrinsics.checkNotNullExpressionValue(context, "context");
								rateView.setTextColor(context.getResources().getColor(R.color.colorDecreaseText));
							} else if (Intrinsics.areEqual(rate + '%', "0.00%")) {
								TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_rate);
								Context context = getContext();
								Intrinsics.checkNotNullExpressionValue(context, "context");
								rateView.setTextColor(context.getResources().getColor(R.color.colorSteadinessText));
							} else {
								TextView rateView = (TextView) holder.itemView.findViewById(R.id.text_rate);
								Context context = getContext();
								Intrinsics.checkNotNullExpressionValue(context, "context");
								rateView.setTextColor(context.getResources().getColor(R.color.colorIncreaseText));
							}

							// The listener captures this row's object, so the detail screen
							// receives the data of the row that was tapped; the dialog is
							// dismissed before navigating.
							holder.itemView.setOnClickListener(new View.OnClickListener() {
								public final void onClick(View view) {
									dismiss();
									Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_coin_detail, BundleKt.bundleOf(
                                			TuplesKt.to("data", row.toString())
									));
								}
							});
						} catch (Exception e) {
							// A failure stops binding at that step, so views set later in this
							// method keep whatever they showed before.
							e.printStackTrace();
						}

					}
				});
			}
		});
	}
}
