package com.ixrotix.coinnow.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import app.core.http.ApiClient
import app.core.closeProgressBar
import app.core.showProgressBar
import app.core.showSnackbarOnlyMessage
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixrotix.base.push.TopicSubscriber
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.base.view.ObjectListAdapter
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.ResourceIds
import com.ixrotix.coinnow.api.ApiRequests
import com.ixrotix.coinnow.base.BaseFragment
import com.ixrotix.coinnow.databinding.ItemSiseBinding

class SiseFragment : BaseFragment() {

	/**
	 * Checks run in order: no json (network failure), then server failure. Only the sise list URL
	 * builds the adapter; other URLs are ignored here.
	 */
	override fun onResponse(responseData: ApiClient.Response) {
		super.onResponse(responseData)
		val json=responseData.json
		if(json==null) {
			DialogHelper(context).buildMessageDialog("네트워크 연결이 원활하지 않습니다.")
			return
		}
		if (!responseData.isSuccess) {
			DialogHelper.showMessage(context, responseData.message)
			return
		}
		if (responseData.url == AppConfig.getSiseListUrl()) {
			val listView=requireView().findViewById<ListView>(ResourceIds.list_view)
			// A new adapter replaces the old one on each list response. A missing "list" key makes
			// getJSONArray throw out of onResponse.
			listView.adapter=object: ObjectListAdapter(requireContext(), json.getJSONArray("list")) {
				override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
					var view=getOrInflateView(convertView, R.layout.item_sise)
					val b=view.tag as ItemSiseBinding
					try {
						// A null entry returns the view unbound. A missing "message" or "datetime"
						// is swallowed below, so a recycled view can keep its previous text.
						val jsonObject = getJsonObject(position) ?: return view
						b.contentText?.text=jsonObject.getString("message")
						b.dateTimeText?.text=jsonObject.getString("datetime")
					} catch (e: Exception) {
						// ignore
					}
					return view
				}
			}
		}
	}
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		setRootView(inflater.inflate(R.layout.fragment_sise, null, false))
		setupSubscribeSwitch()
		setupListeners()
		loadTicker()
		return getRootView()
	}

	fun setupSubscribeSwitch() {
		// The switch state comes from the stored flag, which is written only after a topic call
		// succeeds.
		val isSubscribed=PreferenceStore.instance.getBoolean(requireContext(), "subscribe_topic_sise_upbit_krw")
		val switchView=getRootView().findViewById<SwitchCompat>(ResourceIds.switch_subscribe)
		switchView.isChecked=isSubscribed
		// The progress bar opens before the async topic call, and the completion listener closes
		// it on both outcomes.
		switchView.setOnCheckedChangeListener { buttonView, isChecked ->
			showProgressBar(this)
			if(isChecked) {
				TopicSubscriber.instance.subscribe("topic_sise_upbit_krw"
					, OnCompleteListener
					{ task: Task<Void> ->
						var msg=""
						if(task.isSuccessful) {
							PreferenceStore.instance.putBoolean(requireContext()
								, "subscribe_topic_sise_upbit_krw"
								, true)
							msg="수신합니다"
						}
						else{
							buttonView.isChecked=true
							msg="변경을 실패하였습니다."
						}
						showSnackbarOnlyMessage(this, msg)
						closeProgressBar(this)
					})
			}
			else if(!isChecked) {
				TopicSubscriber.instance.unsubscribe("topic_sise_upbit_krw"
					, OnCompleteListener
					{ task: Task<Void> ->
						var msg=""
						if(task.isSuccessful) {
							PreferenceStore.instance.putBoolean(requireContext()
								, "subscribe_topic_sise_upbit_krw"
								, false)
							msg="수신하지 않습니다"
						}
						else{
							buttonView.isChecked=false
							msg="변경을 실패하였습니다."
						}
						showSnackbarOnlyMessage(this, msg)
						closeProgressBar(this)
					})

			}
		}
	}

	fun setupListeners() {

	}

	fun loadTicker()
	{
		ApiRequests.requestCurrencyRate(this, requireContext(),"11", "KRW")
	}
}
