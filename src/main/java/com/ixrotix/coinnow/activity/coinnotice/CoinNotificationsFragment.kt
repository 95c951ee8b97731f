/*
 * Lists the price alarms registered for one coin, exchange and currency, taken from a JSON "data"
 * argument, in a RecyclerView fed by NoticeViewModel.subject. onCreateView copies the three fields
 * into the view model, then setupList installs the add button and adapter, and
 * observeNotifications switches between the list and the empty layout on each emission. The
 * adapter keeps no copy of the data: every call re-reads the JSONArray from the subject, and one
 * spacer row follows the items. Editing, adding and deleting reload the alarms from the view
 * model; the stop switch patches its own row in place.
 */
package com.ixrotix.coinnow.activity.coinnotice

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrotix.base.util.DensityUtil
import com.ixrotix.base.view.BaseViewHolder
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.activity.home.price.PriceListAdapter
import com.ixrotix.coinnow.alarm.AlarmRegisterDialog
import com.ixrotix.coinnow.base.BaseFragment
import app.http.ApiClient
import app.http.ResponseCallback
import app.result.showSnackbarOnlyMessage
import app.result.unwrapValue
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject
import java.text.DecimalFormat

class CoinNotificationsFragment : BaseFragment() {
    /**
     * Created in onCreateView, which the fragment lifecycle runs before onResume, so the reload
     * there always finds it set.
     */
    private lateinit var viewModel: NoticeViewModel

    override fun onResume() {
        super.onResume()

        // Runs on every return to the screen, so alarms changed elsewhere show up without a manual
        // refresh.
        viewModel.loadAlarms(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Scoped to this fragment, so the view model and its loaded alarms outlive a view rebuild
        // such as a rotation.
        viewModel = ViewModelProvider(this).get(NoticeViewModel::class.java)
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_coin_detail_notifications, container, false)

        rootView = view

        // The empty layout's own button stays hidden; new alarms are added through the floating
        // button set up in setupList.
        rootView.findViewById<Button>(R.id.btn_empty).visibility = View.GONE

        // With no "data" argument, the coin fields stay unset and neither the adapter nor the
        // subscription is created. When it is present, getString requires all three keys
        // "exchange", "currency" and "coin".
        if (arguments?.getString("data") != null) {
            val detail = JSONObject(requireArguments().getString("data")!!)
            viewModel.exchange = detail.getString("exchange")
            viewModel.currency = detail.getString("currency")
            viewModel.coin = detail.getString("coin")
            // The adapter is installed before subscribing, so the first emission already has an
            // adapter to notify.
            setupList()
            observeNotifications()
        }

        return rootView
    }


