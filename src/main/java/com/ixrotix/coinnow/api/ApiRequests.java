/*
 * Builds the JSON bodies for the app's server calls and posts each one. Every public request
 * method creates a fresh JSONObject, fills it with the keys its endpoint expects, takes the URL
 * from AppConfig and calls request. request in turn calls requestWithTag, which adds headers from
 * buildHeaders and posts through a new ApiClient, handing over the caller's ResponseCallback
 * unchanged. The class holds no fields, so calls share nothing beyond what DeviceInfo, AppInfo and
 * AppConfig return. Each method wraps its puts in a try block that prints the stack trace, so a
 * failed put never stops the request from being sent.
 */
package com.ixrotix.coinnow.api;

import android.content.Context;

import app.http.ApiClient;
import app.http.ResponseCallback;
import app.util.AppInfo;
import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiRequests {
   /**
    * The only instance, because the constructor is private. With no fields, two calls never see
    * each other's params or headers.
    */
   public static final ApiRequests INSTANCE = new ApiRequests();

   private ApiRequests() {
   }

   public final void registerPushToken(ResponseCallback callback, Context context, String pushToken, String reviewYn) {
      JSONObject params = new JSONObject();

      try {
         // "A" is also sent as the coinnow-os header by buildHeaders and as the os key by
         // requestAppInfo.
         params.put("os", "A");
         // the device UUID without dashes serves as the user id
         String uuid = DeviceInfo.getDeviceUuid(context);
         // Removing dashes turns "ab12-cd34" into "ab12cd34". If getDeviceUuid returns null,
         // replace throws, the catch below swallows it, and the request is still sent without
         // user_id or any later key.
         params.put("user_id", uuid.replace("-", ""));
         params.put("push_token", pushToken);
         // The body gets the numeric version code, while buildHeaders sends the version name, so
         // this call carries both.
         params.put("ver", AppInfo.INSTANCE.getVersionCode(context));
         params.put("model", DeviceInfo.getDeviceModel(context));
         // reviewYn goes in exactly as the caller gives it; unlike setChatPushEnabled, there is no
         // conversion from a boolean here.
         params.put("review_yn", reviewYn);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Runs after the catch, so the post still goes out when a put failed, carrying whatever keys
      // were added before the failure.
      request(AppConfig.INSTANCE.getLoginUrl(), params, callback, context);
   }

   public final void requestUserInfo(ResponseCallback callback, Context context) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         // user_id is the only key here, so when the uuid step throws, the body goes out as an
         // empty object {}.
         params.put("user_id", uuid.replace("-", ""));
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getUserInfoUrl(), params, callback, context);
   }

   public final void sendMessage(ResponseCallback callback, Context context, String message) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // Added after user_id, so when the uuid step throws, message is never put and the server
         // receives {}.
         params.put("message", message);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getRegistChatUrl(), params, callback, context);
   }

   public final void uploadImages(ResponseCallback callback, Context context, JSONArray list) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // The caller's JSONArray is put as a nested array value, not as a string.
         params.put("image_list", list);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getRegistChatImageUrl(), params, callback, context);
   }

   public final void requestDebtPage(ResponseCallback callback, Context context, Object page) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // page is typed Object, so whatever JSON type the caller passes (a number or a string) is
         // the type the server receives.
         params.put("paging_debt_no", page);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Paged loading. refreshDebts posts to a separate refresh URL and sends refresh_debt_no in
      // place of paging_debt_no.
      request(AppConfig.INSTANCE.getChatListUrl(), params, callback, context);
   }

   public final void refreshDebts(ResponseCallback callback, Context context, String lastDebtNo) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         params.put("refresh_debt_no", lastDebtNo);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getChatRefreshUrl(), params, callback, context);
   }

   public final void setChatPushEnabled(ResponseCallback callback, Context context, boolean isEnabled) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // The boolean becomes a "Y"/"N" string; for example, true is sent as "Y".
         params.put("chat_push_yn", isEnabled ? "Y" : "N");
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getChatPushYnUrl(), params, callback, context);
   }

   public final void blockUser(ResponseCallback callback, Context context, String blkUserNo) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // blockUser and unblockUser build identical bodies. Only the URL differs, so the choice
         // of method alone decides between adding and removing the block.
         params.put("blk_user_no", blkUserNo);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getRegistBlockUserUrl(), params, callback, context);
   }

   public final void unblockUser(ResponseCallback callback, Context context, String blkUserNo) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // Same body as blockUser; the delete-block URL below is what makes this a removal.
         params.put("blk_user_no", blkUserNo);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getDeleteBlockUserUrl(), params, callback, context);
   }

   public final void updateUserName(ResponseCallback callback, Context context, String userName) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // userName is sent as given; nothing here trims or checks it.
         params.put("user_name", userName);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getUpdateUserNameUrl(), params, callback, context);
   }

   public final void requestAppInfo(ResponseCallback callback, Context context) {
      JSONObject params = new JSONObject();

      try {
         // No user_id is needed, so this call does not depend on the device uuid lookup.
         params.put("os", "A");
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getVersionInfoUrl(), params, callback, context);
   }

   public final void requestMarketCap(ResponseCallback callback, Context context) {
      JSONObject params = new JSONObject();
      // Posts an empty object {}. The server gets only the headers from buildHeaders.
      request(AppConfig.INSTANCE.getMarketCapUrl(), params, callback, context);
   }

   public final void requestMarketList(ResponseCallback callback, Context context, String exchange) {
      JSONObject params = new JSONObject();

      try {
         params.put("exchange", exchange);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getMarketListUrl(), params, callback, context);
   }

   public final void requestCoinPrices(ResponseCallback callback, Context context, String exchange, String currency, String keyword, String order) {
      JSONObject params = new JSONObject();

      try {
         params.put("exchange", exchange);
         params.put("currency", currency);
         // The search keyword goes under "coin". requestCoinLikeList posts to the same URL but
         // sends its keyword under "coin_like" and adds sort.
         params.put("coin", keyword);
         params.put("order", order);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getPriceListUrl(), params, callback, context);
   }

   public final void requestCoinPrice(ResponseCallback callback, Context context, String exchange, String coin, String currency) {
      JSONObject params = new JSONObject();

      try {
         params.put("exchange", exchange);
         // Same price-list URL as requestCoinPrices, but for one coin and with no order key.
         params.put("coin", coin);
         params.put("currency", currency);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getPriceListUrl(), params, callback, context);
   }

   public final void syncCoinList(ResponseCallback callback, Context context) {
      JSONObject params = new JSONObject();

      try {
         // If getSelectCoinList throws, the list key is left out and an empty body is sent.
         params.put("list", CoinListStore.companion.getSelectCoinList(context));
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getCoinListUrl(), params, callback, context);
   }

   public final void updateNotificationStop(ResponseCallback callback, Context context, String notiNo, String stopYn, int position) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         params.put("noti_no", notiNo);
         // stopYn is passed through as a string; the caller supplies the Y/N value.
         params.put("stop_yn", stopYn);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // position is not part of the body. It reaches ApiClient only as the request tag, boxed
      // with Integer.valueOf.
      requestWithTag(AppConfig.INSTANCE.getUpdateAlarmStopYnUrl(), params, callback, context, Integer.valueOf(position));
   }

   public final void registerPriceAlert(ResponseCallback callback, Context context, String exchange, String coin, String currency, String price, int notiDiv, Integer interval) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         params.put("coin", coin);
         params.put("currency", currency);
         params.put("exchange", exchange);
         params.put("price", price);
         // notiDiv goes in through put(String, int), so it is a JSON number.
         params.put("noti_div", notiDiv);
         // interval may be null. With org.json, put(name, null) removes the key, so a null
         // interval leaves the key out instead of sending JSON null.
         params.put("interval", interval);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getRegistAlarmUrl(), params, callback, context);
   }

   public final void updatePriceAlert(ResponseCallback callback, Context context, String notiNo, String exchange, String coin, String currency, String price, int notiDiv, Integer interval) {
      JSONObject params = new JSONObject();

      try {
         // No user_id here. The alert is identified only by notiNo, which is also the first put,
         // so a failure afterwards still leaves noti_no in the body.
         params.put("noti_no", notiNo);
         params.put("coin", coin);
         params.put("currency", currency);
         params.put("exchange", exchange);
         params.put("price", price);
         params.put("noti_div", notiDiv);
         params.put("interval", interval);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getUpdateAlarmUrl(), params, callback, context);
   }

   public final void requestAlarmList(ResponseCallback callback, Context context, String exchange, String coin, String currency) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         params.put("exchange", exchange);
         params.put("coin", coin);
         params.put("currency", currency);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getAlarmListUrl(), params, callback, context);
   }

   public final void requestExchangeList(ResponseCallback callback, Context context) {
      JSONObject params = new JSONObject();
      request(AppConfig.INSTANCE.getExchangeListUrl(), params, callback, context);
   }

   public final void deleteNotice(ResponseCallback callback, Context context, String notiNo) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         params.put("noti_no", notiNo);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getRemoveAlarmUrl(), params, callback, context);
   }

   public final void deleteNotices(ResponseCallback callback, Context context, JSONArray notiNoArr) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // A nested array of alarm numbers. deleteNotice sends a single noti_no to a different
         // URL.
         params.put("noti_no_list", notiNoArr);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getRemoveAlarmMultiUrl(), params, callback, context);
   }

   public final void requestCoinLikeList(ResponseCallback callback, Context context, String exchange, String currency, String keyword, String order, String sort) {
      JSONObject params = new JSONObject();

      try {
         params.put("exchange", exchange);
         params.put("currency", currency);
         params.put("coin_like", keyword);
         params.put("order", order);
         params.put("sort", sort);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getPriceListUrl(), params, callback, context);
   }

   public final void requestCoinAlarms(ResponseCallback callback, Context context, String coin) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         params.put("coin", coin);
         // is_like is the JSON boolean true, not a "Y" string. It shares the alarm-list URL with
         // requestAlarmList, which sends exchange and currency instead.
         params.put("is_like", true);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getAlarmListUrl(), params, callback, context);
   }

   public final void searchCoinList(ResponseCallback callback, Context context, String exchange, String keyword, String currency) {
      JSONObject params = new JSONObject();

      try {
         params.put("exchange", exchange);
         params.put("coin", keyword);
         params.put("currency", currency);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Same coin-list URL as syncCoinList, but this body carries exchange, coin and currency
      // instead of a list.
      request(AppConfig.INSTANCE.getCoinListUrl(), params, callback, context);
   }

   public final void requestSiseList(ResponseCallback callback, Context context, String exchange, String currency) {
      JSONObject params = new JSONObject();

      try {
         params.put("exchange", exchange);
         params.put("currency", currency);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Sends only exchange and currency to the sise-list URL; no user_id is involved.
      request(AppConfig.INSTANCE.getSiseListUrl(), params, callback, context);
   }

   /**
    * Sends a list the caller supplies, with order and sort, to the same price-list URL that the
    * coin price and search calls use.
    */
   public final void requestSortedList(ResponseCallback callback, Context context, JSONArray list, String order, String sort) {
      JSONObject params = new JSONObject();

      try {
         params.put("list", list);
         params.put("order", order);
         params.put("sort", sort);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getPriceListUrl(), params, callback, context);
   }

   public final void submitData(ResponseCallback callback, Context context, String exchange, String coin, String currency, String type, String data) {
      // Delegates with a null tag, so it behaves the same as submitDataWithTag called without a
      // tag.
      submitDataWithTag(callback, context, exchange, coin, currency, type, data, null);
   }

   public final void submitDataWithTag(ResponseCallback callback, Context context, String exchange, String coin, String currency, String type, String data, Object tag) {
      JSONObject params = new JSONObject();

      try {
         params.put("exchange", exchange);
         params.put("currency", currency);
         params.put("coin", coin);
         params.put("type", type);
         // data is sent as a plain string; nothing here parses or checks it.
         params.put("data", data);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Unlike most methods, this one goes straight to requestWithTag so the caller's tag reaches
      // the ApiClient constructor.
      requestWithTag(AppConfig.INSTANCE.getParseApiUrl(), params, callback, context, tag);
   }

   public final void requestPremiumExchangeList(ResponseCallback callback, Context context) {
      JSONObject params = new JSONObject();
      request(AppConfig.INSTANCE.getPremiumExchangeListUrl(), params, callback, context);
   }

   public final void requestPurchaseVerify(ResponseCallback callback, Context context, String purchaseToken) {
      JSONObject params = new JSONObject();

      try {
         String uuid = DeviceInfo.getDeviceUuid(context);
         params.put("user_id", uuid.replace("-", ""));
         // purchaseToken is sent as given, alongside the device-derived user_id, to the
         // voided-purchase check URL.
         params.put("purchase_token", purchaseToken);
      } catch (Exception e) {
         e.printStackTrace();
      }

      request(AppConfig.INSTANCE.getVoidedPurchaseCheckUrl(), params, callback, context);
   }

   public final HashMap<String, String> buildHeaders(Context context) {
      HashMap<String, String> headers = new HashMap<String, String>();
      // Matches the JSONObject body that requestWithTag posts.
      headers.put("Content-Type", "application/json");
      headers.put("coinnow-app-ver", AppInfo.INSTANCE.getVersionName(context));
      headers.put("coinnow-os", "A");
      // The default locale is read on every call, so a locale change applies from the next
      // request. getLanguage returns only the language code, so for example English (US) gives
      // "en", with the region dropped.
      Locale locale = Locale.getDefault();
      String language = locale.getLanguage();
      headers.put("coinnow-lang", language);
      // A separate device identifier from the uuid-based user_id that the request bodies carry.
      String deviceId = DeviceInfo.getWidevineId(context);
      headers.put("coinnow-device-id", deviceId);
      // A new map is built on each call, so ApiClient never receives a map shared with another
      // request.
      return headers;
   }

   public final void request(String url, JSONObject params, ResponseCallback callback, Context context) {
      // Passes a null tag. Every method that calls request ends up in requestWithTag.
      requestWithTag(url, params, callback, context, null);
   }

   public final void requestWithTag(String url, JSONObject params, ResponseCallback callback, Context context, Object tag) {
      // A new ApiClient is created for each request with the given tag. Headers are rebuilt each
      // time, while params and callback are handed over unchanged.
      new ApiClient(tag).post(url, params, buildHeaders(context), callback);
   }
}
