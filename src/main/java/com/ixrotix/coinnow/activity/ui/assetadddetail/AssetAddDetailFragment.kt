/*
 * Lets the user enter API credentials for one exchange, picked on an earlier screen, and stores
 * them in the app database once BalanceThread calls back through saveBalance. onCreateView
 * inflates the layout into rootView and calls setupViews. setupViews reads the exchange code and
 * name from the "data" argument, shows or hides the account-ID row and the QR option for that
 * code, and wires up the buttons. Pressing register checks the fields, shows the progress bar and
 * starts RegisterTask, whose overrides close the bar. A scanned QR code fills the key fields
 * through onActivityResult.
 */
package com.ixrotix.coinnow.activity.ui.assetadddetail

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.result.closeProgressBar
import app.http.ResponseCallback
import app.result.showProgressBar
import com.google.zxing.integration.android.IntentIntegrator
import com.ixrotix.base.view.DialogHelper
import com.ixrotix.coinnow.R
import com.ixrotix.coinnow.api.ExchangeBalanceApi.BalanceThread
import com.ixrotix.coinnow.base.BaseFragment
import org.json.JSONObject

class AssetAddDetailFragment : BaseFragment() {

    /**
     * Set only when the account-ID row is shown; the register click uses it to decide whether
     * edit_id must be filled.
     */
    private var layoutVisible = false
    /**
     * Exchange code, compared with "23" and "16" below; being lateinit, reading it before it is
     * parsed from the arguments throws UninitializedPropertyAccessException.
     */
    private lateinit var exchange: String
    private lateinit var exchangeName: String

    fun initExtras() {
    }

