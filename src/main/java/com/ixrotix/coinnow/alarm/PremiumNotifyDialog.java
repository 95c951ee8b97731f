/*
 * Runs a dialog that registers a premium-rate alert: the user picks an exchange from each of two
 * lists, optionally searches, picks a coin row, sets a rate and a direction, and the result is
 * posted to the server. show() wires the positive button and fetches both exchange lists into
 * their spinners. Each exchange selection stores the choice in api and calls searchCoins, which
 * fills the coin spinner once both exchanges are set. A coin selection pre-fills the rate, and
 * submitRegistration sends the selected coin row's fields. The chained setters only preselect
 * rows, and they are read when each list arrives.
 */
package com.ixrotix.coinnow.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;

import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.base.util.PreferenceStore;
import com.ixrotix.base.view.DialogHelper;
import com.ixrotix.base.view.ObjectListAdapter;
import com.ixrotix.coinnow.AppConfig;
import com.ixrotix.coinnow.R;
import com.ixrotix.coinnow.api.ApiRequests;

import app.http.ApiClient;
import app.http.ResponseCallback;
import app.ui.LoadingDialog;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expected use is construct, optionally call the chained setters, then showWithCallback or show.
 * The dialog is its own click listener for the plus and minus buttons only; the dialog buttons are
 * handled separately in show().
 */
public final class PremiumNotifyDialog extends AlertDialog implements View.OnClickListener {
    /**
     * Stays null unless showWithCallback was used, and it is only invoked after a successful
     * registration once the user taps OK on the confirmation.
     */
    private RegisterCallback callback;
    /**
     * Root of the inflated layout; every widget lookup in this class, including those inside async
     * callbacks and adapters, goes through it.
     */
    public View innerView;
    /**
     * Shared state for all listeners and callbacks: both exchange lists, the current coin rows and
     * the two selected exchanges. Spinner positions are used as indexes into these arrays, so the
     * arrays and adapters must stay in step.
     */
    private final PremiumNotifyRequest api = new PremiumNotifyRequest();

    /**
     * Preset values used only for preselection. Null or empty values skip it. Exchange
     * preselection needs both exchange and fExchange, and coin preselection needs coin, currency
     * and fCurrency all non-empty.
     */
    private String coin;
    private String currency;
    private String exchange;
    private String fCurrency;
    private String fExchange;

    /**
     * Plain text adapter used for the alert-direction spinner; each row shows String.valueOf of
     * the item, so a null item would display as "null".
     */
    public static class TextSpinnerAdapter extends ObjectListAdapter {
        public TextSpinnerAdapter(Context context, ArrayList<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            // A new row is inflated on every call, whatever view is passed in.
            View row = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_spinner_default, viewGroup, false);

            TextView textView = row.findViewById(R.id.text_view);
            textView.setText(String.valueOf(getItem(i)));

