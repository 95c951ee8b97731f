/*
 * Home-screen widget receiver that shows prices for the coins chosen in CoinListStore. When
 * WidgetState holds no price list, onUpdate requests one through ApiRequests with this object as
 * the callback. onResponse stores the list and a timestamp in WidgetState, then passes every
 * placed widget id to onUpdate, which picks the light or dark layout, binds the list to
 * WidgetService and wires the two buttons. The refresh button broadcasts actionUpdate back here to
 * fetch a new list, and the add button broadcasts actionApp to open IntroActivity. mContext is set
 * on each broadcast so that the later response can use it.
 */
package com.ixrotix.coinnow.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixrotix.base.util.DateFormatter;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.activity.IntroActivity;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.coinlist.CoinListStore;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import app.http.ApiClient;
import app.http.ResponseCallback;

import app.ui.LoadingDialog;

import org.jetbrains.annotations.NotNull;

import org.json.JSONObject;

public final class WidgetProvider
        extends AppWidgetProvider implements ResponseCallback{
    @NotNull
    private static final String TAG = WidgetProvider.class.getSimpleName();

    /**
     * Custom actions that the widget's buttons broadcast back to this receiver; onReceive matches
     * on them.
     */
    private final String actionUpdate = "com.ixrotix.coinnow.widget.ACTION_WIDGET_UPDATE";
    private final String actionApp = "com.ixrotix.coinnow.widget.ACTION_WIDGET_APP";

    /**
     * Set by onReceive and onUpdate. onResponse uses it for toasts and redraws, so it relies on
     * one of them having run first.
     */
    @NotNull
    public Context mContext;

    public WidgetProvider(){super();}
    /**
     * Wires R.id.add to broadcast actionApp to this receiver. The widget id serves as the request
     * code so each widget gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras
     * of an existing one.
     */
    private final void bindAddButton(Context context, RemoteViews views, int appWidgetId) {
        Intent appIntent = new Intent(context, WidgetProvider.class);
        appIntent.setAction(actionApp);
        appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent appPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.add, appPendingIntent);
    }
    /**
     * Same pattern for R.id.btn with actionUpdate. The different action keeps this PendingIntent
     * distinct from the add button's, even though both use the same request code.
     */
    private final void bindUpdateButton(Context context, RemoteViews views, int appWidgetId){
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(actionUpdate);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btn, updatePendingIntent);
    }
    /**
     * Redraws every placed instance of this widget by passing all its ids to onUpdate.
     */
    private final void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(manager, "manager");

        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        Intrinsics.checkNotNullExpressionValue(ids, "manager.getAppWidgetIds(…Name(context, javaClass))");
        this.onUpdate(context, manager, ids);
    }

    @Override
    public void onResponse(@NotNull ApiClient.Response responseData) {
        Intrinsics.checkNotNullParameter(responseData, "responseData");
        LoadingDialog.companion.dismiss();
        Toast toast;
        if(responseData.getJson() == null) {

            toast = Toast.makeText(mContext, "네트워크 연결이 원활하지 않습니다.", Toast.LENGTH_SHORT);
        }else{
            JSONObject json = responseData.getJson();
            assert json != null;

            if(responseData.isSuccess()) {
                if(Intrinsics.areEqual(responseData.getUrl(), AppConfig.INSTANCE.getPriceListUrl())) {

                    // optJSONArray yields null when list is absent, and onUpdate then requests
                    // again instead of drawing.
                    WidgetState.instance.setList(json.optJSONArray("list"));
                    WidgetState.instance.setUpdatedAt(DateFormatter.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
                    this.updateAllWidgets(mContext);
                }
                return;
            }else{
                toast = Toast.makeText(mContext, responseData.getMessage(), Toast.LENGTH_SHORT);
            }
        }
        toast.show();
    }
    @Override
    public void onEnabled(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Log.d(TAG,"[onEnabled]");
        PackageManager packageManager = context.getPackageManager();
        ComponentName receiver = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
        packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        // super routes framework widget broadcasts to onUpdate and onEnabled; the custom actions
        // below pass through it untouched.
        super.onReceive(context, intent);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.mContext = context;

        Log.d(TAG,"[ onReceive : " + intent.getAction() + " ]");
        String action = intent.getAction();
        if(Intrinsics.areEqual(action, this.actionUpdate)) {
            // Requests a fresh price list for the saved selection; the answer arrives in
            // onResponse, which redraws all widgets.
            ApiRequests.INSTANCE.requestSortedList(this,mContext, CoinListStore.companion.getSelectCoinList(mContext) ,"0","ASC");

        }else if(Intrinsics.areEqual(action, this.actionApp)) {
            try {
                Intent appIntent = new Intent(context,IntroActivity.class);
                // NEW_TASK is required to start an activity from a receiver's context, and
                // together with CLEAR_TASK it replaces any existing task of the app with
                // IntroActivity.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(appIntent);
                return;
            }catch (Exception ex) {
                return;
            }

        }
    }

    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        this.mContext = context;

        Log.d(TAG, "[onUpdate]");


        RemoteViews remoteViews;
        int count = appWidgetIds.length;

        for(int i = 0; i < count; i ++) {

            int appWidgetId = appWidgetIds[i];

            if(WidgetState.instance.getList() != null) {

                boolean nightMode = PreferenceStore.instance.getBoolean(context,"night_mode");
                if(nightMode) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_dark);
                }else if(!nightMode) {
                    remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
                }else {
                    throw new NoWhenBranchMatchedException();
                }

                // Rows are supplied by WidgetService through the collection adapter on
                // list_widget.
                remoteViews.setRemoteAdapter(R.id.list_widget, new Intent(context, WidgetService.class));
                this.bindUpdateButton(context, remoteViews, appWidgetId);
                this.bindAddButton(context, remoteViews, appWidgetId);
                if(!TextUtils.isEmpty(WidgetState.instance.getUpdatedAt())) {

                    // The date label keeps its layout default until a timestamp has been stored.
                    remoteViews.setTextViewText(R.id.date, "업데이트 : \n" + WidgetState.instance.getUpdatedAt());
                }

                // Tells each collection to reload, so the adapter picks up the list now held in
                // WidgetState.
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_layout);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_widget);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }else {
                // no price list yet: request it once, the response refreshes every widget
                ApiRequests.INSTANCE.requestSortedList(this,context, CoinListStore.companion.getSelectCoinList(context),"0","ASC");


                break;

            }
        }


    }


}
