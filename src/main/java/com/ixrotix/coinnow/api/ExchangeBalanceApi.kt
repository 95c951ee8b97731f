/*
 * Builds signed balance requests for a fixed set of exchange ids and runs them on a worker thread.
 * buildBalanceRequest turns an id and credentials into a four-item list of method, URL, body and
 * headers, then hands it to its callback. Some branches do so right away. Others do so from inside
 * an HttpClient callback, after a first call that fetches a token, the server time or an account
 * id. BalanceThread reads its params map, sends the built request through HttpClient and passes
 * the response to onResponse. onResponse either shows a failure dialog on the main looper or hands
 * the body to saveBalance, which submits it through ApiRequests when a listener is set.
 */
package com.ixrotix.coinnow.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.result.bytesToHex
import app.result.createLogger
import app.result.decodeBase64
import app.result.encodeBase64
import app.http.HttpClient
import app.http.ResponseCallback
import com.ixrotix.base.view.DialogHelper
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object ExchangeBalanceApi {

    /**
     * Every id here has a branch in buildBalanceRequest; ids are compared as strings, so "01"
     * would not match "1".
     */
    val exchangeIds = listOf("1", "2", "3", "11", "16", "17", "23", "25", "39", "44")

    /**
     * Returns the raw MAC bytes, and each caller chooses hex or Base64 itself. Both the secret and
     * the data are turned into bytes with Kotlin's default UTF-8. Mac.getInstance throws
     * NoSuchAlgorithmException for a name the JCA provider does not know.
     */
    private fun signHmac(algorithm: String, secret: String, data: String): ByteArray {
        val key = SecretKeySpec(secret.toByteArray(), algorithm)
        val mac = Mac.getInstance(algorithm)
        mac.init(key)
        return mac.doFinal(data.toByteArray())
    }

    /**
     * Same as signHmac, but it takes ready key bytes, so a secret that must first be decoded
     * (branch "17") can be used as the key.
     */
    private fun computeHmacWithKey(algorithm: String, key: ByteArray, data: String): ByteArray {
        val keySpec = SecretKeySpec(key, algorithm)
        val mac = Mac.getInstance(algorithm)
        mac.init(keySpec)
        return mac.doFinal(data.toByteArray())
    }

    /**
     * URLEncoder does form encoding, so the replacements turn '+' into %20 and put ! ' ( ) & = ~
     * back as literals. For example, "endpoint=/info/balance&currency=ALL" becomes
     * "endpoint=%2Finfo%2Fbalance&currency=ALL". The catch returns the input unencoded.
     */
    private fun percentEncode(s: String): String {
        return try {
            URLEncoder.encode(s, "UTF-8")
                .replace("\\+".toRegex(), "%20")
                .replace("\\%21".toRegex(), "!")
                .replace("\\%27".toRegex(), "'")
                .replace("\\%28".toRegex(), "(")
                .replace("\\%29".toRegex(), ")")
                .replace("\\%26".toRegex(), "&")
                .replace("\\%3D".toRegex(), "=")
                .replace("\\%7E".toRegex(), "~")
        } catch (ex: UnsupportedEncodingException) {
            s
        }
    }

    // Hands the callback [method, url, body, headers] for the balance request, or an error.
    fun buildBalanceRequest(
        exchange: String,
        apiKey: String,
        apiSecret: String,
        userId: String?,
        userPw: String?,
        callback: (List<Any?>?, BalanceRequestException?) -> Unit
    ) {
        // Unknown ids reach the else branch with BalanceRequestException(null). BalanceThread then
        // shows the failure text with "null : null" as the status and body.
        when (exchange) {
            "1" -> { // 빗썸
                val nonce = System.currentTimeMillis()
                val apiUrl = "/info/balance"
                // This unencoded form string is sent as the POST body, and its percent-encoded
                // form goes into the signed text.
                val callUrl = "endpoint=$apiUrl&currency=ALL"
                val hashedPath = callUrl.replace("?", "", false)
                val requestString = StringBuilder()
                    .append(apiUrl)
                    .append(";")
                    .append(percentEncode(hashedPath))
                    .append(";")
                    .append(nonce)

                createLogger().info(requestString.toString())

                // The signed text is
                // "/info/balance;endpoint=%2Finfo%2Fbalance&currency=ALL;<nonce>". The header
                // carries Base64 of the hex digest text, not of the raw digest bytes.
                val hashedString = signHmac("HmacSHA512", apiSecret, requestString.toString()).bytesToHex()
                val encoded = hashedString.encodeBase64()

                val header = hashMapOf(
                    "Api-Key" to apiKey,
                    "Api-Sign" to encoded,
                    "Api-Nonce" to nonce.toString(),
                    "api-client-type" to "2"
                )

                // The body is callUrl as written. Only the signed copy inside requestString is
                // percent-encoded.
                callback(listOf("POST", ("https://api.bithumb.com$apiUrl"), callUrl, header), null)
            }
            "2" -> { // 코인원
                val nonce = System.currentTimeMillis()
                // For example, with key "k" and nonce 123 the payload is
                // {"access_token":"k","nonce":"123"}. Its Base64 text is sent as the header and as
                // the body, and that same Base64 text is what gets signed.
                val payload = JSONObject().put("access_token", apiKey).put("nonce", nonce.toString()).toString()
                val encoded = payload.encodeBase64()
                val hashedValue = signHmac("HmacSHA512", apiSecret, encoded)
                val hashedString = hashedValue.bytesToHex()

                val header = hashMapOf("X-COINONE-PAYLOAD" to encoded, "X-COINONE-SIGNATURE" to hashedString)

                callback(listOf("POST", "https://api.coinone.co.kr/v2/account/balance/", encoded, header), null)
            }
            "3" -> { // 코빗
                // The client credentials go in as a form body without URL-encoding.
                val tokenValue = "client_id=$apiKey&client_secret=$apiSecret&grant_type=client_credentials"
                val tokenHeader = hashMapOf("Content-Type" to "application/x-www-form-urlencoded")

                HttpClient.request("POST", "https://api.korbit.co.kr/v1/oauth2/access_token", tokenValue, tokenHeader) { response ->
                    val statusCode = response.statusCode
                    val body = response.body

                    // A non-200 status or a missing body ends this branch with the token response
                    // wrapped in BalanceRequestException.
                    if (statusCode == 200 && body != null) {
                        val responseJson = JSONObject(body)

                        // JSONObject and getString throw JSONException on a malformed body or a
                        // missing access_token. Nothing in this lambda catches it.
                        val authHeader = hashMapOf("Authorization" to "Bearer " + responseJson.getString("access_token"))

                        callback(listOf("GET", "https://api.korbit.co.kr/v1/user/balances", null, authHeader), null)
                    } else {
                        callback(null, BalanceRequestException(response))
                    }
                }
            }
            "8" -> { // 후오비
                val baseUrl = "https://api.huobi.pro"
                val signPath = "/v1/account/accounts"
                var spotAccountId: Int? = null

                // These are vars because the response lambda reuses timeFormat and rebuilds now,
                // dateStr, query and the signature for the second request.
                var now = Calendar.getInstance()
                var timeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                timeFormat.timeZone = TimeZone.getTimeZone("UTC")
                var dateStr = timeFormat.format(now.time)

                var query = StringBuilder()
                    .append("AccessKeyId=").append(apiKey)
                    .append("&SignatureMethod=HmacSHA256")
                    .append("&SignatureVersion=2")
                    .append("&Timestamp=").append(URLEncoder.encode(dateStr, "UTF-8"))
                // The signed text has four lines: method, host without scheme, path and query. The
                // query string that is signed is the same one that is sent, so any change to its
                // parameters must be made in both.
                var signText = StringBuilder().append("GET").append("\n")
                    .append(baseUrl.replace("https://", "")).append("\n")
                    .append(signPath).append("\n")
                    .append(query.toString()).toString()

                var hashedValue = signHmac("HmacSHA256", apiSecret, signText)
                var hashedString = hashedValue.encodeBase64()
                // The Base64 signature is URL-encoded and appended only after signing, so it is
                // never part of its own signed text.
                query.append("&").append("Signature=").append(URLEncoder.encode(hashedString, "UTF-8"))

                // This first request lists the accounts. Its own result goes nowhere; it only
                // finds the spot account id used to sign the second URL.
                HttpClient.request("GET", "${baseUrl}$signPath?$query", null, null) { response ->
                    val statusCode = response.statusCode
                    val body = response.body

                    if (statusCode == 200 && body != null) {
                        val responseJson = JSONObject(body)

                        createLogger().info(body)

                        // A 200 reply with a status other than "ok" is also treated as a failure.
                        if (responseJson.getString("status") != "ok") {
                            callback(null, BalanceRequestException(response))
                            return@request
                        }

                        val accounts = responseJson.getJSONArray("data")
                        val length = accounts.length()

                        (0 until length).forEach {
                            val account = accounts.getJSONObject(it)

                            // If several accounts have type spot, the last one wins. If none does,
                            // spotAccountId stays null and the path is built with the text "null".
                            if (account.getString("type") == "spot") {
                                spotAccountId = account.getInt("id")
                            }
                        }
                    } else {
                        callback(null, BalanceRequestException(response))
                        return@request
                    }

                    val spotAccountPath = "/v1/account/accounts/$spotAccountId/balance"

                    // The timestamp is taken again because the first request's time has passed by
                    // the time this response arrives.
                    now = Calendar.getInstance()
                    dateStr = timeFormat.format(now.time)

                    query = StringBuilder()
                        .append("AccessKeyId=").append(apiKey)
                        .append("&SignatureMethod=HmacSHA256")
                        .append("&SignatureVersion=2")
                        .append("&Timestamp=").append(URLEncoder.encode(dateStr, "UTF-8"))
                    signText = StringBuilder().append("GET").append("\n")
                        .append(baseUrl.replace("https://", "")).append("\n")
                        .append(spotAccountPath).append("\n")
                        .append(query.toString()).toString()

                    hashedValue = signHmac("HmacSHA256", apiSecret, signText)
                    hashedString = hashedValue.encodeBase64()
                    query.append("&").append("Signature=").append(URLEncoder.encode(hashedString, "UTF-8"))

                    // This branch only builds and returns the second URL; BalanceThread sends it.
                    // The headers are null because the signature is in the query.
                    callback(listOf("GET", "${baseUrl}$spotAccountPath?$query", null, null), null)
                }
            }
            "11" -> { // 업비트
                // Keys.hmacShaKeyFor picks HS256, HS384 or HS512 from the secret's length. It
                // throws WeakKeyException when the secret is under 256 bits.
                val key = Keys.hmacShaKeyFor(apiSecret.toByteArray())

                val jwt = Jwts.builder()
                    .claim("access_key", apiKey)
                    .claim("nonce", System.currentTimeMillis())
                    .signWith(key)
                    .compact()

                val header = hashMapOf("Authorization" to "Bearer $jwt")

                callback(listOf("GET", "https://api.upbit.com/v1/accounts", null, header), null)
            }
            "16" -> { // 바이낸스
                // The server time is fetched first so the signed timestamp follows the exchange's
                // clock, not the device's clock.
                HttpClient.request("GET", "https://api.binance.com/api/v1/time", null, null) { response ->
                    val statusCode = response.statusCode

                    // Only the status is checked here. A null body makes the JSONObject
                    // constructor throw inside this lambda.
                    if (statusCode == 200) {
                        val responseJson = JSONObject(response.body)
                        // For example, serverTime 5000 gives timestamp 6000, signed as
                        // "timestamp=6000&recvWindow=60000".
                        val serverTime = responseJson.getLong("serverTime") + 1000

                        val requestString = "timestamp=$serverTime&recvWindow=60000"

                        createLogger().info(requestString)

                        val hashedValue = signHmac("HmacSHA256", apiSecret, requestString)
                        val hashedString = hashedValue.bytesToHex()

                        val header = hashMapOf("X-MBX-APIKEY" to apiKey)

                        callback(listOf("GET", "https://api.binance.com/api/v3/account?$requestString&signature=$hashedString", null, header), null)
                    } else {
                        callback(null, BalanceRequestException(response))
                    }
                }
            }
            "17" -> { // 고팍스
                val nonce = System.currentTimeMillis()
                // With nonce 123 the signed text is "123GET/balances".
                val stringData = nonce.toString() + "GET" + "/balances"

                // The secret is treated as Base64, and its decoded bytes form the MAC key.
                val key = apiSecret.decodeBase64()
                val hashedValue = computeHmacWithKey("HmacSHA512", key, stringData)
                val hashedString = hashedValue.encodeBase64()

                val header = hashMapOf("NONCE" to nonce.toString(), "API-KEY" to apiKey, "SIGNATURE" to hashedString, "Content-Type" to "application/json")

                callback(listOf("GET", "https://api.gopax.co.kr/balances", null, header), null)
            }
            "23" -> { // 캐셔레스트
                val tokenApiPath = "/V2/UserV12/Token"
                val balanceApiPath = "/V2/PInfoV12/Account"

                // Each value is URL-encoded for the form body. A null userId is sent as an empty
                // username, and userPw is not used.
                val tokenValue = "grant_type=password&username=" + URLEncoder.encode(userId.orEmpty(), "UTF-8") + "&servicekey=" + URLEncoder.encode(apiKey, "UTF-8") + "&secretkey=" + URLEncoder.encode(apiSecret, "UTF-8")
                val tokenHeader = hashMapOf("Content-Type" to "application/x-www-form-urlencoded")

                var token = ""
                HttpClient.request("POST", "https://api.cashierest.com$tokenApiPath", tokenValue, tokenHeader) { response ->
                    val statusCode = response.statusCode
                    val body = response.body

                    if (statusCode == 200 && body != null) {
                        val responseJson = JSONObject(body)

                        // A 200 reply is still a failure unless ErrCode is "0".
                        if (responseJson.getString("ErrCode") != "0") {
                            callback(null, BalanceRequestException(response))
                            return@request
                        }

                        token = responseJson.getJSONObject("ReturnData").getString("access_token")
                    } else {
                        callback(null, BalanceRequestException(response))
                        return@request
                    }

                    // tokenHeader is reused for the balance call, so that request keeps the form
                    // Content-Type and adds the bearer token, while its body is null.
                    tokenHeader["Authorization"] = "bearer $token"

                    callback(listOf("POST", "https://api.cashierest.com$balanceApiPath", null, tokenHeader), null)
                }
            }
            "25" -> { // 비트멕스
                // The expiry is in seconds, 60 seconds ahead. For example, 1000000 ms gives 1000 +
                // 60 = 1060.
                val expires = (System.currentTimeMillis() / 1000) + 60

                // The signed text is method + path with query + expires, with no body. With
                // expires 1060 it is "GET/api/v1/user/margin?currency=XBt1060".
                val requestString = "GET/api/v1/user/margin?currency=XBt" + expires
                createLogger().info(requestString)
                val hashedString = signHmac("HmacSHA256", apiSecret, requestString).bytesToHex()

                val header = hashMapOf("api-expires" to expires.toString(), "api-key" to apiKey, "api-signature" to hashedString)
                callback(listOf("GET", "https://www.bitmex.com/api/v1/user/margin?currency=XBt", null, header), null)
            }
            "39" -> { // 바이비트
                // This one empty header map is sent with both the time request and the final
                // balance request.
                val header = hashMapOf<String, String>()
                var timestamp = 0L

                HttpClient.request("GET", "https://api.bybit.com/v2/public/time", null, header) { response ->
                    val statusCode = response.statusCode
                    val body = response.body

                    if (statusCode == 200 && body != null) {
                        val responseJson = JSONObject(body)

                        createLogger().info(body)

                        if (responseJson.getString("ret_code") != "0") {
                            callback(null, BalanceRequestException(response))
                            return@request
                        }

                        // time_now is seconds that may have a fraction. It is truncated before
                        // scaling, so "12.75" becomes 12 and then 12000 ms.
                        timestamp = responseJson.getString("time_now").toDouble().toLong() * 1000
                    } else {
                        callback(null, BalanceRequestException(response))
                        return@request
                    }

                    // The signed query is sent as is, with the hex signature appended as the sign
                    // parameter.
                    val requestString = "api_key=" + apiKey + "&timestamp=" + timestamp
                    val sign = signHmac("HmacSHA256", apiSecret, requestString).bytesToHex()

                    callback(listOf("GET", "https://api.bybit.com/v2/private/wallet/balance?$requestString&sign=$sign", null, header), null)
                }
            }
            "44" -> { // FTX
                val ts = System.currentTimeMillis()

                // With ts 123 the signed text is "123GET/api/wallet/all_balances", and the hex
                // digest goes in FTX-SIGN.
                val sign = signHmac("HmacSHA256", apiSecret, ts.toString() + "GET" + "/api/wallet/all_balances").bytesToHex()

                val header = hashMapOf("FTX-KEY" to apiKey, "FTX-TS" to ts.toString(), "FTX-SIGN" to sign)

                callback(listOf("GET", "https://ftx.com/api/wallet/all_balances", null, header), null)
            }
            "5" -> { // 비트파이넥스
                val nonce = System.currentTimeMillis()

                val body = "{}"
                val pathString = "/api/v2/auth/r/wallets"
                // The signed text is path + nonce + body. With nonce 123 it is
                // "/api/v2/auth/r/wallets123{}", and the same "{}" is sent as the JSON body.
                val requestString = pathString + nonce + body

                createLogger().info(requestString)

                val hashedValue = signHmac("HmacSHA384", apiSecret, requestString)
                val hashedString = hashedValue.bytesToHex()

                val header = hashMapOf("bfx-nonce" to nonce.toString(), "bfx-apikey" to apiKey, "bfx-signature" to hashedString, "Content-Type" to "application/json")
                callback(listOf("POST", "https://api.bitfinex.com/v2/auth/r/wallets", body, header), null)
            }
            else -> callback(null, BalanceRequestException(null))
        }
    }

    /**
     * Open so subclasses can override how messages are shown and how the balance is saved. Call
     * start() so run executes off the main thread.
     */
    open class BalanceThread(
        val context: Context,
        val params: Map<String, Any?>,
        private val listener: ResponseCallback?
    ) : Thread() {

        /**
         * Prefix of every failure dialog. onResponse appends the exchange id, the status and the
         * body to it.
         */
        private val failureMessage = "자산 정보를 가져오는데 실패하였습니다."

        /**
         * run and the HttpClient callbacks may not be on the UI thread, so the dialog is posted to
         * the main looper.
         */
        open fun showMessage(message: String) {
            Handler(Looper.getMainLooper()).post {
                DialogHelper.showMessage(context, message)
            }
        }

        override fun run() {
            super.run()

            // exchange, api_key and api_secret must be non-null Strings, or the cast throws and
            // ends the thread. user_id and user_pw use safe casts, so they may be missing.
            val exchange = params["exchange"] as String
            val apiKey = params["api_key"] as String
            val apiSecret = params["api_secret"] as String
            val userId = params["user_id"] as? String
            val userPw = params["user_pw"] as? String

            // This callback may run on this thread or inside an HttpClient callback, depending on
            // the branch.
            ExchangeBalanceApi.buildBalanceRequest(exchange, apiKey, apiSecret, userId, userPw) { request, error ->
                if (error != null) {
                    onResponse(error.response)
                }
                if (request != null) {
                    // These indexes follow the list order in buildBalanceRequest. The body and
                    // headers may be null, for example in branch "8".
                    val method = request[0] as String
                    val url = request[1] as String
                    val body = request[2] as? String
                    @Suppress("UNCHECKED_CAST")
                    val header = request[3] as? HashMap<String, String>

                    HttpClient.request(method, url, body, header) { response ->
                        onResponse(response)
                    }
                }
            }
        }

        /**
         * A 200 response can still hold an error for these exchanges, so their status fields are
         * checked before saving. A body that isn't valid JSON shows the failure message.
         */
        private fun onResponse(response: HttpClient.Response?) {
            // The catch covers bad JSON, missing keys and failures in saveBalance, and shows only
            // the bare failure text.
            try {
                val exchange = params["exchange"] as String
                val statusCode = response?.statusCode
                val body = response?.body

                if (statusCode == 200 && body != null) {
                    // Each check parses the body again for its own exchange. Android's org.json
                    // getString turns a numeric 0 into "0", so ret_code 0 counts as success.
                    if (exchange == "2" && JSONObject(body).getString("result") == "error") {
                        showMessage(failureMessage + "($exchange)" + " \n거래소 API 결과 - " + statusCode + " : " + body)
                    } else if (exchange == "8" && JSONObject(body).getString("status") != "ok") {
                        showMessage(failureMessage + "($exchange)" + " \n거래소 API 결과 - " + statusCode + " : " + body)
                    } else if (exchange == "23" && JSONObject(body).getString("ErrCode") != "0") {
                        showMessage(failureMessage + "($exchange)" + " \n거래소 API 결과 - " + statusCode + " : " + body)
                    } else if (exchange == "39" && JSONObject(body).getString("ret_code") != "0") {
                        showMessage(failureMessage + "($exchange)" + " \n거래소 API 결과 - " + statusCode + " : " + body)
                    } else {
                        saveBalance(body)
                    }
                } else {
                    // Reached for any non-200 status, a null body, or a null response from an
                    // unknown exchange id.
                    showMessage(failureMessage + "($exchange)" + " \n거래소 API 결과 - " + response?.statusCode + " : " + response?.body)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showMessage(failureMessage)
            }
        }

        open fun saveBalance(resultData: String) {
            val exchange = params["exchange"] as String
            // params must hold "_id" as a String, or this cast throws and onResponse's catch shows
            // the failure text.
            val objectId = params["_id"] as String

            // With no listener, nothing is submitted and the body is dropped.
            listener?.let {
                ApiRequests.INSTANCE.submitDataWithTag(it, context, exchange, "", "", "Balance", resultData, objectId)
            }
        }
    }

    /**
     * Carries the HTTP response that caused the failure. It is null when the exchange id has no
     * branch.
     */
    open class BalanceRequestException(val response: HttpClient.Response?) : Exception()
}
