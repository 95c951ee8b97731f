/*
 * Turns incoming Firebase data messages into status-bar notifications: the payload's "type" picks
 * a notification channel, and the message is dropped when notifications or that channel are
 * switched off. Price and premium messages also open NotificationPopupActivity at once and reload
 * the notifications or premium list if the main activity is showing it. Debt messages are skipped
 * when they came from this device or the chat screen is open, and they reuse one fixed
 * notification ID. onMessageReceived resolves the channel first, because both isChannelEnabled and
 * showNotification take it. The preference store holds sound choices, the long-alarm flag, the
 * pre-Oreo receive switch and a rolling notification ID counter.
 */
package com.ixrotix.coinnow.push

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.navigation.findNavController

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixrotix.base.util.DeviceInfo
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.IntroActivity
import com.ixrotix.coinnow.activity.NewMainActivity
import com.ixrotix.coinnow.activity.NotificationPopupActivity
import com.ixrotix.coinnow.activity.ui.chat.ChatFragment
import com.ixrotix.coinnow.activity.ui.notifications.NotificationsFragment
import com.ixrotix.coinnow.activity.ui.premiumnoti.PremiumNotificationFragment

import com.squareup.picasso.Picasso

import org.json.JSONObject

import java.io.IOException

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val logTag = "MyFirebaseMsgService"

        /**
         * Channel IDs that the notification builder and the O+ channel lookup use; the getters
         * below expose them outside this class.
         */
        private const val channelPriceUp = "channel_01_price_up"
        private const val channelPriceDown = "channel_02_price_down"

        private const val channelDebt = "channel_11_debt"
        private const val channelSise = "channel_21_sise"
        private const val channelPremium = "channel_31_premium"

        /**
         * Fallback channel for any missing or unlisted "type" value.
         */
        private const val channelEtc = "channel_etc"

        fun getChannelPriceUp(): String {
            return channelPriceUp
        }

        fun getChannelPriceDown(): String {
            return channelPriceDown
        }

        fun getChannelDebt(): String {
            return channelDebt
        }

        fun getChannelSise(): String {
            return channelSise
        }

        fun getChannelPremium(): String {
            return channelPremium
        }

        /**
         * Copies each key/value of the message data into a JSONObject so it can travel as one
         * string extra, e.g. {type=21, title=X} becomes {"type":"21","title":"X"}.
         */
        fun toJsonObject(remoteData: MutableMap<String, String>): JSONObject {
            val obj = JSONObject()
            for(key in remoteData.keys) {
                obj.put(key, remoteData[key])
            }

            return obj
        }
    }

    /**
     * On Android O and later, returns false when the app's notifications are blocked, when the
     * channel does not exist on the device, or when the user set the channel to no importance.
     * Below O it uses only the "push_recv" preference, which counts as enabled when it was never
     * set.
     */
    private fun isChannelEnabled(channelId: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val importance = notificationManager.importance
            if (importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }

            val channel = notificationManager.getNotificationChannel(channelId) ?: return false

            if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        } else {
            if (PreferenceStore.instance.getBooleanOrDefault(this, "push_recv", true) == false) {
                return false
            }
        }

        return true
    }

    /**
     * Messages with an empty data map are only logged and show nothing. Any exception from the
     * steps below is printed and swallowed, so a failing message posts no notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.notification?.body)
        }

        try {
            if (remoteMessage.data.isNotEmpty()) {
                Log.d(logTag, "Message data payload: " + remoteMessage.data)

                val channelId = resolveChannelId(remoteMessage)

                // 채널 사용여부 확인
                if (!isChannelEnabled(channelId)) {
                    return
                }

                // Null lets showNotification take the next rolling ID; a value here makes every
                // message of that kind replace the same notification.
                var notificationId: Int? = null
                // 목록을 자동으로 업데이트한다.
                if (channelId == channelPriceUp || channelId == channelPriceDown || channelId == channelPremium) {
                    val popupIntent = Intent(this, NotificationPopupActivity::class.java)
                    popupIntent.putExtra("option", "push")
                    popupIntent.putExtra("data", toJsonObject(remoteMessage.data).toString())

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every
                    // popup, with each message's extras replacing the previous ones; send() starts
                    // the popup right away instead of waiting for a tap.
                    val popupPendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        popupIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )

                    popupPendingIntent.send()

                    // 현재 알림 화면에 있는 경우 자동으로 리스트를 업데이트한다.
                    val mainActivity = NewMainActivity.getInstance()
                    // getInstance() is null when no main activity is alive, and then no list is
                    // reloaded.
                    if (mainActivity != null) {
                        val navController = mainActivity.findNavController(R.id.nav_host_fragment)

                        if (navController.currentDestination?.id == R.id.navigation_notifications) {
                            val navHost = mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                            val fragment = navHost?.childFragmentManager?.primaryNavigationFragment
                            // Checking the primary navigation fragment's type makes sure the
                            // reload only runs on the fragment that the current destination shows.
                            if (fragment != null && fragment is NotificationsFragment) {
                                fragment.reloadList(false)
                            }
                        } else if (navController.currentDestination?.id == R.id.navigation_premium_notification) {
                            val navHost = mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                            val fragment = navHost?.childFragmentManager?.primaryNavigationFragment
                            if (fragment != null && fragment is PremiumNotificationFragment) {
                                fragment.reload(false)
                            }
                        }
                    }
                } else if (channelId == channelDebt) {
                    val deviceId = DeviceInfo.getDeviceUuid(this)
                    // The device UUID with dashes removed, e.g. "ab-cd" becoming "abcd", is
                    // compared with the sender's user_id; a match means this device sent the
                    // message, so nothing is shown.
                    if (deviceId.replace("-", "") == remoteMessage.data["user_id"]) {
                        return
                    }

                    val mainActivity = NewMainActivity.getInstance()
                    if (mainActivity != null) {
                        val navController = mainActivity.findNavController(R.id.nav_host_fragment)
                        if (navController.currentDestination?.id == R.id.navigation_chat) {
                            val navHost = mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                            val child = navHost?.childFragmentManager

                            // While the chat fragment is on screen no notification is posted for
                            // debt messages.
                            if (child?.primaryNavigationFragment is ChatFragment) {
                                return
                            }
                        }
                    }

                    // 이미 표시한 알림이 존재하는 경우 갱신한다.
                    notificationId = 11
                } else if (channelId == channelSise) {
                    // 시세 채널은 별도 처리 없이 알림만 표시한다.
                }

                showNotification(remoteMessage, channelId, notificationId)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resolveChannelId(remoteMessage: RemoteMessage): String {
        // Types 1 and 3 both map to the price-up channel and 2 and 4 to price-down; e.g. "3" gives
        // channel_01_price_up, and a missing type gives channelEtc.
        return when (remoteMessage.data["type"]) {
            "1" -> channelPriceUp
            "2" -> channelPriceDown
            "3" -> channelPriceUp
            "4" -> channelPriceDown
            "11" -> channelDebt
            "21" -> channelSise
            "31" -> channelPremium

            else -> {
                channelEtc
            }
        }
    }

    /**
     * Show notification on status bar
     * @param remoteMessage
     */
    private fun showNotification(remoteMessage: RemoteMessage, channelId: String, notificationId: Int?) {
        // The wake lock is acquired with a 3000 ms timeout, so it releases on its own without a
        // release() call.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLockScreenOn = powerManager.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            this.packageName + "_WakeLock"
        )
        // 3초 동안 화면을 깨운다.
        wakeLockScreenOn.acquire(3000)

        // 일단 인트로 화면 처리를 진행하고 푸시를 처리하도록 알림을 표시한다.
        val dataIntent = Intent(this, IntroActivity::class.java)
        dataIntent.putExtra("option", "push")
        dataIntent.putExtra("data", toJsonObject(remoteMessage.data).toString())

        // The request code is either the fixed ID or the counter value read before it advances, so
        // it equals the ID passed to notify below; notifications that share an ID also share one
        // pending intent and its latest extras.
        val pendingIntent =
            android.app.PendingIntent.getActivity(this, notificationId ?: PreferenceStore.instance.getInt(applicationContext, "notification_id", 0), dataIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT)

        var defaultSoundUri: Uri? = null

        // 사운드 길게 울리기 처리.
        val alarmNotificationLong = PreferenceStore.instance.getBooleanOrDefault(this, "alarm_long", false)

        // Only pre-O notifications carry their own sound; on O and later defaultSoundUri stays
        // null and the channel decides the sound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (channelId == channelPriceUp || channelId == channelPriceDown) {
                // 사운드 길게 울리기 기능을 사용하는 경우 사운드 설정하지 않는다.
                if (!alarmNotificationLong) {
                    var sound: String? = null
                    if (channelId == channelPriceUp) {
                        sound = PreferenceStore.instance.getString(this, "alarm_sound")
                    } else if (channelId == channelPriceDown) {
                        sound = PreferenceStore.instance.getString(this, "alarm_sound_down")
                    }

                    // A stored sound URI is used when present, otherwise the default notification
                    // sound; with the long alarm on, price channels get no sound at all.
                    if (!TextUtils.isEmpty(sound)) {
                        defaultSoundUri = Uri.parse(sound)
                    } else {
                        defaultSoundUri =
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    }
                }
            } else {
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
        }


        // 이미지를 받아 100x100으로 축소한다.
        var largeIcon: Bitmap? = null
        // Picasso's get() loads the image synchronously. Only IOException is caught here; any
        // other failure reaches onMessageReceived's catch and the notification is lost.
        val imgUrl = remoteMessage.data["img_url"]
        if (!imgUrl.isNullOrEmpty()) {
            try {
                val request =
                    Picasso.with(this)
                        .load(imgUrl)
                largeIcon = request.get()

                // The image is scaled to exactly 100x100 without keeping its aspect ratio.
                largeIcon = Bitmap.createScaledBitmap(largeIcon!!, 100, 100, true)


            } catch (ex: IOException) {
                ex.printStackTrace()
            }

        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationBuilder = NotificationCompat.Builder(this, channelId)

        notificationBuilder.setSmallIcon(R.drawable.ic_push_small)
        // Title falls back to the app name, and text falls back from "body" to "message".
        notificationBuilder.setContentTitle(remoteMessage.data["title"] ?: getString(R.string.app_name))
        notificationBuilder.setContentText(remoteMessage.data["body"] ?: remoteMessage.data["message"])
        notificationBuilder.setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setColor(applicationContext.resources.getColor(R.color.colorPrimary))
            .setContentIntent(pendingIntent)

        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon)
        }

        // The style wraps the builder, so bigTextStyle.build() yields the builder's notification
        // with the expanded text added.
        val bigTextStyle = NotificationCompat.BigTextStyle(notificationBuilder)
        bigTextStyle.bigText(remoteMessage.data["body"] ?: remoteMessage.data["message"])

        // 길게 알럿 사용하는 경우 진동을 삭제한다.
        if (channelId == MyFirebaseMessagingService.getChannelPriceUp() ||
            channelId == MyFirebaseMessagingService.getChannelPriceDown()) {
            // For price channels with the long alarm enabled, vibration is cleared.
            if (alarmNotificationLong) {
                notificationBuilder.setVibrate(
                    null
                )
            }
        }

        if (notificationId != null) {
            // Reposting with the fixed ID replaces any notification already shown under that ID.
            notificationManager.notify(notificationId, bigTextStyle.build())
        } else {
            // 알림 ID를 0~19 범위에서 순환하며 사용한다.
            val newId = PreferenceStore.instance.getInt(
                applicationContext,
                "notification_id",
                0
            )

            // The counter cycles through 0..19: stored 5 posts as 5 and stores 6, while stored 19
            // posts as 19 and stores 0. Once twenty notifications are up, the next one replaces
            // the oldest.
            if (newId >= 19) {
                PreferenceStore.instance.putInt(
                    applicationContext,
                    "notification_id",
                    0
                )
            } else {
                PreferenceStore.instance.putInt(
                    applicationContext,
                    "notification_id",
                    newId + 1
                )
            }

            notificationManager.notify(
                newId, bigTextStyle.build()
            )
        }
    }
}
