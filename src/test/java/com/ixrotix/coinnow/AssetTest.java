/*
 * Robolectric tests of the asset tab in NewMainActivity. They cover choosing an exchange,
 * registering API keys that the server checks, filling keys from a scan result, the per-key
 * balance list with its total, the detail screen with disconnecting, and the form's empty-field
 * messages. Each test builds a fresh activity through openAssetTab() and drives the nav host by
 * clicking views found in the current primary fragment. Between steps it waits with
 * awaitDestination or TestSupport.awaitMain. Keys go through the application's
 * ApiKeyDatabaseHelper, and credentials per exchange code come from stubs/server/data.json through
 * account().
 */
package com.ixrotix.coinnow;

import static com.ixrotix.coinnow.TestSupport.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.client.android.Intents;
import com.ixrotix.base.util.DeviceInfo;
import com.ixrotix.coinnow.activity.NewMainActivity;
import com.ixrotix.coinnow.activity.ui.asset.AssetViewModel;
import com.ixrotix.coinnow.api.ApiRequests;
import com.ixrotix.coinnow.api.ExchangeBalanceApi;
import com.ixrotix.coinnow.database.ApiKeyDatabaseHelper;
import com.journeyapps.barcodescanner.CaptureActivity;

import app.crypto.SeedCipher;
import app.http.ApiClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {
    /**
     * Set by openAssetTab and read by nav(), current() and every view lookup. A test must call
     * openAssetTab, directly or through openAddDetail, before using those helpers.
     */
    private NewMainActivity activity;

    // ---- the jobs, through NewMainActivity's nav host ----

    @Test
    public void chooseAnExchange() {
        openAssetTab();
        // A new database holds no keys, so the tab shows its empty layout, and btn_add there leads
        // to the exchange choice.
        awaitMain(() -> view(R.id.layout_empty).getVisibility() == View.VISIBLE);
        view(R.id.btn_add).performClick();
        awaitDestination(R.id.navigation_asset_add);
        // The exchange list fills asynchronously, so waiting for one row to appear ensures rows
        // are bound before they are checked.
        awaitMain(() -> row("업비트") != null);
        // exchangeList less the exchanges ExchangeBalanceApi cannot ask (5, Bitfinex)
        for (String name : new String[]{"빗썸", "업비트", "바이낸스", "코인원", "코빗"}) assertNotNull(name, row(name));
        assertNull(row("비트파이넥스"));

        // This row's form hides the account id field and the QR link. The forms in the QR-code and
        // empty-field tests show them.
        row("빗썸").performClick();
        awaitDestination(R.id.navigation_asset_add_detail);
        assertEquals("거래소 연결 - 빗썸", text(R.id.toolbar_title));
        assertEquals("빗썸", text(R.id.edit_name));
        assertEquals(View.GONE, view(R.id.layout_id).getVisibility());
        assertEquals(View.GONE, view(R.id.text_qr_code).getVisibility());
        // The two screens use different back buttons, btn_back on the form and button_back on the
        // exchange list. Each pops one destination.
        view(R.id.btn_back).performClick();
        awaitDestination(R.id.navigation_asset_add);
        view(R.id.button_back).performClick();
        awaitDestination(R.id.navigation_asset);
    }

    @Test
    public void registerAKeyCheckedByTheExchange() throws Exception {
        // Credentials for exchange code 11 from data.json. Appending text to the secret makes the
        // server refuse the first attempt with status 401.
        JSONObject upbit = account("11");
        openAddDetail("업비트");
        type(R.id.edit_name, "내 업비트");
        type(R.id.edit_api_key, upbit.getString("api_key"));
        type(R.id.edit_api_secret, upbit.getString("secret") + "wrong");
        view(R.id.btn_register).performClick();
        // dismiss() returns the message before pressing the positive button, so the refusal text
        // can be checked after the dialog closes. Nothing is stored on refusal.
        String refused = dismiss(awaitDialog("거래소 API 결과 - 401"));
        assertTrue(refused, refused.contains("Jwt 토큰 검증에 실패했습니다."));
        assertTrue(db().queryApiKeys(null).isEmpty());

        type(R.id.edit_api_secret, upbit.getString("secret"));
        view(R.id.btn_register).performClick();
        // Success pops back to the asset tab. The new row shows a placeholder until the balance
        // reply arrives, then digits with comma grouping and KRW.
        AlertDialog ok = awaitDialog("등록되었습니다.");
        ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDestination(R.id.navigation_asset);
        awaitMain(() -> row("내 업비트") != null && amount(row("내 업비트")).matches("[0-9,]+ KRW"));

        // stored encrypted with the device key, read back plain
        List<Map<String, Object>> keys = db().queryApiKeys(null);
        // queryApiKeys hands the secret back in plain form, while the raw api_manage row must
        // differ from the plain key. The stored secret must decrypt through SeedCipher, keyed by
        // this device's UUID, back to the plain secret.
        assertEquals(1, keys.size());
        assertEquals(upbit.getString("secret"), keys.get(0).get("api_secret"));
        assertEquals("11", keys.get(0).get("exchange"));
        try (Cursor c = db().getReadableDatabase().rawQuery("select api_key, api_secret from api_manage", null)) {
            c.moveToFirst();
            assertNotEquals(upbit.getString("api_key"), c.getString(0));
            assertEquals(upbit.getString("secret"), SeedCipher.INSTANCE.decrypt(DeviceInfo.getDeviceUuid(activity), c.getString(1)));
        }
    }

    @Test
    public void binanceKeysFromAScannedQrCode() throws Exception {
        JSONObject binance = account("16");
        openAddDetail("바이낸스");
        // The QR link is offered for this exchange. Clicking it starts zxing's CaptureActivity for
        // a result, which Robolectric only records.
        assertEquals(View.VISIBLE, view(R.id.text_qr_code).getVisibility());
        view(R.id.text_qr_code).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // the camera is a device: the scanner's answer is handed back as zxing returns it
        Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT,
                new JSONObject().put("apiKey", binance.getString("api_key")).put("secretKey", binance.getString("secret")).toString());
        // The result is delivered against the recorded intent, so the form's result handler reads
        // the JSON text and fills both fields from apiKey and secretKey.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals(binance.getString("api_key"), text(R.id.edit_api_key));
        assertEquals(binance.getString("secret"), text(R.id.edit_api_secret));

        view(R.id.btn_register).performClick();
        awaitDialog("등록되었습니다.");
        // The database holds a single key, so index 0 is the one just registered, stored under
        // code 16.
        assertEquals("16", db().queryApiKeys(null).get(0).get("exchange"));
    }

    @Test
    public void assetListOneRowPerKeyWithTotals() throws Exception {
        // A fresh tab again starts empty. The empty text and button are checked before any key
        // exists.
        openAssetTab();
        awaitMain(() -> view(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertEquals("자산 정보를 추가해 주세요.", text(R.id.text_empty));
        assertEquals("추가", text(R.id.btn_empty));
        // The view model is asked for with the current fragment as owner. Waiting for its list
        // subject ensures the first, empty load is done before keys are added behind the tab's
        // back.
        AssetViewModel vm = new ViewModelProvider(current()).get(AssetViewModel.class);
        awaitMain(() -> vm.getListSubject().getValue() != null);

        // Rows inserted straight into the database are seen only when the tab reloads. The value
        // insertApiKey returns is later used as the tag that ties a reply to this row.
        db().insertApiKey("업비트 계정", "11", account("11").getString("api_key"), account("11").getString("secret"), null, null);
        String bithumb = db().insertApiKey("빗썸 계정", "1", account("1").getString("api_key"), account("1").getString("secret"), null, null);
        // back from the add screen: the tab comes back with the exchange list it already holds
        view(R.id.btn_add).performClick();
        awaitDestination(R.id.navigation_asset_add);
        // While the add screen is shown, neither subject may keep an observer from the asset view
        // that was left.
        assertFalse(vm.getListSubject().hasObservers() || vm.getExchangeSubject().hasObservers());
        view(R.id.button_back).performClick();
        // one main-looper task at a time, so the rows are seen before any balance answer is handled
        for (long end = System.currentTimeMillis() + 20_000; row("업비트 계정") == null || row("빗썸 계정") == null; ) {
            // runOneTask does not move the looper clock, so each pass runs one queued task. The
            // real-time limit is the only bound.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.GONE, view(R.id.layout_empty).getVisibility());
        // Three dots is the placeholder a row keeps until its own balance reply is handled.
        assertEquals("...", amount(row("업비트 계정")));
        assertEquals("...", amount(row("빗썸 계정")));

        awaitMain(() -> !amount(row("업비트 계정")).equals("...") && !amount(row("빗썸 계정")).equals("..."));
        long sum = 0;
        for (String name : new String[]{"업비트 계정", "빗썸 계정"}) {
            String a = amount(row(name));
            // The regex's [1-9] rejects zero and leading zeros. Commas and the unit are stripped
            // before summing, so 1,234 KRW and 5,000 KRW give 6234.
            assertTrue(a, a.matches("[1-9][0-9,]* KRW"));
            sum += Long.parseLong(a.replaceAll("[^0-9]", ""));
        }
        long total = sum;
        // Child 0 of the list is the total row. %,d groups the sum with commas the same way, so
        // 6234 prints as 6,234.
        awaitMain(() -> amount(list().getChildAt(0)).equals(String.format("총 자산 : %,d KRW", total)));
        // Code 11 rows use the round_upbit background and white exchange text.
        assertEquals(R.drawable.round_upbit, shadowOf(row("업비트 계정").getBackground()).getCreatedFromResId());
        assertEquals(0xFFFFFFFF, ((TextView) row("업비트 계정").findViewById(R.id.text_exchange)).getCurrentTextColor());

        // an exchange reply the backend cannot read leaves the row with the failure text
        ApiRequests.INSTANCE.submitDataWithTag(vm, activity, "1", "", "", "Balance", "{\"status\":\"5600\",\"message\":\"점검 중\"}", bithumb);
        // The reply goes through submitDataWithTag with the view model as callback and the second
        // row's id as tag. The unreadable body therefore reaches that row by the same path as a
        // real balance.
        awaitMain(() -> amount(row("빗썸 계정")).equals("조회 실패"));

        // a result with no total counts as nothing and shows the failure text
        String upbitKey = db().queryApiKeys(null).get(0).get("_id").toString();
        // A hand-built response with an empty result object, tagged with the first row's _id. With
        // both rows failed, the total drops to 0.
        vm.onResponse(new ApiClient(null).new Response(AppConfig.INSTANCE.getParseApiUrl(), null, upbitKey, new JSONObject("{\"result\":{}}"), null));
        awaitMain(() -> amount(row("업비트 계정")).equals("조회 실패") && amount(list().getChildAt(0)).equals("총 자산 : 0 KRW"));
    }

    @Test
    public void assetDetailCoinsOpenCoinDetailAndDisconnect() throws Exception {
        // The key exists before the activity is built, so the tab's first load already lists it.
        db().insertApiKey("내 업비트", "11", account("11").getString("api_key"), account("11").getString("secret"), null, null);
        openAssetTab();
        awaitMain(() -> row("내 업비트") != null && amount(row("내 업비트")).matches("[0-9,]+ KRW"));
        String total = amount(row("내 업비트"));
        row("내 업비트").performClick();
        awaitDestination(R.id.navigation_asset_detail);
        assertEquals("내 업비트", text(R.id.toolbar_title));
        // The detail screen's balance must match the amount the list row showed. BTC is awaited
        // because the coin rows load after the balance.
        awaitMain(() -> text(R.id.text_balance_amount).equals(total) && row("BTC") != null);
        assertEquals("0.0512", ((TextView) row("BTC").findViewById(R.id.text_amount)).getText().toString());
        assertTrue(((TextView) row("BTC").findViewById(R.id.text_value)).getText().toString().matches("≈ [0-9,]+ 원"));

        // After a full idle the destination is unchanged, so the KRW row leads nowhere.
        row("KRW").performClick();   // cash has no market
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_asset_detail, nav().getCurrentDestination().getId());
        row("BTC").performClick();
        awaitDestination(R.id.navigation_coin_detail);
        // Coin detail receives a JSON string under the data argument. Its exchange, coin and
        // currency must come through as 11, BTC and KRW.
        JSONObject coin = new JSONObject(nav().getBackStackEntry(R.id.navigation_coin_detail).getArguments().getString("data"));
        assertEquals("11/BTC/KRW", coin.getString("exchange") + "/" + coin.getString("coin") + "/" + coin.getString("currency"));

        nav().popBackStack();
        awaitDestination(R.id.navigation_asset_detail);
        view(R.id.button_disconnect).performClick();
        AlertDialog ask = awaitDialog("연동해제 하시겠습니까? - 내 업비트");
        // Confirming deletes the only key and returns to the asset tab, which reloads into its
        // empty layout.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDestination(R.id.navigation_asset);
        assertTrue(db().queryApiKeys(null).isEmpty());
        awaitMain(() -> view(R.id.layout_empty).getVisibility() == View.VISIBLE);

        // a balance reply that comes after the keys are gone is dropped
        AssetViewModel vm = new ViewModelProvider(current()).get(AssetViewModel.class);
        // The wrapper calls onResponse and records that it ran. The tag gone matches no row, so
        // after the reply the exchange subject's held value is still null.
        boolean[] handled = {false};
        ApiRequests.INSTANCE.submitDataWithTag(r -> {
            vm.onResponse(r);
            handled[0] = true;
        }, activity, "11", "", "", "Balance", "[]", "gone");
        awaitMain(() -> handled[0]);
        assertNull(vm.getExchangeSubject().getValue().getValue());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void bithumbAndBinanceSignaturesMadeWithAWrongSecretAreRefused() throws Exception {
        // For exchange codes 1 and 16, a secret with one extra character yields a refused
        // signature. No body reaches saveBalance, and the message carries the code and status 400
        // after a fixed prefix.
        for (String exchange : new String[]{"1", "16"}) {
            JSONObject acc = account(exchange);
            String[] bad = balance(exchange, acc.getString("api_key"), acc.getString("secret") + "0");
            assertNull(exchange, bad[0]);
            assertTrue(bad[1], bad[1].startsWith("자산 정보를 가져오는데 실패하였습니다.(" + exchange + ") \n거래소 API 결과 - 400 : "));
        }
    }

    @Test
    public void emptyFieldsEachHaveTheirMessage() {
        openAssetTab();
        Bundle args = new Bundle();
        // 23 is the exchange that also needs an account id
        args.putString("data", "{\"exchange\":\"23\",\"exchange_name\":\"캐셔레스트\",\"exchange_url\":\"https://www.cashierest.com\"}");
        // The form is opened through the nav controller with a hand-built data argument rather
        // than a list row. The exchange code in it decides which fields show.
        nav().navigate(R.id.navigation_asset_add_detail, args);
        awaitDestination(R.id.navigation_asset_add_detail);
        assertEquals(View.VISIBLE, view(R.id.layout_id).getVisibility());
        String[] messages = {"계정 ID를 입력하세요.", "API KEY를 입력하세요.", "API SECRET을 입력하세요."};
        int[] fields = {R.id.edit_id, R.id.edit_api_key, R.id.edit_api_secret};
        // Each pass presses register with one more field filled, so the messages follow field
        // order: account id, then API key, then secret. Typing x fills the field just named, and
        // every dialog carries the same title.
        for (int i = 0; i < fields.length; i++) {
            view(R.id.btn_register).performClick();
            assertEquals("알림", ((TextView) awaitDialog(messages[i]).findViewById(R.id.alertTitle)).getText().toString());
            dismiss(awaitDialog(messages[i]));
            type(fields[i], "x");
        }
        // With the three fields filled, clearing the prefilled display name triggers its own
        // message, and nothing is saved.
        type(R.id.edit_name, "");
        view(R.id.btn_register).performClick();
        dismiss(awaitDialog("표시명을 입력하세요."));
        assertTrue(db().queryApiKeys(null).isEmpty());
    }

    // ---- helpers ----

    private void openAssetTab() {
        // setup() takes the activity to resumed. Selecting the tab item makes the nav host move to
        // the asset destination.
        activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_asset);
        awaitDestination(R.id.navigation_asset);
    }

    private void openAddDetail(String name) {
        openAssetTab();
        view(R.id.btn_add).performClick();
        awaitDestination(R.id.navigation_asset_add);
        awaitMain(() -> row(name) != null);
        row(name).performClick();
        awaitDestination(R.id.navigation_asset_add_detail);
    }

    private NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private Fragment current() {
        // The nav host's primary navigation fragment belongs to the current destination. It can be
        // null mid-transition, which awaitDestination allows for.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Ready only when the destination id matches and the primary fragment is resumed and of the
     * destination's class. This keeps the outgoing fragment from being used during a swap.
     */
    private void awaitDestination(int id) {
        awaitMain(() -> nav().getCurrentDestination().getId() == id && current() != null && current().isResumed()
                && current().getClass().getName().equals(((FragmentNavigator.Destination) nav().getCurrentDestination()).getClassName()));
    }

    private View view(int id) {
        // Lookups stay inside the current fragment's view, so ids reused across screens resolve to
        // the one shown. requireView throws once the view is destroyed.
        return current().requireView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((EditText) view(id)).setText(s);
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.list);
    }

    /** The shown list row holding a text view with exactly this text. */
    private View row(String text) {
        // Only attached, VISIBLE children are searched, so scrolled-out or hidden rows are not
        // found. Null when nothing matches lets callers use row() as a wait condition.
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getVisibility() == View.VISIBLE && holds(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static boolean holds(View v, String text) {
        // Exact match against any TextView under v, EditText included.
        if (v instanceof TextView) return ((TextView) v).getText().toString().equals(text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static String amount(View row) {
        return ((TextView) row.findViewById(R.id.text_balance_amount)).getText().toString();
    }

    private static AlertDialog awaitDialog(String part) {
        // The wait holds only when the latest dialog, a showing AlertDialog, contains part in its
        // message. An older dialog with the same text does not count, and the same latest dialog
        // is returned.
        awaitMain(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && message(d).contains(part);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    private static String dismiss(AlertDialog d) {
        String m = message(d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return m;
    }

    private static ApiKeyDatabaseHelper db() {
        return ((CoinnowApplication) RuntimeEnvironment.getApplication()).getDatabase();
    }

    private static JSONObject account(String exchange) throws Exception {
        // The file is read again on every call, relative to the working directory. The accounts
        // object is keyed by exchange code, such as 11.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        return new JSONObject(data).getJSONObject("accounts").getJSONObject(exchange);
    }

    /** {the body handed to saveBalance, the message shown} for one balance check as the app signs it. */
    private static String[] balance(String exchange, String key, String secret) {
        // The anonymous subclass captures both outputs. The wait ends when either callback has
        // written its slot, so usually one of the pair is still null on return.
        String[] out = new String[2];
        Map<String, Object> params = new HashMap<>();
        params.put("exchange", exchange);
        params.put("api_key", key);
        params.put("api_secret", secret);
        new ExchangeBalanceApi.BalanceThread(RuntimeEnvironment.getApplication(), params, null) {
            @Override
            public void saveBalance(String resultData) {
                out[0] = resultData;
            }

            @Override
            public void showMessage(String message) {
                out[1] = message;
            }
        }.start();
        awaitMain(() -> out[0] != null || out[1] != null);
        return out;
    }
}
