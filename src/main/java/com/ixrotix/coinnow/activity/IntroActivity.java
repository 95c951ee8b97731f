/*
 * Runs start-up before the main screen. onCreate starts loading an interstitial and requests app
 * info. onResponse routes each reply by its URL: the version reply may show an update dialog or go
 * on to fetch the push token, and a login reply counts the login and goes on to the
 * overlay-permission prompt. Billing connects after the prompt, and BillingSetupListener then
 * either starts polling for the ad or opens the main screen. The static helpers let anonymous and
 * billing classes reach private members. The three fields are state shared by the ad callbacks,
 * the polling loop and the permission flow.
 */
package com.ixrotix.coinnow.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.base.view.DialogHelper;
import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.base.ThemedActivity;

import app.result.AndroidExtensionsKt;
import app.http.ApiClient;
import app.http.ResponseCallback;
import app.util.AppInfo;
import app.util.Logger;

import org.json.JSONObject;

public final class IntroActivity extends ThemedActivity {
  /**
   * Set by the load callback in onCreate and null until an ad arrives; checkLoadAd polls it.
   */
  private InterstitialAd interstitialAd;

  /**
   * Set when the load callback reports a failure, so the next checkLoadAd opens the main screen
   * without waiting.
   */
  private boolean adLoadFailed;

  /**
   * True from the positive answer in the overlay prompt until onActivityResult. While it is set,
   * goToMainActivity starts no screen and checkLoadAd shows no ad.
   */
  private boolean overlayPermissionRequested;

  /**
   * Each static helper below only forwards to a private member, so the anonymous classes,
   * BillingSetupListener and VoidCheckCallback can drive this activity.
   */
  public static final void retryCheckLoadAd(IntroActivity activity, int count) {
    activity.checkLoadAd(count);
  }

  public static final void retryConnectBilling(IntroActivity $this) {
    $this.connectBilling();
  }

  public static final void callFetchPushToken(IntroActivity activity) {
    activity.fetchPushToken();
  }

  public static final void setAdLoadFailed(IntroActivity activity, boolean value) {
    activity.adLoadFailed = value;
  }

  public static final void setInterstitialAd(IntroActivity activity, InterstitialAd value) {
    activity.interstitialAd = value;
  }

  public static final void restartLoadAd(IntroActivity activity) {
    activity.startLoadAd();
  }

  public static final void goToMainFromBilling(IntroActivity $this) {
    $this.goToMainActivity();
  }

