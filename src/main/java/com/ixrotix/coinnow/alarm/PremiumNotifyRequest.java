/*
 * A mutable holder for the premium-alert form. Callers put the exchange lists, the coin data and
 * the chosen exchange and foreign exchange in through the setters and read them back through the
 * getters. fetchExchangeLists hands the lookup to ApiRequests. fetchPremium builds a JSON body
 * from its coin argument and the two exchange fields and posts it to the premium list URL. Neither
 * fetch stores its answer here, so a caller must put results in with the setters itself.
 */
package com.ixrotix.coinnow.alarm;

import android.content.Context;

import app.http.ApiClient;
import app.http.ResponseCallback;
import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.api.ApiRequests;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the exchange selection and fetched data. fetchPremium sends the exchange values set at
 * the moment of the call.
 */
public final class PremiumNotifyRequest {

	private JSONArray coinData;
	/**
	 * Sent by fetchPremium under the key "exchange"; fExchange is sent under "f_exchange".
	 */
	private String exchange;
	private String fExchange;
	private JSONArray foreignExchanges;
	private JSONArray koreanExchanges;

	public final String getFExchange() {
		return fExchange;
	}

	public final JSONArray getForeignExchanges() {
		return foreignExchanges;
	}

	public final String getExchange() {
		return exchange;
	}

	public final JSONArray getCoinData() {
		return coinData;
	}

	public final JSONArray getKoreanExchanges() {
		return koreanExchanges;
	}

	/**
	 * Only forwards to ApiRequests. The answer goes to callback, and nothing in this object
	 * changes.
	 */
	public final void fetchExchangeLists(Context context, ResponseCallback callback) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(callback, "callback");
		ApiRequests.INSTANCE.requestPremiumExchangeList(callback, context);
	}

	/**
	 * Fails through Kotlin's null checks before anything is sent when context, coin or callback is
	 * null. For example, with exchange "a" and fExchange never set, coin "BTC" sends
	 * {"coin":"BTC","exchange":"a"}.
	 */
	public final void fetchPremium(Context context, String coin, ResponseCallback callback) {
		try {
			Intrinsics.checkNotNullParameter(context, "context");
			Intrinsics.checkNotNullParameter(coin, "coin");
			Intrinsics.checkNotNullParameter(callback, "callback");
			JSONObject param = new JSONObject();
			param.put("coin", coin);
			// JSONObject.put with a null value removes the key, so an exchange that was never set
			// is left out of the request.
			param.put("exchange", exchange);
			param.put("f_exchange", fExchange);
			// The response is delivered only through the callback; this method returns nothing.
			new ApiClient(null).post(AppConfig.INSTANCE.getPremiumListUrl(), param, null, callback);
		} catch (JSONException e) {
			// rethrown unchecked, as the method declares no checked exceptions
			throw sneakyThrow(e);
		}
	}

	/**
	 * None of the setters checks its argument. For the two exchange fields, null means the key is
	 * left out of the next request body.
	 */
	public final void setFExchange(String fExchange) {
		this.fExchange = fExchange;
	}

	public final void setForeignExchanges(JSONArray foreignExchanges) {
		this.foreignExchanges = foreignExchanges;
	}

	public final void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public final void setCoinData(JSONArray coinData) {
		this.coinData = coinData;
	}

	public final void setKoreanExchanges(JSONArray koreanExchanges) {
		this.koreanExchanges = koreanExchanges;
	}

	/**
	 * The return type lets callers write "throw sneakyThrow(e)", so the compiler sees the branch
	 * end. The method itself never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