            return row;
        }
    }

    public interface RegisterCallback {
        void onRegistered();
    }

    /**
     * The whole view and its listeners are built here, so a setter called after construction still
     * takes effect because the presets are only read when responses arrive.
     */
    public PremiumNotifyDialog(final Context context) {
        super(context);
        initView();
    }

    private final void initView() {
        // Inflated without a parent because AlertDialog.setView attaches it.
        View layout = getLayoutInflater().inflate(R.layout.dialog_premium_notification_regist, null, false);
        innerView = layout;
        setView(layout);

        // Prevents an outside tap from discarding a half-filled form.
        setCanceledOnTouchOutside(false);

        AppCompatButton plusButton = innerView.findViewById(R.id.btn_plus);
        plusButton.setOnClickListener(this);
        AppCompatButton minusButton = innerView.findViewById(R.id.btn_minus);
        minusButton.setOnClickListener(this);
        setTitle(getContext()
                .getString(R.string.title_premium_notifications_add));
        // The null listener is replaced in show() so validation failures do not auto-dismiss the
        // dialog, as AlertDialog does for buttons set this way.
        setButton(DialogInterface.BUTTON_POSITIVE,
                getContext().getString(R.string.text_regist), (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext()
                .getString(R.string.text_cancel), (DialogInterface.OnClickListener) null);

        AppCompatSpinner exchangeSpinner = innerView.findViewById(R.id.spinner_exchange);
        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // Reads the row at the spinner's current position rather than i. If the list is
                // null or the position has no row, the api exchange becomes null and searchCoins
                // then skips fetching.
                JSONArray exchanges = api.getKoreanExchanges();
                String selected = null;
                if (exchanges != null) {
                    AppCompatSpinner spinner = PremiumNotifyDialog.this.getInnerView().findViewById(R.id.spinner_exchange);
                    JSONObject row = exchanges.optJSONObject(spinner.getSelectedItemPosition());
                    if (row != null) {
                        selected = row.optString("exchange");
                    }
                }
                api.setExchange(selected);
                // Every exchange change re-runs the coin search so the coin list always matches
                // the current exchange pair.
                searchCoins();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        AppCompatSpinner fExchangeSpinner = innerView.findViewById(R.id.spinner_f_exchange);
        fExchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int position, long j) {
                // The second spinner reads from the foreign exchange list ("o_list"), not the Korean
                // one, and stores the result as the f exchange.
                JSONArray foreignExchanges = api.getForeignExchanges();
                String selected = null;
                if (foreignExchanges != null) {
                    AppCompatSpinner spinner = PremiumNotifyDialog.this.getInnerView().findViewById(R.id.spinner_f_exchange);
                    JSONObject row = foreignExchanges.optJSONObject(spinner.getSelectedItemPosition());
                    if (row != null) {
                        selected = row.optString("exchange");
                    }
                }
                // A null here clears the f exchange, which also blocks searchCoins until a valid
                // row is chosen.
                api.setFExchange(selected);
                searchCoins();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        SearchView searchView = innerView.findViewById(R.id.edit_search_query);
        // Searching happens only on submit; typing alone does not refetch. Returning false leaves
        // SearchView's default submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchCoins();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        AppCompatSpinner coinSpinner = innerView.findViewById(R.id.spinner_coin);
        // Shows the selected row's current premium and copies it into the rate field as a starting
        // value, which the plus and minus buttons then adjust.
        coinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int i, long j) {

                try {
                    JSONArray coinData = api.getCoinData();
                    // Here the position i indexes coinData directly; a missing array or row leaves
                    // the label and rate untouched.
                    JSONObject row = coinData != null ? coinData.optJSONObject(i) : null;
                    if (row != null) {
                        // The label ends with the rate and a percent sign, for example
                        // premium_rate "3.25" yields a label ending in "3.25%".
                        String label = "현재 프리미엄 : " + row.optString("premium_rate") + "%";
                        TextView textView = getInnerView().findViewById(R.id.text_last_price);
                        textView.setText(label);

                        AppCompatEditText editText = getInnerView().findViewById(R.id.edit_premium_rate);
                        String premiumRate = row.optString("premium_rate");
                        if (premiumRate == null) premiumRate = "";
                        editText.setText(premiumRate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The order matters: position 0 is sent as noti_div 1 and position 1 as noti_div 2 by
        // submitRegistration.
        ArrayList<String> notiDivList = new ArrayList<>();
        notiDivList.add("% 이상 도달 시");
        notiDivList.add("% 이하 도달 시");
        AppCompatSpinner notiDivSpinner = innerView.findViewById(R.id.spinner_noti_div);
        notiDivSpinner.setAdapter(new TextSpinnerAdapter(getContext(), notiDivList));
        DialogHelper.adjustDialogTextSizes(this);
    }

    @Override
    public void onClick(View view) {
        // Any other view id is ignored, since only the two buttons register this listener.
        int id = view.getId();
        if (id == R.id.btn_minus) {
            decrementRate();
        } else if (id == R.id.btn_plus) {
            incrementRate();
        }
    }

    /**
     * Adds exactly one using BigDecimal so decimals are kept without rounding, e.g. "2.5" becomes
     * "3.5" and "-0.5" becomes "0.5". An empty field does nothing, and text that is not a number
     * throws inside the try and leaves the field unchanged.
     */
    private void incrementRate() {
        AppCompatEditText editText = innerView.findViewById(R.id.edit_premium_rate);
        if (editText.getText() != null) {
            String rateText = String.valueOf(editText.getText());
            if (rateText.length() > 0) {
                try {
                    BigDecimal rate = new BigDecimal(rateText);
                    BigDecimal one = BigDecimal.valueOf(1);
                    BigDecimal result = rate.add(one);
                    // toPlainString keeps the field in plain digits rather than scientific
                    // notation, so the value stays parseable by the next press and readable when
                    // submitted.
                    editText.setText(result.toPlainString());
                    Editable text = editText.getText();
                    Objects.requireNonNull(text);
                    // Moves the cursor to the end after replacing the text, so further typing
                    // appends to the new value.
                    editText.setSelection(text.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the callback before showing, so it is in place before any registration can complete.
     */
    public final void showWithCallback(RegisterCallback registerCallback) {
        callback = registerCallback;
        show();
    }

    /**
     * Mirror of incrementRate that subtracts one; scale is kept, so "1.50" becomes "0.50" and "0"
     * becomes "-1".
     */
    private void decrementRate() {
        AppCompatEditText editText = innerView.findViewById(R.id.edit_premium_rate);
        if (editText.getText() != null) {
            String rateText = String.valueOf(editText.getText());
            if (rateText.length() > 0) {
                try {
                    BigDecimal rate = new BigDecimal(rateText);
                    BigDecimal one = BigDecimal.valueOf(1);
                    BigDecimal result = rate.subtract(one);
                    editText.setText(result.toPlainString());
                    Editable text = editText.getText();
                    Objects.requireNonNull(text);
                    editText.setSelection(text.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: rate present, coin selected, push reception on. Only then is
     * the loading dialog shown and the request built from the selected coin row.
     */
    private void submitRegistration() {
        AppCompatEditText rateText = innerView.findViewById(R.id.edit_premium_rate);
        if (TextUtils.isEmpty(String.valueOf(rateText.getText()))) {
            new DialogHelper(getContext()).buildMessageDialog("프리미엄을 입력해주세요.");
            return;
        }
        // Spinner reports -1 when nothing is selected, which is the case while the coin list is
        // empty or not yet loaded.
        if (((AppCompatSpinner) innerView.findViewById(R.id.spinner_coin)).getSelectedItemPosition() == -1) {
            new DialogHelper(getContext()).buildMessageDialog("코인을 선택해주세요.");
            return;
        }
        // Push reception counts as on when the preference was never saved.
        if (!PreferenceStore.instance.getBooleanOrDefault(getContext(), "push_recv", true)) {
            // Only the positive answer turns push reception on and re-enters this method,
            // which then passes this check. Any other answer ends the attempt without changing the
            // setting.
            new DialogHelper(getContext()).buildTitledDialog("알림", "알림 수신이 Off로 설정되어 있습니다. 알림 수신을 On 하시겠습니까?", "예", "아니오", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        PreferenceStore preferenceStore = PreferenceStore.instance;
                        Context context = PremiumNotifyDialog.this.getContext();
                        preferenceStore.putBoolean(context, "push_recv", true);
                        submitRegistration();
                    }
                }
            });
            return;
        }
        Context context = getContext();
        // Shown before the request; it is dismissed at the top of the response callback whatever
        // the outcome.
        LoadingDialog.companion.show(context, null);
        try {
            // All five identifying fields come from the selected coin row, not from the exchange
            // spinners, so the server receives the exchange pair that the premium row itself
            // reports.
            JSONArray coinData = api.getCoinData();
            String selectedCoin = null;
            if (coinData != null) {
                JSONObject coinRow = coinData.optJSONObject(((AppCompatSpinner) innerView.findViewById(R.id.spinner_coin)).getSelectedItemPosition());
                selectedCoin = coinRow != null ? coinRow.optString("coin") : null;
            }
            String selectedCurrency = null;
            if (coinData != null) {
                JSONObject currencyRow = coinData.optJSONObject(((AppCompatSpinner) innerView.findViewById(R.id.spinner_coin)).getSelectedItemPosition());
                selectedCurrency = currencyRow != null ? currencyRow.optString("currency") : null;
            }
            String selectedFCurrency = null;
            if (coinData != null) {
                JSONObject fCurrencyRow = coinData.optJSONObject(((AppCompatSpinner) innerView.findViewById(R.id.spinner_coin)).getSelectedItemPosition());
                selectedFCurrency = fCurrencyRow != null ? fCurrencyRow.optString("f_currency") : null;
            }
            String selectedExchange = null;
            if (coinData != null) {
                JSONObject exchangeRow = coinData.optJSONObject(((AppCompatSpinner) innerView.findViewById(R.id.spinner_coin)).getSelectedItemPosition());
                selectedExchange = exchangeRow != null ? exchangeRow.optString("exchange") : null;
            }
            String selectedFExchange = null;
            if (coinData != null) {
                JSONObject fExchangeRow = coinData.optJSONObject(((AppCompatSpinner) innerView.findViewById(R.id.spinner_coin)).getSelectedItemPosition());
                selectedFExchange = fExchangeRow != null ? fExchangeRow.optString("f_exchange") : null;
            }
            // Position plus one gives the direction code: the first option sends 1 and the second
            // sends 2.
            int notiDiv = ((AppCompatSpinner) innerView.findViewById(R.id.spinner_noti_div)).getSelectedItemPosition() + 1;
            JSONObject body = new JSONObject();
            String deviceUUID = DeviceInfo.getDeviceUuid(getContext());
            // The user id is the device UUID with hyphens removed, e.g. "ab-cd-12" is sent as
            // "abcd12".
            body.put("user_id", deviceUUID.replace("-", ""));
            // With org.json, putting a null value removes the key, so a field missing from the
            // coin row is left out of the body rather than sent as null.
            body.put("exchange", selectedExchange);
            body.put("coin", selectedCoin);
            body.put("currency", selectedCurrency);
            body.put("f_exchange", selectedFExchange);
            body.put("f_currency", selectedFCurrency);
            AppCompatEditText editText = innerView.findViewById(R.id.edit_premium_rate);
            // The rate goes out as the exact typed text, unparsed, so "3.50" and "3.5" are sent
            // differently.
            body.put("rate", String.valueOf(editText.getText()));
            body.put("noti_div", notiDiv);
            // Interval is always sent as 0 from this dialog.
            body.put("interval", 0);
            ApiRequests.INSTANCE.request(AppConfig.INSTANCE.getPremiumNotiRegistUrl(), body, new ResponseCallback() {
                @Override
                public final void onResponse(ApiClient.Response response) {
                    LoadingDialog.companion.dismiss();
                    // Three outcomes: success confirms and closes, a failure with no JSON body is
                    // reported as a network problem, and any other failure shows the server's
                    // message. In both failure cases the dialog stays open for another try.
                    if (response.isSuccess()) {
                        new DialogHelper(PremiumNotifyDialog.this.getContext())
                                .buildOkDialog("등록 되었습니다.", new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        // The dialog is dismissed before the callback runs, so the
                                        // caller reacts with the form already closed.
                                        PremiumNotifyDialog.this.dismiss();
                                        if (callback != null) {
                                            RegisterCallback registerCallback = callback;
                                            Objects.requireNonNull(registerCallback);
                                            registerCallback.onRegistered();
                                        }
                                    }
                                });
                    } else if (response.getJson() == null) {
                        new DialogHelper(PremiumNotifyDialog.this.getContext()).buildMessageDialog("네트워크 연결이 원활하지 않습니다.");
                    } else {
                        DialogHelper.showMessage(PremiumNotifyDialog.this.getContext(), response.getMessage());
                    }
                }
            }, PremiumNotifyDialog.this.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // super.show() must run first, because getButton returns null until the dialog is
        // shown.
        super.show();
        // Replacing the button's own listener keeps the dialog open when validation fails or the
        // request errors, so only the success path dismisses it.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                submitRegistration();
            }
        });
        Context context = getContext();
        // Fetches both exchange lists on every show. The response holds the domestic list under
        // "k_list" and the other under "o_list".
        api.fetchExchangeLists(context, new ResponseCallback() {
            @Override
            public void onResponse(ApiClient.Response response) {
                if (response.isSuccess()) {
                    try {
                        JSONObject json = response.getJson();
                        // getJSONArray throws when a key is missing. The catch below then skips
                        // all adapter setup and preselection for this showing.
                        api.setKoreanExchanges(json != null ? json.getJSONArray("k_list") : null);
                        api.setForeignExchanges(json != null ? json.getJSONArray("o_list") : null);
                        AppCompatSpinner exchangeSpinner = getInnerView().findViewById(R.id.spinner_exchange);
                        Context context = PremiumNotifyDialog.this.getContext();
                        JSONArray exchangeList = api.getKoreanExchanges();
                        // A null list throws here, is caught, and leaves both spinners without
                        // adapters.
                        Objects.requireNonNull(exchangeList);
                        // Each row shows exchange_name and loads the img_url logo asynchronously
                        // through Picasso; an empty URL clears the image instead.
                        exchangeSpinner.setAdapter(new ObjectListAdapter(context, exchangeList) {
                            @Override
                            public View getView(int i, View view, final ViewGroup viewGroup) {
                                View itemView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.item_coin_select_exchange, viewGroup, false);
                                try {
                                    itemView.setBackground(null);
                                    JSONObject jsonObject = getJsonObject(i);
                                    TextView textView = itemView.findViewById(R.id.text_exchange_name);
                                    Objects.requireNonNull(jsonObject);
                                    textView.setText(jsonObject.optString("exchange_name"));
                                    String imgUrl = jsonObject.optString("img_url");
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        Picasso.with(getContext()).load(imgUrl).into((ImageView) itemView.findViewById(R.id.image_exchange));
                                    } else {
                                        ((ImageView) itemView.findViewById(R.id.image_exchange)).setImageDrawable(null);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return itemView;
                            }
                        });
                        AppCompatSpinner fExchangeSpinner = getInnerView().findViewById(R.id.spinner_f_exchange);
                        JSONArray foreignExchanges = api.getForeignExchanges();
                        Objects.requireNonNull(foreignExchanges);
                        fExchangeSpinner.setAdapter(new ObjectListAdapter(context, foreignExchanges) {
                            @Override
                            public View getView(int i, View view, final ViewGroup viewGroup) {
                                View itemView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.item_coin_select_exchange, viewGroup, false);

                                try {
                                    itemView.setBackground(null);
                                    JSONObject jsonObject = getJsonObject(i);
                                    TextView textView = itemView.findViewById(R.id.text_exchange_name);
                                    Objects.requireNonNull(jsonObject);
                                    textView.setText(jsonObject.optString("exchange_name"));
                                    String imgUrl = jsonObject.optString("img_url");
                                    if (!TextUtils.isEmpty(imgUrl)) {
                                        Picasso.with(getContext()).load(imgUrl).into((ImageView) itemView.findViewById(R.id.image_exchange));
                                    } else {
                                        ((ImageView) itemView.findViewById(R.id.image_exchange)).setImageDrawable(null);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return itemView;
                            }
                        });

                        // Preselection runs only when both preset exchanges are non-empty. Each
                        // list is scanned in order by its "exchange" field and the first match is
                        // selected, which is the row the selection listener then reads.
                        if (!TextUtils.isEmpty(exchange) && !TextUtils.isEmpty(fExchange)) {
                            JSONArray exchanges = api.getKoreanExchanges();
                            int length = exchanges != null ? exchanges.length() : 0;
                            for (int index = 0; index < length; index++) {
                                JSONArray rows = api.getKoreanExchanges();
                                JSONObject row;
                                String rowExchange;
                                if (rows != null && (row = rows.optJSONObject(index)) != null) {
                                    rowExchange = row.optString("exchange");
                                } else {
                                    rowExchange = null;
                                }
                                // Objects.equals lets a missing row (null) be compared without
                                // throwing, and it never matches a non-empty preset.
                                if (Objects.equals(rowExchange, exchange)) {
                                    ((AppCompatSpinner) getInnerView().findViewById(R.id.spinner_exchange)).setSelection(index);
                                    // break rather than return, so the second list is still
                                    // scanned after the first match.
                                    break;
                                }
                            }
                            JSONArray fExchanges = api.getForeignExchanges();
                            int fLength = fExchanges != null ? fExchanges.length() : 0;
                            for (int fIndex = 0; fIndex < fLength; fIndex++) {
                                JSONArray fRows = api.getForeignExchanges();
                                JSONObject fRow;
                                String rowExchange;
                                if (fRows != null && (fRow = fRows.optJSONObject(fIndex)) != null) {
                                    rowExchange = fRow.optString("exchange");
                                } else {
                                    rowExchange = null;
                                }
                                if (Objects.equals(rowExchange, fExchange)) {
                                    ((AppCompatSpinner) getInnerView().findViewById(R.id.spinner_f_exchange)).setSelection(fIndex);
                                    // Ends the callback after the first matching f exchange; when
                                    // no row matches, the spinner keeps its current position.
                                    return;
                                }
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches premium rows for the exchange pair stored in api, filtered by the current search
     * text, which may be empty. Nothing is requested until both exchanges are set, so the first
     * selection alone does not search.
     */
    private void searchCoins() {
        try {
            SearchView searchView = innerView.findViewById(R.id.edit_search_query);
            String query = searchView.getQuery().toString();
            if (!(api.getExchange() == null || api.getFExchange() == null)) {
                Context context = getContext();
                api.fetchPremium(context, query, new ResponseCallback() {
                    @Override
                    public void onResponse(ApiClient.Response response) {
                        if (response.isSuccess()) {
                            try {
                                JSONObject json = response.getJson();
                                // Each response replaces the coin rows and the adapter, so the
                                // coin selection resets to the new list and stays aligned with
                                // coinData indexes.
                                api.setCoinData(json != null ? json.getJSONArray("list") : null);
                                AppCompatSpinner spinner = getInnerView().findViewById(R.id.spinner_coin);
                                Context context = PremiumNotifyDialog.this.getContext();
                                JSONArray coinData = api.getCoinData();
                                Objects.requireNonNull(coinData);
                                spinner.setAdapter(new ObjectListAdapter(context, coinData) {
                                    @Override
                                    public View getView(int i, View view, final ViewGroup viewGroup) {
                                        View itemView = LayoutInflater.from(getContext())
                                                .inflate(R.layout.item_coin_select_exchange, viewGroup, false);
                                        try {
                                            itemView.setBackground(null);
                                            JSONObject jsonObject = getJsonObject(i);
                                            TextView textView = itemView.findViewById(R.id.text_exchange_name);
                                            // Row label is coin/currency->f_currency; for example
                                            // BTC, KRW and USDT give "BTC/KRW->USDT".
                                            textView.setText((jsonObject != null ? jsonObject.optString("coin") : null) + "/" + (jsonObject != null ? jsonObject.optString("currency") : null) + "->" + (jsonObject != null ? jsonObject.optString("f_currency") : null));
                                            String icon = jsonObject != null ? jsonObject.optString("icon") : null;
                                            if (!TextUtils.isEmpty(icon)) {
                                                Picasso.with(getContext()).load(icon).into((ImageView) itemView.findViewById(R.id.image_exchange));
                                            } else {
                                                ((ImageView) itemView.findViewById(R.id.image_exchange)).setImageDrawable(null);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return itemView;
                                    }
                                });
                                // Selects the first row whose coin, currency and f_currency all
                                // equal the presets. This is re-applied after every search
                                // response while the presets are set.
                                if (!TextUtils.isEmpty(coin) && !TextUtils.isEmpty(currency) && !TextUtils.isEmpty(fCurrency)) {
                                    JSONArray coins = api.getCoinData();
                                    int length = coins != null ? coins.length() : 0;
                                    for (int i = 0; i < length; i++) {
                                        JSONArray coinRows = api.getCoinData();
                                        JSONObject coinObject;
                                        String rowCoin;
                                        if (coinRows != null && (coinObject = coinRows.optJSONObject(i)) != null) {
                                            rowCoin = coinObject.optString("coin");
                                        } else {
                                            rowCoin = null;
                                        }
                                        if (Objects.equals(rowCoin, coin)) {
                                            JSONArray currencyRows = api.getCoinData();
                                            JSONObject currencyObject;
                                            String rowCurrency;
                                            if (currencyRows != null && (currencyObject = currencyRows.optJSONObject(i)) != null) {
                                                rowCurrency = currencyObject.optString("currency");
                                            } else {
                                                rowCurrency = null;
                                            }
                                            if (Objects.equals(rowCurrency, currency)) {
                                                JSONArray fCurrencyRows = api.getCoinData();
                                                JSONObject fCurrencyObject;
                                                String rowFCurrency;
                                                if (fCurrencyRows != null && (fCurrencyObject = fCurrencyRows.optJSONObject(i)) != null) {
                                                    rowFCurrency = fCurrencyObject.optString("f_currency");
                                                } else {
                                                    rowFCurrency = null;
                                                }
                                                if (Objects.equals(rowFCurrency, fCurrency)) {
                                                    ((AppCompatSpinner) getInnerView().findViewById(R.id.spinner_coin)).setSelection(i);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chainable preset setter; the value is read only when the exchange lists arrive.
     */
    public final PremiumNotifyDialog setExchange(String value) {
        exchange = value;
        return this;
    }

    /**
     * Chainable preset for coin preselection, applied after each coin search response.
     */
    public final PremiumNotifyDialog setCoin(String value) {
        coin = value;
        return this;
    }

    public final PremiumNotifyDialog setCurrency(String value) {
        currency = value;
        return this;
    }

    public final PremiumNotifyDialog setFExchange(String value) {
        fExchange = value;
        return this;
    }

    public final PremiumNotifyDialog setFCurrency(String value) {
        fCurrency = value;
        return this;
    }

    /**
     * Exposes the inflated layout root that every lookup in this dialog goes through.
     */
    public final View getInnerView() {
        return innerView;
    }
}
