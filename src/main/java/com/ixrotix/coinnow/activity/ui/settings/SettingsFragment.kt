/*
 * Builds the settings screen by loading saved preferences into switches, a seek bar and sound
 * labels, and writing each change back to PreferenceStore from the view listeners. onCreateView
 * gets the SettingsViewModel, inflates and stores the root view, and then calls setupSettings, so
 * viewModel and getRootView() are set before any listener or loader runs. loadAlarmSounds and
 * loadContinuousAlarmSounds fill the view model's matching item and name lists, with position 0 as
 * the default sound, and select the saved index. The sound-picker dialogs read that index and
 * change it while they preview sounds through the fragment's mediaPlayer and ringtone fields,
 * which hold the one preview currently playing. Other rows open the system notification settings,
 * an email draft or SiseActivity, or start an in-app purchase through the application's billing
 * client.
 */
package com.ixrotix.coinnow.activity.ui.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.ixrotix.base.util.DeviceInfo
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.NewMainActivity
import com.ixrotix.coinnow.activity.SiseActivity
import com.ixrotix.coinnow.base.BaseFragment

class SettingsFragment : BaseFragment() {
    /**
     * Assigned in onCreateView before setupSettings runs. It is scoped to this fragment through
     * ViewModelProvider(this), so the sound lists and selected indices live in the view model, not
     * in locals of this class.
     */
    private lateinit var viewModel: SettingsViewModel
    /**
     * Preview player for the continuous alarm dialog. Each selection stops and releases the
     * previous player and creates a new one, and the dialog's dismiss listener releases it and
     * sets this field back to null.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Preview for the up/down alarm dialog. Only the next selection stops it; that dialog has no
     * dismiss listener that clears it.
     */
    var ringtone: Ringtone? = null

    /**
     * Called by onCreateView right after setupSettings; it has no body here.
     */
    fun onSettingsReady() {
    }

    /**
     * 설정 UI 셋업
     */
    fun setupSettings() {
        // Every lookup below uses getRootView()!!, so this must run only after setRootView. The
        // two sound loaders run partway through, before any dialog button can be pressed, so the
        // lists the dialogs index into are already filled.
        val hiddenLayout: LinearLayout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hiddenLayout =
                getRootView()!!.findViewById<LinearLayout>(R.id.layout_notification_setting)
        } else {
            hiddenLayout =
                getRootView()!!.findViewById<LinearLayout>(R.id.layout_notification_setting_new)
        }
        // At O and above the layout_notification_setting block is hidden; below O it is
        // layout_notification_setting_new.
        hiddenLayout.visibility = View.GONE

        // This single store instance is captured by all the listeners below that read or write
        // preferences.
        val preferenceStore = PreferenceStore.instance

