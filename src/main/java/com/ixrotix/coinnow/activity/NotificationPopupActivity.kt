/*
 * Shows a popup for a push notification whose JSON payload arrives in the "data" extra. onCreate
 * parses the title, message, type and image URL, and shows them over the lock screen. For types 1
 * to 4, when the "alarm_long" preference is on, it also keeps the screen on and starts a looping
 * alarm sound and a repeating vibration. The player, the vibrator and the alarm volume from before
 * the first long alarm live in the companion object, so they are shared by every popup instance. A
 * new popup stops the previous sound, and any popup's onDestroy releases them and restores the
 * volume. The launch button restarts the app at IntroActivity and forwards the notification's
 * extras.
 */
package com.ixrotix.coinnow.activity

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.result.createLogger
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.base.view.BaseActivity
import com.ixrotix.coinnow.R
import com.squareup.picasso.Picasso
import org.json.JSONObject

class NotificationPopupActivity : BaseActivity() {

    companion object {
        /**
         * Kept in the companion so a popup created while another is sounding can stop and release
         * the earlier player before starting its own.
         */
        private var mediaPlayer: MediaPlayer? = null
        private var vibrator: Vibrator? = null
        // the alarm volume before the first long-alarm popup changed it
        private var savedVolume: Int? = null
    }

    // Views looked up by id, kept after the first lookup
    private var viewCache: HashMap<Int, View?>? = null
        /**
         * Builds the map on the first read, so the !! in getCachedView never sees null.
         */
        private get() {
            if (field == null) field = HashMap()
            return field
        }

    fun getCachedView(resId: Int): View? {
        // findViewById runs only when the cache holds no entry. A null result is stored as null,
        // so an id with no view is looked up again on each call.
        this.viewCache!![resId] ?: this.viewCache!!.put(resId, findViewById(resId))
        return this.viewCache!![resId]
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_close -> {
                finish()
            }
            // CLEAR_TASK with NEW_TASK clears the existing task so IntroActivity starts as its
            // root. The "option" and "data" extras go with it, so the app can act on the same
            // notification.
            R.id.btn_app_launch -> {
                finish()
                val intent = Intent(this, IntroActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("option", getIntent().getStringExtra("option"))
                intent.putExtra("data", getIntent().getStringExtra("data"))
                // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 and
                // builds a new one carrying these extras.
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT).send()
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a "data" extra nothing below runs, so no layout is set.
        getIntent().getStringExtra("data")?.let {
            try {
                val json = JSONObject(it)
                createLogger().info(json.toString(2))
                val title = json.optString("title")
                // The null fallback makes a missing "body" fall through to "message". For example,
                // {"message":"hi"} shows "hi".
                val message = json.optString("body", null) ?: json.optString("message")
                // getString throws when "type" is absent. The outer catch then logs it and closes
                // the popup.
                val type = json.getString("type")
                val imageUrl = json.optString("img_url")

                val isLongAlarm = PreferenceStore.instance.getBooleanOrDefault(this, "alarm_long", false)

                // Every popup dismisses the keyguard and shows over the lock screen. Only a long
                // alarm of type 1 to 4 also keeps the screen on.
                if (isLongAlarm && (type == "1" || type == "2" || type == "3" || type == "4"))
                    window.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else window.setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)

                setContentView(R.layout.activity_notification_popup)
                findViewById<View>(R.id.btn_close).setOnClickListener(this)
                findViewById<View>(R.id.btn_app_launch).setOnClickListener(this)
                findViewById<TextView>(R.id.text_title).text = title
                findViewById<TextView>(R.id.text_message).text = message

                if (isLongAlarm && (type == "1" || type == "2" || type == "3" || type == "4")) {
                    val alertSound = PreferenceStore.instance.getString(this, "alarm_sound_continuous")
                    // An empty or unset sound preference falls back to the system default alarm
                    // ringtone.
                    val soundUri =
                        if (TextUtils.isEmpty(alertSound)) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                        else Uri.parse(alertSound)
                    try {
                        mediaPlayer?.apply {
                            stop()
                            release()
                        }

                        mediaPlayer = MediaPlayer()
                        mediaPlayer?.let {
                            it.setDataSource(this, soundUri)
                            val audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                            val volume = PreferenceStore.instance.getInt(this, "alarm_volume_continuous", 5)
                            // The volume is saved only when nothing is saved yet. A second popup
                            // arriving during a ringing alarm keeps the first value, so onDestroy
                            // restores the level from before any popup changed it. With no stored
                            // preference the stream is set to 5.
                            if (savedVolume == null) savedVolume = audioManager?.getStreamVolume(AudioManager.STREAM_ALARM)
                            audioManager?.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0)
                            it.setAudioStreamType(AudioManager.STREAM_ALARM)
                            it.isLooping = true
                            it.prepare()
                            it.start()

                            vibrator?.cancel()
                            vibrator = (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
                            // The pattern {1000, 2000} waits 1 s and then vibrates for 2 s. Repeat
                            // index 0 loops it until cancel() is called.
                            vibrator?.vibrate(longArrayOf(1000, 2000), 0)
                        }
                    } catch (e: Exception) {
                        // A failure while setting up the sound is only logged. The popup stays
                        // open with its text.
                        e.printStackTrace()
                    }
                }

                if (!imageUrl.isNullOrEmpty())
                    // Picasso loads the image in the background into image_coin. An empty or
                    // missing URL skips the load.
                    Picasso.with(this).load(imageUrl).into(getCachedView(R.id.image_coin) as ImageView)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any parse or view error closes the popup.
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Releases the shared player even if a later popup started it.
            mediaPlayer?.apply {
                stop()
                release()
                mediaPlayer = null
            }

            vibrator?.cancel()
            vibrator = null
            // Restores the saved alarm volume, then clears it so the next long alarm saves the
            // current level again.
            savedVolume?.let { (getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.setStreamVolume(AudioManager.STREAM_ALARM, it, 0) }
            savedVolume = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