  // Waits for the interstitial, checking every 200 ms up to 50 times.
  private final void checkLoadAd(final int count) {
    Logger logger = AndroidExtensionsKt.createLogger(this);
    logger.info("checkLoadAd - " + count);
    // A reported load failure takes priority, so the main screen opens at the next check.
    if (this.adLoadFailed) {
      goToMainActivity();
      return;
    } 
    // The main screen is started and this activity finished before the ad is shown, so the ad
    // appears over the new screen. With the overlay flow pending, neither the screen nor the ad is
    // shown.
    if (this.interstitialAd != null) {
      goToMainActivity();
      if (!isOverlayPermissionPending()) {
        InterstitialAd ad = this.interstitialAd;
        if (ad != null)
          ad.show(this); 
      } 
    } else {
      // At 200 ms a step, count 50 is reached about 10 seconds (50 × 200 ms) after startLoadAd,
      // and the main screen then opens without an ad.
      if (count >= 50) {
        goToMainActivity();
        return;
      } 
      // A Handler created here uses this thread's Looper, so each retry runs on the same thread as
      // the first check.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
              IntroActivity.retryCheckLoadAd(IntroActivity.this, count + 1);
            }
          }, 200L);
    } 
  }

  private final void connectBilling() {
    BillingSetupListener billingSetupListener = new BillingSetupListener(this);
    // The result arrives asynchronously in BillingSetupListener, which picks between the ad check
    // and the main screen.
    getCoinnowApplication().getBillingClient().startConnection(billingSetupListener);
  }

  private final void fetchPushToken() {
    FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
    firebaseMessaging.setAutoInitEnabled(true);
    FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
    Task<InstanceIdResult> task = firebaseInstanceId.getInstanceId();
    task.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
          @Override
          public final void onComplete(Task<InstanceIdResult> task) {
            if (task.isSuccessful()) {
              InstanceIdResult result = task.getResult();
              String pushToken = result.getToken();
              Log.d("TAG", "pushToken:" + pushToken);
              // A stored true for "reg_review" gives "Y"; a missing value or false gives "N".
              String reviewFlag = PreferenceStore.instance.getBooleanOrDefault(IntroActivity.this, "reg_review", false) ? "Y" : "N";
              // This activity is passed as the response callback, so the server's reply comes back
              // through onResponse.
              ApiRequests.INSTANCE.registerPushToken(IntroActivity.this, IntroActivity.this, pushToken, reviewFlag);
              return;
            } 
            Exception exception = task.getException();
            // A failed token fetch ends start-up. The toast shows the exception message (or null),
            // and the activity finishes without reaching the main screen.
            Toast.makeText(IntroActivity.this, "초기화를 실패하였습니다. 다시 시도해주세요. - " + (
                (exception != null) ? exception.getMessage() : null), Toast.LENGTH_LONG)
              .show();
            IntroActivity.this.finish();
          }
        });
  }

  private final void startLoadAd() {
    checkLoadAd(0);
  }

  private final void goToMainActivity() {
    // While the "debate" subscription preference is true, the server call is sent first. The topic
    // unsubscribe and the preference reset happen only on a successful reply, which may arrive
    // after finish().
    if (PreferenceStore.instance.getBoolean(this, "subscribe_topic_debate")) {
      ApiRequests.INSTANCE.setChatPushEnabled(new ResponseCallback() {
            @Override
            public void onResponse(ApiClient.Response responseData) {
              if (responseData.isSuccess()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("debate");
                PreferenceStore.instance.putBoolean(IntroActivity.this, "subscribe_topic_debate", false);
              } 
            }
          }, this, true);
    } 
    // The "option" and "data" extras this activity received are passed on unchanged. finish()
    // below runs in every case, so with the overlay flow pending the activity closes with no
    // successor.
    if (!isOverlayPermissionPending()) {
      Intent intent = new Intent(this, NewMainActivity.class);
      intent.putExtra("option", getIntent().getStringExtra("option"));
      intent.putExtra("data", getIntent().getStringExtra("data"));
      startActivity(intent);
    } 
    finish();
  }

  // True while the overlay-permission settings screen opened from the prompt has not answered yet.
  private final boolean isOverlayPermissionPending() {
    return this.overlayPermissionRequested;
  }

  public final void requestOverlayPermission() {
    // Below Android 10, or when the permission is already granted, the prompt is skipped and
    // billing connects at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this)) {
      DialogHelper.showConfirmDialog(this, "시세 알림팝업을 실행하기 위해서는 [다른 앱 위에 표시] 권한이 필요합니다. 설정하시겠습니까?", "설정", "나중에", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
              // Any answer other than the positive button connects billing without the permission.
              if (which != DialogInterface.BUTTON_POSITIVE) {
                IntroActivity.retryConnectBilling(IntroActivity.this);
              } else {
                IntroActivity.this.overlayPermissionRequested = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + IntroActivity.this.getPackageName()));
                // Request code 9999 ties the settings result to onActivityResult, which clears the
                // flag and asks again.
                IntroActivity.this.startActivityForResult(intent, 9999);
              } 
              dialog.dismiss();
            }
          });
    } else {
      connectBilling();
    } 
  }

  @Override
  public void onResponse(ApiClient.Response responseData) {
    super.onResponse(responseData);
    if (isFinishing())
      return; 
    // A reply without JSON is treated as a network failure. The OK button finishes the activity
    // and ends start-up.
    if (responseData.getJson() == null) {
      (new DialogHelper(this)).buildOkDialog("네트워크 연결이 원활하지 않습니다.", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
              IntroActivity.this.finish();
            }
          });
      return;
    } 
    JSONObject json = responseData.getJson();
    // A reply the server marks unsuccessful only shows its message, and the start-up sequence
    // stops here.
    if (!responseData.isSuccess()) {
      DialogHelper.showMessage(this, responseData.getMessage());
      return;
    } 
    String cancelButtonText;
    DialogInterface.OnClickListener onOkListener;
    String url = responseData.getUrl();
    if (TextUtils.equals(url, AppConfig.INSTANCE.getVersionInfoUrl())) {
      int installedVersion = AppInfo.INSTANCE.getVersionCode(this);
      String serverVersion = json.optString("ver");
      // An update is offered only when "ver" is a non-empty digit string above the installed
      // version code. Installed 12 with "13" shows the dialog, while "12", "" or "1.3" goes on to
      // fetchPushToken. A digit string beyond int range makes Integer.valueOf throw
      // NumberFormatException.
      if (TextUtils.isEmpty(serverVersion) || !TextUtils.isDigitsOnly(serverVersion) || installedVersion >= Integer.valueOf(serverVersion).intValue()) {
        fetchPushToken();
      } else {
        String forceYn = json.optString("force_yn");
        final String marketUrl = json.optString("mkt_url");
        String updateMsg = json.optString("cont");
        boolean isForceUpdate = TextUtils.equals("Y", forceYn);
        DialogHelper dialogHelper = new DialogHelper(this);
        // With force_yn "Y", every button ends the activity, and the positive one opens the market
        // URL first. Otherwise only the positive button leaves, and the other continues start-up
        // with fetchPushToken.
        if (isForceUpdate) {
          cancelButtonText = "앱 종료";
          onOkListener = new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                try {
                  if (which == DialogInterface.BUTTON_POSITIVE)
                    try {
                      Uri marketUri = Uri.parse(marketUrl);
                      Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                      IntroActivity.this.startActivity(marketIntent);
                    } catch (Exception e) {
                      // A failure to open the market URL is only printed; the finally still closes
                      // the activity.
                      e.printStackTrace();
                    }   
                } finally {
                  IntroActivity.this.finish();
                } 
              }
            };
        } else {
          cancelButtonText = "나중에";
          onOkListener = new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  try {
                    Uri marketUri = Uri.parse(marketUrl);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    IntroActivity.this.startActivity(marketIntent);
                  } catch (Exception e) {
                    e.printStackTrace();
                  } finally {
                    IntroActivity.this.finish();
                  } 
                } else {
                  IntroActivity.callFetchPushToken(IntroActivity.this);
                } 
              }
            };
        } 
        dialogHelper.buildTitledDialog("업데이트", updateMsg, "업데이트", cancelButtonText, onOkListener);
      } 
    } else if (TextUtils.equals(url, AppConfig.INSTANCE.getLoginUrl())) {
      PreferenceStore preferenceStore = PreferenceStore.instance;
      // Counts logins in preferences, starting from 0 when unset, so the first login stores 1.
      int count = preferenceStore.getInt(this, "login_count", 0);
      preferenceStore.putInt(this, "login_count", count + 1);
      requestOverlayPermission();
    } 
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 9999) {
      this.overlayPermissionRequested = false;
      requestOverlayPermission();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_intro);
    InitializationListener initializationListener = InitializationListener.INSTANCE;
    // The initialization result is ignored; the interstitial load below starts right away.
    MobileAds.initialize(this, initializationListener);
    MobileAds.setAppMuted(true);
    FacebookExtras extrasBuilder = new FacebookExtras();
    extrasBuilder.setNativeBanner(true);
    Bundle extras = extrasBuilder.build();
    AdRequest.Builder requestBuilder = new AdRequest.Builder();
    // Attaches the Facebook adapter's extras, with its native-banner option on, to this request.
    requestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
    InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", requestBuilder.build(), new InterstitialAdLoadCallback() {
          @Override
          public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
            Logger logger = AndroidExtensionsKt.createLogger(this);
            logger.info("onAdFailedToLoad - " + adError);
            // The load outcome is only stored here. checkLoadAd reads these fields once billing
            // starts the polling, so a load that ends before polling begins is not lost.
            IntroActivity.setAdLoadFailed(IntroActivity.this, true);
          }

          @Override
          public void onAdLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            IntroActivity.setInterstitialAd(IntroActivity.this, ad);
          }
        });
    Handler handler = new Handler();
    // A 0 ms delay runs the app-info request after onCreate returns, on a later turn of the main
    // loop. Its reply arrives in onResponse.
    handler.postDelayed(new Runnable() {
          @Override
          public final void run() {
            ApiRequests.INSTANCE.requestAppInfo(IntroActivity.this, IntroActivity.this);
          }
        }, 0L);
  }
}
