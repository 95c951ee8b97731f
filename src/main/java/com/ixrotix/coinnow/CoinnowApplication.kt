/*
 * Sets up the app process: on API 26 and up it registers five notification channels, then opens
 * the API-key database, and it serves as the listener for in-app billing. The billing client is
 * built the first time billingClient is read and is kept in billingClientOrNull, so every caller
 * shares one client that reports back to this object. onPurchasesUpdated keeps only completed
 * purchases. It flags the main activity to exit without an ad, shows a thank-you dialog, and then
 * acknowledges each purchase token through that same shared client.
 */
package com.ixrotix.coinnow

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDexApplication
import app.result.createLogger
import app.util.Logger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.activity.NewMainActivity
import com.ixrotix.coinnow.database.ApiKeyDatabaseHelper
import com.ixrotix.coinnow.push.MyFirebaseMessagingService

class CoinnowApplication : MultiDexApplication(), PurchasesUpdatedListener {

    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException, and
     * the private setter stops other classes from replacing it.
     */
    lateinit var database: ApiKeyDatabaseHelper
        private set

    private var billingClientOrNull: BillingClient? = null
    /**
     * The first read builds a client with pending purchases enabled and this application as
     * listener, then stores it. Later reads return the stored client. The getter never starts a
     * connection.
     */
    val billingClient
        get() = billingClientOrNull ?: BillingClient.newBuilder(this).apply {
            enablePendingPurchases()
            setListener(this@CoinnowApplication)
        }.build().apply {
            billingClientOrNull = this
        }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        channelId: String,
        channelName: String,
        channelDescription: String,
        importance: Int
    ) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when no channel with this id exists yet, so repeated calls
        // with the same id leave the existing channel unchanged.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = channelDescription
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        createLogger().debug(
            "########################## onPurchasesUpdated - responseCode : ${billingResult.responseCode}, $purchases")
        // Non-OK codes such as a user cancel, and a null list, are ignored. Pending purchases are
        // filtered out next, so an update without a completed purchase returns before any dialog
        // is shown.
        if (BillingClient.BillingResponseCode.OK == billingResult.responseCode && purchases != null) {
            val purchased = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            if (purchased.isEmpty()) return
            try {
                // getInstance may return null when no main activity exists. The ?. then skips the
                // flag, and the dialog is built with a null activity.
                NewMainActivity.getInstance()?.isExitWithoutAd = true
                DialogHelper(NewMainActivity.getInstance()).buildMessageDialog("광고 제거 구매가 완료되었습니다.\n구매해주셔서 감사합니다.")
                purchased.forEach {
                    createLogger().debug(
                        "########################## acknowledgePurchase - token : ${it.purchaseToken}")
                    // The empty callback discards the acknowledgement result, so a failed
                    // acknowledgement is not retried here.
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) {}
                }
            } catch (e: Exception) {
                // An exception from the dialog or the loop is only logged. Purchases after the
                // failing point are not acknowledged in this call.
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        Logger.companion.setLevel(AppConfig.INSTANCE.defaultIntervalIndex)

        // Notification channels exist only from API 26 (O), so older versions skip this block.
        // This is why createNotificationChannel carries @TargetApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createNotificationChannel(
                MyFirebaseMessagingService.getChannelPriceUp(),
                "설정 가격 이상 도달 알림",
                "알림 설정에서 설정한 코인 시세 알림 수신(설정 가격 이상 도달)",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            createNotificationChannel(
                MyFirebaseMessagingService.getChannelPriceDown(),
                "설정 가격 이하 도달 알림",
                "알림 설정에서 설정한 코인 시세 알림 수신(설정 가격 이하 도달)",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            createNotificationChannel(
                MyFirebaseMessagingService.getChannelDebt(),
                "토론장 알림",
                "토론장에 메시지가 등록되었을 경우 알림 수신",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            createNotificationChannel(
                MyFirebaseMessagingService.getChannelSise(),
                "상승 코인 알림",
                "상승 코인 알림 수신",
                NotificationManager.IMPORTANCE_DEFAULT
            )

            createNotificationChannel(
                MyFirebaseMessagingService.getChannelPremium(),
                "프리미엄 알림",
                "설정한 프리미엄 알림 수신",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        }

        // Opened last, after channel setup, so database can be read by anything that runs once
        // onCreate has returned.
        database = ApiKeyDatabaseHelper(this)

    }

}
