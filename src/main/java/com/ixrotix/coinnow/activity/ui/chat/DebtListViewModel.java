/*
 * Keeps the loaded debt items and the paging state, and forwards network calls to ApiRequests with
 * the caller's callback. The caller drives paging: requestPage sends a request only when no page
 * is loading and the end has not been reached. Afterwards the callback has to call
 * setLoading(false), update setFinished and setDebtNo, and add the rows through insertItems or
 * addItems.
 */
package com.ixrotix.coinnow.activity.ui.chat;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import app.http.ResponseCallback;

import com.ixrotix.coinnow.api.ApiRequests;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DebtListViewModel extends ViewModel {
   /**
    * Once true, requestPage sends nothing until setFinished(false) is called.
    */
   private boolean finished;
   private boolean loading;
   /**
    * Paging cursor sent by requestPage; it stays null until setDebtNo is called.
    */
   private Object debtNo;
   private ArrayList<JSONObject> items = new ArrayList<>();

   // Every element is inserted at the same position.
   public final void insertItems(int position, JSONArray array) {
      int count = array.length();

      for(int i = 0; i < count; ++i) {
         // Each element goes to the same index, so the batch ends up reversed: inserting a, b, c
         // at 0 places c, b, a ahead of the existing items.
         this.items.add(position, array.optJSONObject(i));
      }

   }

   public final void addItems(JSONArray array) {
      int count = array.length();

      for(int i = 0; i < count; ++i) {
         // Appends in array order at the end of the list.
         this.items.add(array.optJSONObject(i));
      }

   }

   public final ArrayList<JSONObject> getItems() {
      // The live list is returned, so holders of it see later additions directly.
      return this.items;
   }

   public final synchronized void requestPage(Context context, ResponseCallback callback) {
      // The check and the flag are set together under the lock, so two quick calls cannot both
      // start a request. loading stays true until setLoading(false).
      if (!this.loading && !this.finished) {
         this.loading = true;
         Log.d("TAG", "pagingDebtNo : " + this.debtNo);
         ApiRequests.INSTANCE.requestDebtPage(callback, context, this.debtNo);
      }

   }

   public final synchronized void refreshDebts(Context context, ResponseCallback callback) {
      try {
         String debtNo;
         // With no items the cursor is "0"; otherwise it is the debt_no of the last item, so a
         // list ending with debt_no 42 refreshes from 42.
         if (this.items.size() == 0) {
            debtNo = "0";
         } else {
            debtNo = this.items.get(this.items.size() - 1).getString("debt_no");
         }

         ApiRequests.INSTANCE.refreshDebts(callback, context, debtNo);
      } catch (Throwable thrown) {
         // A missing debt_no makes getString throw, and that exception is rethrown unchecked.
         throw sneakyThrow(thrown);
      }
   }

   public final void sendMessage(Context context, String message, ResponseCallback callback) {
      ApiRequests.INSTANCE.sendMessage(callback, context, message);
   }

   public final void uploadImages(Context context, JSONArray images, ResponseCallback callback) {
      ApiRequests.INSTANCE.uploadImages(callback, context, images);
   }

   public final void requestUserInfo(Context context, ResponseCallback callback) {
      ApiRequests.INSTANCE.requestUserInfo(callback, context);
   }

   public final void setLoading(boolean loading) {
      this.loading = loading;
   }

   public final void setFinished(boolean finished) {
      this.finished = finished;
   }

   public final void setDebtNo(Object debtNo) {
      this.debtNo = debtNo;
   }

   // Rethrows checked exceptions such as JSONException without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