        // 푸시 수신
        val pushRecv = preferenceStore.getBooleanOrDefault(requireContext(), "push_recv", true)
        getRootView()!!.findViewById<SwitchCompat>(R.id.check_push_recv).setChecked(pushRecv)
        // A click listener, rather than a checked-change listener, means the setChecked call above
        // does not write the preference again. Each click reads isChecked after the toggle and
        // stores it under the same key. The default is true for push_recv and false for alarm_long
        // and night_mode.
        getRootView()!!.findViewById<SwitchCompat>(R.id.check_push_recv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val pushRecv = getRootView()!!.findViewById<SwitchCompat>(R.id.check_push_recv)
                        .isChecked()
                    preferenceStore.putBoolean(requireContext(), "push_recv", pushRecv)
                }
            })

        // 상세 알람
        val alarmLong =
            preferenceStore.getBooleanOrDefault(requireContext(), "alarm_long", false) // 기본값은 간략
        getRootView()!!.findViewById<SwitchCompat>(R.id.check_alarm_long).setChecked(alarmLong)
        getRootView()!!.findViewById<SwitchCompat>(R.id.check_alarm_long)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val alarmLong = getRootView()!!.findViewById<SwitchCompat>(R.id.check_alarm_long)
                        .isChecked()
                    preferenceStore.putBoolean(requireContext(), "alarm_long", alarmLong)
                }
            })


        // 다크모드 여부
        val nightMode = preferenceStore.getBooleanOrDefault(requireContext(), "night_mode", false)
        getRootView()!!.findViewById<SwitchCompat>(R.id.check_night).setChecked(nightMode)
        getRootView()!!.findViewById<SwitchCompat>(R.id.check_night)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val nightMode = getRootView()!!.findViewById<SwitchCompat>(R.id.check_night)
                        .isChecked()
                    // The value is saved before finishAndRestart, so the restarted activity reads
                    // the new mode. The cast requires the host activity to be NewMainActivity.
                    preferenceStore.putBoolean(requireContext(), "night_mode", nightMode)
                    (activity as NewMainActivity).finishAndRestart()
                }
            })


        // The seek bar starts at the stored continuous alarm volume, which is 5 when nothing is
        // stored yet.
        val continuousVolume: Int =
            preferenceStore.getInt(requireContext(), "alarm_volume_continuous", 5)
        getRootView()!!.findViewById<AppCompatSeekBar>(R.id.seek_volume).setProgress(continuousVolume)
        getRootView()!!.findViewById<AppCompatSeekBar>(R.id.seek_volume)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // setProgress above also calls onProgressChanged, with fromUser false. This
                    // guard keeps that call from writing the loaded value back, so only changes
                    // made by the user are stored.
                    if (fromUser) {
                        preferenceStore.putInt(
                            requireContext(),
                            "alarm_volume_continuous",
                            progress
                        )
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

        getRootView()!!.findViewById<LinearLayout>(R.id.layout_notification_upbit)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens SiseActivity from this row; nothing is passed in the intent.
                    val intent = Intent(requireContext(), SiseActivity::class.java)
                    startActivity(intent)
                }
            })

        // Both loaders clear and refill their view-model lists. The dialogs below read those lists
        // by index, so the loaders must run before either dialog can open.
        loadAlarmSounds()
        loadContinuousAlarmSounds()

        getRootView()!!.findViewById<AppCompatButton>(R.id.btn_alarm_continuous)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The selection callback changes the view-model index immediately while
                    // previewing. This copy lets Cancel put the index back.
                    val originalIndex = viewModel.getContinuousSoundIndex()
                    val alertDialogBuilder = AlertDialog.Builder(
                        requireContext()
                    )
                    val listAdapter = ArrayAdapter<String?>(
                        requireContext(),
                        android.R.layout.simple_list_item_single_choice,
                        viewModel.getContinuousSoundNames()
                    )

                    // With cancel disabled, back and outside taps do nothing. The dialog closes
                    // only through Set or Cancel, and either one then triggers the dismiss
                    // listener.
                    alertDialogBuilder.setCancelable(false)
                    alertDialogBuilder.setSingleChoiceItems(
                        listAdapter,
                        viewModel.getContinuousSoundIndex(),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // The index is updated before Set is pressed. Set reads this
                                // index, and Cancel restores originalIndex.
                                viewModel.setContinuousSoundIndex(which)

                                val map =
                                    viewModel
                                        .getContinuousSoundItems().get(
                                            viewModel.getContinuousSoundIndex()
                                        )
                                val uriString = map.get("uri")

                                val uri: Uri
                                // Entry 0 stores an empty uri, so choosing it previews the system
                                // default alarm URI. Every other entry holds the uri string built
                                // in loadContinuousAlarmSounds.
                                if (TextUtils.isEmpty(uriString)) {
                                    uri =
                                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                                } else {
                                    uri = Uri.parse(uriString)
                                }

                                // Only one preview plays at a time, because the previous player is
                                // stopped and released before a new one is created.
                                if (this@SettingsFragment.mediaPlayer != null) {
                                    this@SettingsFragment.mediaPlayer!!.stop()
                                    this@SettingsFragment.mediaPlayer!!.release()
                                }
                                this@SettingsFragment.mediaPlayer = MediaPlayer()
                                try {
                                    this@SettingsFragment.mediaPlayer!!.setDataSource(
                                        requireContext(),
                                        uri
                                    )

                                    val audio =
                                        requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager

                                    // This sets the device's alarm stream volume, not just this
                                    // player's, to the stored continuous volume (default 5). Flags
                                    // 0 means no system volume UI is shown.
                                    audio.setStreamVolume(
                                        AudioManager.STREAM_ALARM,
                                        preferenceStore.getInt(
                                            requireContext(),
                                            "alarm_volume_continuous",
                                            5
                                        ), 0
                                    )

                                    // The stream type is set before prepare so the player uses the
                                    // alarm stream. Looping keeps the preview going until the next
                                    // selection or until the dialog is dismissed.
                                    this@SettingsFragment.mediaPlayer!!.setAudioStreamType(
                                        AudioManager.STREAM_ALARM
                                    )
                                    this@SettingsFragment.mediaPlayer!!.setLooping(true)
                                    this@SettingsFragment.mediaPlayer!!.prepare()
                                    this@SettingsFragment.mediaPlayer!!.start()
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }
                        })

                    alertDialogBuilder.setPositiveButton(
                        "설정",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                Log.d("TAG", "which - " + which)

                                val preferenceStore = PreferenceStore.instance

                                // Stores the uri at the current index. For entry 0 this is the
                                // empty string, which loadContinuousAlarmSounds treats as the
                                // default sound.
                                preferenceStore.putString(
                                    requireContext(), "alarm_sound_continuous",
                                    viewModel.getContinuousSoundItems().get(
                                        viewModel.getContinuousSoundIndex()
                                    )["uri"]!!
                                )

                                getRootView()!!.findViewById<TextView>(R.id.text_alarm_continuous).text =
                                    viewModel.getContinuousSoundItems().get(
                                        viewModel.getContinuousSoundIndex()
                                    )["title"]
                            }
                        })

                    alertDialogBuilder.setNegativeButton(
                        "취소",
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Only the view-model index needs restoring, because the
                                // preference and label change only on Set.
                                viewModel.setContinuousSoundIndex(originalIndex)
                            }
                        })

                    alertDialogBuilder.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            // This runs after either button closes the dialog. It stops the
                            // looping preview, releases it and clears the field, so the next
                            // dialog's null check starts fresh.
                            if (this@SettingsFragment.mediaPlayer != null) {
                                this@SettingsFragment.mediaPlayer!!.stop()
                                this@SettingsFragment.mediaPlayer!!.release()
                                this@SettingsFragment.mediaPlayer = null
                            }
                        }
                    })

                    // show() builds and displays the dialog, and the returned AlertDialog is
                    // passed to DialogHelper.
                    DialogHelper.adjustDialogTextSizes(alertDialogBuilder.show())
                }

            })

        val alarmSoundClickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // One listener serves both btn_alarm and btn_alarm_down. The clicked view's id
                // decides which index, preference key and label are used, and both buttons share
                // the same item and name lists.
                val isUpAlarm = v!!.getId() == R.id.btn_alarm

                // The up alarm keeps its position in alarmSoundIndex and the down alarm in
                // alarmSoundDownIndex. Both index into the same alarm sound list.
                val originalIndex: Int = if (isUpAlarm) {
                    viewModel.getAlarmSoundIndex()
                } else {
                    viewModel.getAlarmSoundDownIndex()
                }

                val alertDialogBuilder = AlertDialog.Builder(
                    requireContext()
                )
                val listAdapter = ArrayAdapter<String?>(
                    requireContext(),
                    android.R.layout.simple_list_item_single_choice,
                    viewModel.getAlarmSoundNames()
                )

                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.setSingleChoiceItems(
                    listAdapter,
                    if (isUpAlarm) viewModel.getAlarmSoundIndex() else viewModel.getAlarmSoundDownIndex(),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            if (isUpAlarm) {
                                viewModel.setAlarmSoundIndex(which)
                            } else {
                                viewModel.setAlarmSoundDownIndex(which)
                            }

                            val map =
                                viewModel
                                    .getAlarmSoundItems()
                                    .get(
                                        if (isUpAlarm) viewModel.getAlarmSoundIndex() else viewModel.getAlarmSoundDownIndex()
                                    )
                            val uriString = map.get("uri")

                            val uri: Uri
                            // The empty-uri default here is the system notification sound, while
                            // the continuous dialog uses the default alarm sound.
                            if (TextUtils.isEmpty(uriString)) {
                                uri =
                                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                            } else {
                                uri = Uri.parse(uriString)
                            }

                            // Ringtone previews play once without looping. Any earlier preview is
                            // stopped so two never overlap.
                            if (this@SettingsFragment.ringtone != null) {
                                this@SettingsFragment.ringtone!!.stop()
                            }

                            this@SettingsFragment.ringtone =
                                RingtoneManager.getRingtone(requireContext(), uri)
                            this@SettingsFragment.ringtone!!.play()
                        }
                    })

                alertDialogBuilder.setPositiveButton(
                    "설정",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // The which argument is only logged. The value that gets saved comes
                            // from the view-model index that the selection callback set.
                            Log.d("TAG", "which - " + which)

                            val preferenceStore = PreferenceStore.instance

                            // The up alarm is saved under "alarm_sound" and shown in text_alarm.
                            // The down alarm is saved under "alarm_sound_down" and shown in
                            // text_alarm_down.
                            preferenceStore.putString(
                                requireContext(),
                                if (isUpAlarm) "alarm_sound" else "alarm_sound_down",
                                viewModel.getAlarmSoundItems().get(
                                    if (isUpAlarm) viewModel.getAlarmSoundIndex() else viewModel.getAlarmSoundDownIndex()
                                )["uri"]!!
                            )

                            getRootView()!!.findViewById<TextView>(
                                if (isUpAlarm) R.id.text_alarm
                                else R.id.text_alarm_down
                            ).text =
                                viewModel.getAlarmSoundItems()
                                    .get(
                                        if (isUpAlarm) viewModel.getAlarmSoundIndex() else viewModel.getAlarmSoundDownIndex()
                                    )["title"]
                        }
                    })

                alertDialogBuilder.setNegativeButton(
                    "취소",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // Puts back the index for the button that opened the dialog. The
                            // stored preference and label were not changed, so nothing else needs
                            // undoing.
                            if (isUpAlarm) {
                                viewModel.setAlarmSoundIndex(originalIndex)
                            } else {
                                viewModel.setAlarmSoundDownIndex(originalIndex)
                            }
                        }
                    })

                DialogHelper.adjustDialogTextSizes(alertDialogBuilder.show())
            }
        }

        // Both buttons get the same listener instance. Its isUpAlarm check compares against
        // btn_alarm, so any other id is handled as the down alarm.
        getRootView()!!.findViewById<AppCompatButton>(R.id.btn_alarm)
            .setOnClickListener(alarmSoundClickListener)
        getRootView()!!.findViewById<AppCompatButton>(R.id.btn_alarm_down)
            .setOnClickListener(alarmSoundClickListener)

        // 푸시 설정을 이 단말에서 끄려면
        getRootView()!!.findViewById<LinearLayout>(R.id.layout_notification_setting_new)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent()

                    // Both the older app_package/app_uid extras and the EXTRA_APP_PACKAGE key are
                    // set, so the one intent carries the data for either form of the settings
                    // screen.
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")

                    //for Android 5-7
                    intent.putExtra("app_package", requireContext().getPackageName())
                    intent.putExtra("app_uid", requireContext().getApplicationInfo().uid)

                    // for Android 8 and above
                    intent.putExtra(
                        "android.provider.extra.APP_PACKAGE",
                        requireContext().getPackageName()
                    )

                    // Unlike the feedback row below, this startActivity call has no try/catch
                    // around it.
                    startActivity(intent)
                }
            })

        getRootView()!!.findViewById<LinearLayout>(R.id.layout_opinion)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    try {
                        // The body starts with the device UUID with its hyphens removed, followed
                        // by "(A)". For example, "12ab-34cd" becomes "12ab34cd(A)".
                        val deviceId = DeviceInfo.getDeviceUuid(requireContext())
                        val contents =
                            "사용자 ID : " + deviceId.replace("-", "") + "(A)\n\n\n내용 : "
                        val subject = "Coinnow 사용자 의견 보내기"

                        // The subject and body are Uri.encode'd into the mailto query and also
                        // added as EXTRA_SUBJECT and EXTRA_TEXT, so a mail app gets the same text
                        // whichever one it reads. ACTION_SENDTO with a mailto URI limits the
                        // handlers to email apps.
                        val addressUri =
                            ("mailto:" + "feedback@mail.example") +
                                    "?subject=" + Uri.encode(subject) +
                                    "&body=" + Uri.encode(contents)

                        val intent =
                            Intent(Intent.ACTION_SENDTO, Uri.parse(addressUri))
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                        intent.putExtra(Intent.EXTRA_TEXT, contents)
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            })

        val mainActivity = NewMainActivity.getInstance()
        // The same isExitWithoutAd flag also gates the purchase row below: this text is shown only
        // when the flag is true, and a purchase starts only when it is false.
        if (mainActivity != null && mainActivity.isExitWithoutAd) {
            val textView = getRootView()!!.findViewById<View?>(R.id.text_remove_advertise) as TextView
            textView.setVisibility(View.VISIBLE)
        }

        getRootView()!!.findViewById<LinearLayout>(R.id.layout_purchase)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val currentMainActivity = NewMainActivity.getInstance()
                    if (currentMainActivity != null && !currentMainActivity.isExitWithoutAd) {
                        // Asks for details of one in-app product id. The reply arrives
                        // asynchronously in the listener below.
                        val skuList: MutableList<String> = ArrayList<String>()
                        skuList.add("p0001")
                        val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
                            .setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

                        val application = this@SettingsFragment.getCoinnowApplication()
                        // If the application or its billingClient is null, the click does nothing
                        // and gives no feedback.
                        if (application != null) {
                            application.billingClient
                                ?.querySkuDetailsAsync(
                                    params.build(),
                                    object : SkuDetailsResponseListener {
                                        override fun onSkuDetailsResponse(
                                            billingResult: BillingResult,
                                            skuDetailsList: MutableList<SkuDetails>?
                                        ) {
                                            // The flow continues only on an OK response with a
                                            // non-null list. It launches the purchase for each
                                            // returned entry whose sku equals the requested id.
                                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                                for (skuDetails in skuDetailsList) {
                                                    if (skuDetails.sku == "p0001") {
                                                        val flowParams = BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetails).build()

                                                        // The host activity is read again inside the async
                                                        // callback because the fragment may have been
                                                        // detached since the click. If it is null, the
                                                        // launch is skipped.
                                                        val fragmentActivity = this@SettingsFragment.activity
                                                        if (fragmentActivity != null) {
                                                            this@SettingsFragment.getCoinnowApplication()
                                                                ?.billingClient
                                                                ?.launchBillingFlow(
                                                                    fragmentActivity,
                                                                    flowParams
                                                                )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    })
                        }
                    }
                }
            })
    }

    /**
     * Rebuilds the continuous-alarm list from scratch: it clears both lists, adds the default at 0
     * and then adds one entry per alarm ringtone, so list index = cursor row + 1. If the saved uri
     * equals the third row's uri, the index becomes 3. If nothing matches, the view-model index is
     * left as it was.
     */
    private fun loadContinuousAlarmSounds() {
        val preferenceStore = PreferenceStore.instance

        val continuousAlarmSound = preferenceStore.getString(requireContext(), "alarm_sound_continuous")

        val defaultSound: MutableMap<String, String> =
            HashMap<String, String>()
        defaultSound.put("title", "기본음")
        defaultSound.put("uri", "")
        viewModel.getContinuousSoundItems().clear()
        viewModel.getContinuousSoundNames().clear()
        viewModel.getContinuousSoundItems().add(defaultSound)
        viewModel.getContinuousSoundNames().add("기본음")

        // An empty or missing saved value shows the default label here. A saved value that matches
        // a row has its label set inside the loop instead.
        if (TextUtils.isEmpty(continuousAlarmSound)) {
            getRootView()!!.findViewById<TextView>(R.id.text_alarm_continuous).text = "기본음"
        }

        val ringtoneManager = RingtoneManager(requireContext())
        // Continuous sounds are listed from TYPE_ALARM ringtones, while loadAlarmSounds uses
        // TYPE_NOTIFICATION.
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM)
        val cursor = ringtoneManager.getCursor()

        // The index starts at 1 because position 0 is taken by the default entry.
        var index = 1
        while (cursor.moveToNext()) {
            val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)

            val uri = (cursor.getString(RingtoneManager.URI_COLUMN_INDEX) +
                    "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX))

            val map: MutableMap<String, String> =
                HashMap<String, String>()
            map.put("title", title)
            map.put("uri", uri)

            viewModel.getContinuousSoundItems().add(map)
            viewModel.getContinuousSoundNames().add(title)

            if (!TextUtils.isEmpty(continuousAlarmSound)) {
                if (continuousAlarmSound == uri) {
                    viewModel.setContinuousSoundIndex(index)
                    getRootView()!!.findViewById<TextView>(R.id.text_alarm_continuous).text =
                        title
                }
            }

            ++index
        }
        // The cursor is closed once every row has been read.
        cursor.close()
    }

    /**
     * Works like loadContinuousAlarmSounds, but over notification sounds. It checks both the up
     * and down saved uris against one shared list, so each can land on a different index of the
     * same list.
     */
    private fun loadAlarmSounds() {
        val preferenceStore = PreferenceStore.instance

        val normalAlarmSound =
            preferenceStore.getString(requireContext(), "alarm_sound")
        val downAlarmSound =
            preferenceStore.getString(requireContext(), "alarm_sound_down")

        val defaultSound: MutableMap<String, String> =
            HashMap<String, String>()
        defaultSound.put("title", "기본음")
        defaultSound.put("uri", "")
        viewModel.getAlarmSoundItems().clear()
        viewModel.getAlarmSoundNames().clear()
        viewModel.getAlarmSoundItems().add(defaultSound)
        viewModel.getAlarmSoundNames().add("기본음")

        if (TextUtils.isEmpty(normalAlarmSound)) {
            getRootView()!!.findViewById<TextView>(R.id.text_alarm).text = "기본음"
        }

        // The up and down labels are defaulted independently, so one can show the default while
        // the other shows a matched title.
        if (TextUtils.isEmpty(downAlarmSound)) {
            getRootView()!!.findViewById<TextView>(R.id.text_alarm_down).text = "기본음"
        }

        val ringtoneManager = RingtoneManager(requireContext())
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION)
        val cursor = ringtoneManager.getCursor()

        var index = 1
        while (cursor.moveToNext()) {
            val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)

            val uri = (cursor.getString(RingtoneManager.URI_COLUMN_INDEX) +
                    "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX))

            val map: MutableMap<String, String> =
                HashMap<String, String>()
            map.put("title", title)
            map.put("uri", uri)

            viewModel.getAlarmSoundItems().add(map)
            viewModel.getAlarmSoundNames().add(title)

            if (!TextUtils.isEmpty(normalAlarmSound)) {
                if (normalAlarmSound == uri) {
                    viewModel.setAlarmSoundIndex(index)
                    getRootView()!!.findViewById<TextView>(R.id.text_alarm).text =
                        title
                }
            }

            // Both checks run on every row, so the up and down alarms can be set to the same sound
            // and both get the same index.
            if (!TextUtils.isEmpty(downAlarmSound)) {
                if (downAlarmSound == uri) {
                    viewModel.setAlarmSoundDownIndex(index)
                    getRootView()!!.findViewById<TextView>(R.id.text_alarm_down).text =
                        title
                }
            }

            ++index
        }
        cursor.close()
    }

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // ViewModelProvider(this) returns the same view model if the view is created again.
        // Because both loaders call clear() before adding, the lists never hold duplicate entries.
        viewModel = ViewModelProvider(this).get<SettingsViewModel>(
            SettingsViewModel::class.java
        )

        // The root view must be set before setupSettings, because every lookup there uses
        // getRootView()!!.
        super.setRootView(inflater.inflate(R.layout.fragment_settings, container, false))

        setupSettings()

        onSettingsReady()

        // The view returned here is the one stored through setRootView above.
        return getRootView()!!
    }

    /**
     * Only delegates to super; the continuous preview player is released by its dialog's dismiss
     * listener, not here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
