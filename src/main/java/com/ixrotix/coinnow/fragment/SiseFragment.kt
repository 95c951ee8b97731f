/*
 * Fragment that lists price messages and offers a switch for the "topic_sise_upbit_krw" push
 * topic. onCreateView inflates the layout, sets the switch from the stored preference and requests
 * the list with the fragment as the callback. onResponse then binds the returned "list" array to
 * the ListView. The switch subscribes or unsubscribes through TopicSubscriber and writes the
 * preference only on success. On failure it resets the switch from the stored value.
 */
package com.ixrotix.coinnow.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import app.http.ApiClient
import app.result.closeProgressBar
import app.result.showProgressBar
import app.result.showSnackbarOnlyMessage
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ixrotix.base.push.TopicSubscriber
import com.ixrotix.base.util.PreferenceStore
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.base.view.ObjectListAdapter
import com.ixrotix.coinnow.AppConfig
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.api.ApiRequests
import com.ixrotix.coinnow.base.BaseFragment
import com.ixrotix.coinnow.databinding.ChatMessageBinding

class SiseFragment : BaseFragment() {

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
		// Only siseListUrl replies fill the list, and each one installs a fresh adapter over the
		// new array.
		if (responseData.url == AppConfig.INSTANCE.siseListUrl) {
			val listView=requireView().findViewById<ListView>(R.id.list_view)
			listView.adapter=object: ObjectListAdapter(requireContext(), json.getJSONArray("list")) {
				override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
					var view=getOrInflateView(convertView, R.layout.item_sise)
					val binding=view.tag as ChatMessageBinding
					try {
						// A null entry returns the recycled view unchanged, so it may still show
						// an earlier row's text.
						val jsonObject = getJsonObject(position) ?: return view
						binding.textCont.text=jsonObject.getString("message")
						binding.textDatetime.text=jsonObject.getString("datetime")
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
		loadSiseList()
		return getRootView()
	}

	fun setupSubscribeSwitch() {
		val isSubscribed=PreferenceStore.instance.getBoolean(requireContext(), "subscribe_topic_sise_upbit_krw")
		val switchView=getRootView().findViewById<SwitchCompat>(R.id.switch_subscribe)
		switchView.isChecked=isSubscribed
		// The progress bar opens on every toggle and is closed at the end of both completion
		// handlers.
		switchView.setOnCheckedChangeListener { buttonView, isChecked ->
			this.showProgressBar()
			if(isChecked) {
				TopicSubscriber.instance.subscribe("topic_sise_upbit_krw"
					, OnCompleteListener
					{ task: Task<Void> ->
						var msg=""
						if(task.isSuccessful) {
							PreferenceStore.instance.putBoolean(buttonView.context
								, "subscribe_topic_sise_upbit_krw"
								, true)
							msg="수신합니다"
						}
						else{
							// The listener is detached before setupSubscribeSwitch puts back the
							// stored state, so that change starts no new request.
							// setupSubscribeSwitch then attaches the listener again. For example,
							// if a subscribe fails while the preference is still false, the switch
							// silently returns to off.
							buttonView.setOnCheckedChangeListener(null)
							setupSubscribeSwitch()
							msg="변경을 실패하였습니다."
						}
						this.showSnackbarOnlyMessage(msg)
						this.closeProgressBar()
					})
			}
			else if(!isChecked) {
				TopicSubscriber.instance.unsubscribe("topic_sise_upbit_krw"
					, OnCompleteListener
					{ task: Task<Void> ->
						var msg=""
						if(task.isSuccessful) {
							PreferenceStore.instance.putBoolean(buttonView.context
								, "subscribe_topic_sise_upbit_krw"
								, false)
							msg="수신하지 않습니다"
						}
						else{
							buttonView.setOnCheckedChangeListener(null)
							setupSubscribeSwitch()
							msg="변경을 실패하였습니다."
						}
						this.showSnackbarOnlyMessage(msg)
						this.closeProgressBar()
					})

			}
		}
	}

	fun setupListeners() {

	}

	fun loadSiseList()
	{
		// The reply arrives in onResponse, matched by siseListUrl.
		ApiRequests.INSTANCE.requestSiseList(this, requireContext(),"11", "KRW")
	}
}