    fun observeNotifications() {
        // The handler ignores the value it receives and re-reads the subject through unwrapValue,
        // the same source the adapter reads.
        viewModel.subject.subscribe {
            val resultArray = viewModel.subject.unwrapValue()

            // A null array and an empty one both lead to the empty layout. The adapter is notified
            // only when the list is visible.
            if (resultArray != null && resultArray.length() > 0) {
                rootView.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.layout_empty).visibility = View.GONE
                rootView.findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()

            } else {

                rootView.findViewById<TextView>(R.id.text_empty).text = "등록된 알림이 없습니다."
                rootView.findViewById<RecyclerView>(R.id.list).visibility = View.GONE
                rootView.findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
            }
        }
    }

    fun setupList() {

        // Prefills the register dialog with this screen's coin, exchange and currency; a confirmed
        // alarm triggers a reload.
        rootView.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val dialog = AlarmRegisterDialog(requireContext())

            dialog.setCoin(viewModel.coin)
            dialog.setExchange(viewModel.exchange)
            dialog.setCurrency(viewModel.currency)

            dialog.showWithCallback(object : AlarmRegisterDialog.Callback {
                override fun onConfirm() {
                    viewModel.loadAlarms(requireContext())
                }
            })
        }

        // 알림 리스트
        rootView.findViewById<RecyclerView>(R.id.list).apply {

            // Every adapter method reads the subject directly, so any change to the subject's
            // array must be followed by notifyDataSetChanged.
            adapter = object : RecyclerView.Adapter<BaseViewHolder>() {
                override fun getItemCount(): Int {
                    val items: JSONArray? = viewModel.subject.unwrapValue()
                    // One extra row for the footer: with 3 alarms the count is 4, positions 0 to 2
                    // are alarms and 3 is the footer. With no array yet, the count is 0 and no
                    // footer is shown either.
                    return if (items != null) items.length() + 1 else 0
                }

                override fun getItemViewType(position: Int): Int {
                    val list = viewModel.subject.unwrapValue() as JSONArray
                    // Any position past the last alarm is the footer. The view type constants come
                    // from PriceListAdapter and are shared with it.
                    return if (position >= list.length()) {
                        PriceListAdapter.ViewType.footerType
                    } else {
                        PriceListAdapter.ViewType.itemType
                    }
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

                    return if (viewType == PriceListAdapter.ViewType.itemType) {
                        BaseViewHolder(
                                LayoutInflater.from(parent.context).inflate(R.layout.item_alarm_list, parent, false)
                        )
                    } else {
                        // The footer is a blank view 70dp tall (converted to pixels) that leaves
                        // empty space below the last alarm.
                        BaseViewHolder(
                                View(context).apply {
                                    this.layoutParams = ViewGroup.LayoutParams(
                                            0,
                                            DensityUtil.dpToPx(70F, context).toInt()
                                    )
                                }
                        )
                    }
                }

                override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {

                    // Any exception while binding a row is printed and swallowed, leaving that row
                    // as far as it got.
                    try {
                        if (holder.itemViewType == PriceListAdapter.ViewType.itemType) {
                            val list = viewModel.subject.unwrapValue() as JSONArray

                            val item = list.getJSONObject(position)
                            // Holders are recycled, so listeners are cleared before binding. If
                            // binding stops early, the buttons then do nothing instead of acting
                            // on the alarm the holder showed before.
                            holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_modify).setOnClickListener(null)
                            holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener(null)
                            holder.itemView.findViewById<Button>(R.id.btn_alarm_add).setOnClickListener(null)
                            holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).setOnClickListener(null)

                            holder.itemView.findViewById<TextView>(R.id.text_coin).text = item.getString("coin")
                            // The row shows "exchange_name", while the dialogs below are given the
                            // separate "exchange" key.
                            holder.itemView.findViewById<TextView>(R.id.text_exchange).text = item.getString("exchange_name")
                            // This screen hides the header line and the divider of the shared alarm
                            // row layout.
                            holder.itemView.findViewById<LinearLayout>(R.id.layout_line1).visibility = View.GONE
                            holder.itemView.findViewById<View>(R.id.divider).visibility = View.GONE

                            // Maps noti_div to the condition suffix: "1" means at or above, "2"
                            // means at or below, "3" or "4" means breaking through. Any other
                            // value leaves the suffix empty.
                            var conditionText = ""
                            if ("1" == item.getString("noti_div")) {
                                conditionText = "이상 도달 시"
                            } else if ("2" == item.getString("noti_div")) {
                                conditionText = "이하 도달 시"
                            } else if ("3" == item.getString("noti_div") || "4" == item.getString("noti_div")) {
                                conditionText = "돌파 시"
                            }

                            var priceText = item.getString("price")
                            try {
                                val formatter = DecimalFormat("#,###.########")
                                priceText = formatter.format(priceText.toDouble())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // Built as prefix + formatted price + suffix, then a space and the
                            // condition text.
                            holder.itemView.findViewById<TextView>(R.id.text_price).text = item.getString("currency_prefix") + priceText + item.getString("currency_suffix") + " " + conditionText

                            // 이미지
                            val imgUrl = item.optString("icon")
                            // A missing "icon" gives "" from optString, and the image is cleared
                            // so a recycled row does not keep the previous alarm's icon.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                Picasso.with(context).load(imgUrl).into(holder.itemView.findViewById<ImageView>(R.id.image_icon))
                            } else {
                                holder.itemView.findViewById<ImageView>(R.id.image_icon).setImageDrawable(null)
                            }

                            val interval = item.getString("interval")
                            var intervalStr = ""
                            // The literal "null" is also treated as no interval, so the label
                            // stays empty.
                            if (!interval.isNullOrEmpty() && interval != "null") {
                                // alarmIntervals and alarmIntervalLabels are parallel lists,
                                // matched by index. If the stored interval equals the second entry
                                // of alarmIntervals, the second label is shown; with no match the
                                // label stays empty.
                                for (index in 0 until AppConfig.INSTANCE.alarmIntervals.size) {
                                    if (AppConfig.INSTANCE.alarmIntervals[index] == interval.toInt()) {
                                        intervalStr = AppConfig.INSTANCE.alarmIntervalLabels[index]
                                        break
                                    }
                                }
                            }
                            holder.itemView.findViewById<TextView>(R.id.text_interval).text = intervalStr



                            // 수정
                            holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_modify).setOnClickListener {
                                Log.d("TAG", "수정")

                                // Opens the register dialog prefilled with every stored field of
                                // this alarm, including noti_no. optString turns any missing key
                                // into "".
                                val dialog = AlarmRegisterDialog(requireContext(), true)

                                dialog.setNotiNo(item.optString("noti_no"))
                                dialog.setPrice(item.optString("price"))
                                dialog.setCoin(item.optString("coin"))
                                dialog.setExchange(item.optString("exchange"))
                                dialog.setNotiDiv(item.optString("noti_div"))
                                dialog.setInterval(item.optString("interval"))
                                dialog.setCurrency(item.optString("currency"))

                                dialog.showWithCallback(object : AlarmRegisterDialog.Callback {
                                    override fun onConfirm() {
                                        viewModel.loadAlarms(requireContext())
                                    }
                                })
                            }

                            // 삭제
                            holder.itemView.findViewById<AppCompatImageButton>(R.id.btn_remove).setOnClickListener {
                                // Only the positive button sends the delete request; the negative
                                // button just dismisses.
                                DialogHelper(context).buildTitledDialog("알림", "알림을 삭제하시겠습니까?", "삭제", "취소") { dialog, which ->
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        dialog.dismiss()
                                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                                        try {
                                            // getString throws if "noti_no" is missing; that
                                            // exception is caught below, and no request is sent.
                                            viewModel.deleteAlarm(requireContext(), item.getString("noti_no"), object : ResponseCallback {
                                                override fun onResponse(responseData: ApiClient.Response) {
                                                    // the screen was left before the answer came
                                                    if (!isAdded) return
                                                    // A response without JSON is reported as a network
                                                    // failure. A server-side failure shows the server's
                                                    // message. Only success reloads the list.
                                                    if (responseData.json == null) {
                                                        DialogHelper(context).buildMessageDialog("네트워크 연결이 원활하지 않습니다.")
                                                        return
                                                    }
                                                    if (!responseData.isSuccess) {
                                                        DialogHelper.showMessage(requireContext(), responseData.message)
                                                        return
                                                    }


                                                    DialogHelper.showMessage(requireContext(), "삭제 되었습니다.")
                                                    viewModel.loadAlarms(requireContext())
                                                }
                                            })

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }

                            // 같은 코인으로 새 알림 등록
                            holder.itemView.findViewById<Button>(R.id.btn_alarm_add).setOnClickListener {
                                // Starts a new alarm for the same coin, exchange and currency; no
                                // price, condition or interval is carried over.
                                val dialog = AlarmRegisterDialog(requireContext(), false)

                                dialog.setCoin(item.optString("coin"))
                                dialog.setExchange(item.optString("exchange"))
                                dialog.setCurrency(item.optString("currency"))

                                dialog.showWithCallback(object : AlarmRegisterDialog.Callback {
                                    override fun onConfirm() {
                                        viewModel.loadAlarms(requireContext())
                                    }
                                })
                            }


                            // The switch shows "receiving", so it is on unless stop_yn is "Y". A
                            // missing key gives "" and leaves it on.
                            val isChecked = "Y" != item.optString("stop_yn")
                            val stopSwitch = holder.itemView.findViewById<SwitchCompat>(R.id.check_stop)
                            stopSwitch.isChecked = isChecked
                            // A click listener, unlike a checked-change listener, does not fire
                            // when isChecked is set during binding, so rebinding never sends a
                            // request.
                            holder.itemView.findViewById<SwitchCompat>(R.id.check_stop).setOnClickListener { v ->
                                val checked = (v as SwitchCompat).isChecked
                                val notiNo = item.optString("noti_no")
                                // Switched on sends "N" (resume); switched off sends "Y" (stop).
                                val stopYn = if (checked) "N" else "Y"

                                // The row position is sent along and comes back as
                                // responseData.data; the JSON row patched is the one bound here.
                                viewModel.updateStopStatus(requireContext(), notiNo, stopYn, position, object : ResponseCallback {
                                    override fun onResponse(responseData: ApiClient.Response) {

                                        if (!responseData.isSuccess) {
                                            // Falls back to the network message when the server
                                            // gives none.
                                            DialogHelper(context).buildMessageDialog(responseData.message ?: "네트워크 연결이 원활하지 않습니다.")
                                            // the rebind puts the switch back to the stored state
                                            notifyDataSetChanged()
                                            return
                                        }

                                        val params = responseData.params!!
                                        // The new state is taken from the params returned in the
                                        // response, not from the stopYn value computed locally.
                                        var newStopYn = params.optString("stop_yn")
                                        var message = ""

                                        if ("Y" == newStopYn) {
                                            message = "선택한 알림을 수신하지 않도록 설정하였습니다."
                                        } else {
                                            message = "선택한 알림을 수신하도록 설정하였습니다."
                                        }

                                        try {
                                            // Writes the new state into the row object in the
                                            // subject's array, so later rebinds show it without
                                            // reloading the list.
                                            item.put("stop_yn", newStopYn)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        // The label is needed because inside the callback object,
                                        // a plain this is the ResponseCallback, not the fragment.
                                        this@CoinNotificationsFragment.showSnackbarOnlyMessage(message)

                                    }
                                })

                            }

                        } else if (holder.itemViewType == PriceListAdapter.ViewType.footerType) {
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

        }

    }

}