    fun setupViews() {
        rootView.findViewById<AppCompatImageButton>(R.id.btn_back).setOnClickListener {
            activity?.onBackPressed()
        }
        if (arguments != null) {
            // Expected to be a JSON object string; getString throws JSONException if any of the
            // three keys is absent, and the catch below leaves the later fields unassigned.
            val data = requireArguments().getString("data")
            if (data != null) {
                try {
                    val jsonData = JSONObject(data)
                    exchange = jsonData.getString("exchange")
                    exchangeName = jsonData.getString("exchange_name")
                    val exchangeUrl = jsonData.getString("exchange_url")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Exchange "23" also needs an account ID
        if (exchange == "23") {
            layoutVisible = true
            val layout = rootView.findViewById<LinearLayout>(R.id.layout_id)
            layout.visibility = View.VISIBLE
        }
        val titleView = rootView.findViewById<TextView>(R.id.toolbar_title)
        // For example, the localized title, then " - ", then the exchange name from the arguments.
        titleView.text = getString(R.string.title_asset_add) + " - " + exchangeName
        // Importing keys from a QR code is only offered for exchange "16"
        if (exchange != "16") {
            val qrCodeText = rootView.findViewById<TextView>(R.id.text_qr_code)
            qrCodeText.visibility = View.GONE
        }
        val edDisplayName = rootView.findViewById<EditText>(R.id.edit_name)
        // Pre-fills the display name with the exchange name, so the display-name check passes
        // unless the user clears it.
        edDisplayName.setText(exchangeName)
        rootView.findViewById<Button>(R.id.btn_register).setOnClickListener {
            // Fields are checked in this order: ID, key, secret, display name; the first empty one
            // shows a dialog and returns from the click without sending anything.
            if (layoutVisible) {
                val editId = requireView().findViewById<EditText>(R.id.edit_id)
                if (editId.text.isNullOrEmpty()) {
                    DialogHelper.showMessage(requireContext(), "계정 ID를 입력하세요.")
                    return@setOnClickListener
                }
            }

            val editApikey = requireView().findViewById<EditText>(R.id.edit_api_key)
            if (editApikey.text.isNullOrEmpty()) {
                DialogHelper.showMessage(requireContext(), "API KEY를 입력하세요.")
                return@setOnClickListener
            }

            val editApiSecret = requireView().findViewById<EditText>(R.id.edit_api_secret)
            if (editApiSecret.text.isNullOrEmpty()) {
                DialogHelper.showMessage(requireContext(), "API SECRET을 입력하세요.")
                return@setOnClickListener
            }

            val editDisplayName = requireView().findViewById<EditText>(R.id.edit_name)
            if (editDisplayName.text.isNullOrEmpty()) {
                DialogHelper.showMessage(requireContext(), "표시명을 입력하세요.")
                return@setOnClickListener
            }
            // Values are trimmed before sending, but the emptiness checks above test the untrimmed
            // text.
            val params = mapOf(
                "exchange" to exchange,
                "api_key" to requireView().findViewById<EditText>(R.id.edit_api_key).text.toString().trim(),
                "api_secret" to requireView().findViewById<EditText>(R.id.edit_api_secret).text.toString().trim(),
                "user_id" to requireView().findViewById<EditText>(R.id.edit_id).text.toString().trim()
            )
            // Closed later by RegisterTask, in showMessage or in saveBalance.
            this@AssetAddDetailFragment.showProgressBar()
            // No callback is passed; results reach this fragment only through RegisterTask's
            // overrides.
            RegisterTask(requireContext(), params, null).start()
        }
        rootView.findViewById<TextView>(R.id.text_qr_code).setOnClickListener {
            // forSupportFragment routes the scanner's result back to this fragment's
            // onActivityResult rather than to the activity.
            IntentIntegrator.forSupportFragment(this@AssetAddDetailFragment).run {
                setOrientationLocked(false)
                initiateScan()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns null for request codes the scanner did not start; those are handed to super.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // contents is null when the scan is cancelled, so the fields are left as they are.
            if (result.contents != null) {
                try {
                    // The QR text must be a JSON object with apiKey and secretKey; invalid JSON is
                    // only logged.
                    val jsonData = JSONObject(result.contents)
                    if (exchange == "16") {
                        rootView.findViewById<EditText>(R.id.edit_api_key).setText(jsonData.getString("apiKey"))
                        rootView.findViewById<EditText>(R.id.edit_api_secret).setText(jsonData.getString("secretKey"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * rootView must be set before setupViews, because every view lookup there goes through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewModel = ViewModelProvider(this).get(AssetAddDetailViewModel::class.java)
        rootView = inflater.inflate(R.layout.fragment_asset_add_detail, container, false)
        setupViews()
        initExtras()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner class, so its overrides can reach this fragment's views, exchange code and progress
     * bar; params is handed to BalanceThread and read back in saveBalance.
     */
    inner class RegisterTask(context: Context, params: Map<String, Any>, callback: ResponseCallback?) : BalanceThread(context, params, callback) {
        override fun showMessage(message: String) {
            super.showMessage(message)
            // Closing here after the base message means a message path also clears the progress
            // bar.
            this@AssetAddDetailFragment.closeProgressBar()
        }

        override fun saveBalance(resultData: String) {
            this@AssetAddDetailFragment.closeProgressBar()

            // With the safe calls, a null application or database skips the insert, but the dialog
            // below still appears; user_pw is never put in params, so that argument is null.
            coinnowApplication?.database?.insertApiKey(
                requireView().findViewById<EditText>(R.id.edit_name).text.toString().trim(),
                exchange,
                params["api_key"] as String,
                params["api_secret"] as String,
                params["user_id"] as? String,
                params["user_pw"] as? String
            )
            DialogHelper(requireContext()).buildOkDialog("등록되었습니다.", DialogInterface.OnClickListener { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Navigation happens only after the positive button, through the activity's
                    // nav_host_fragment controller.
                    activity?.let { Navigation.findNavController(it, R.id.nav_host_fragment)?.navigate(R.id.navigation_asset) }
                }
            })
        }
    }
}
