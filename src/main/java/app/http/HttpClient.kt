/*
 * Runs each HTTP request on a new background thread and hands the outcome to a callback on the
 * Android main thread. request wraps the arguments in a RequestTask. Its run method opens the
 * connection, sets the timeouts and headers, writes any POST body, reads the response and posts a
 * Response. On failure it tries the error stream first, so callers still get the status code and
 * body, and otherwise posts a Response that carries only the exception.
 */
package app.http

import android.os.Handler
import android.os.Looper
import app.result.createLogger
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

object HttpClient {
    /**
     * Used for both the connect timeout and the read timeout; 100_000 ms is 100 seconds.
     */
    private var timeoutMillis = 100_000

    fun getTimeout(): Int = timeoutMillis

    fun request(
        method: String,
        url: String,
        params: String?,
        headers: Map<String, String>?,
        charset: String = Charsets.UTF_8.name(),
        callback: (Response) -> Unit
    ) {
        // Returns at once without waiting; the result arrives only through the callback posted to
        // the main looper.
        Thread(RequestTask(url, method, params, headers, charset, callback)).start()
    }

    /**
     * statusCode and body are null when nothing could be read; error is set on every failure path.
     */
    class Response(val url: String, val params: String?, val statusCode: Int?, val body: String?, val error: Exception? = null)

    private class RequestTask(
        private val url: String,
        private val method: String,
        private val params: String?,
        private val headers: Map<String, String>?,
        private val charset: String,
        private val callback: (Response) -> Unit
    ) : Runnable {
        override fun run() {
            var conn: HttpURLConnection? = null
            try {
                conn = URL(url).openConnection() as HttpURLConnection
                conn.apply {
                    requestMethod = method
                    connectTimeout = getTimeout()
                    readTimeout = getTimeout()
                    HttpClient.createLogger().debug("URL ::: $url")
                    HttpClient.createLogger().debug("METHOD ::: ${requestMethod}")
                    HttpClient.createLogger().debug("PARAMS ::: $params")

                    // Supplied headers replace the JSON Content-Type default entirely, so callers
                    // that pass headers must set it themselves.
                    if (headers != null) {
                        for (key in headers.keys) {
                            setRequestProperty(key, headers[key])
                        }
                    } else {
                        // Default headers if none supplied
                        setRequestProperty("Content-Type", "application/json")
                    }
                    setRequestProperty("cache-control", "no-cache, no-store, must-revalidate")
                    // doOutput must be set before connect() so that the output stream can be
                    // opened for the body.
                    if (method == "POST") {
                        doOutput = true
                    }
                    connect()
                    if (method == "POST") {
                        val outputStream = outputStream
                        // A POST with null params sends no body.
                        if (params != null) {
                            val writer = BufferedWriter(OutputStreamWriter(outputStream, charset))
                            writer.write(params)
                            writer.flush()
                            writer.close()
                        }
                    }
                }

                HttpClient.createLogger().debug("RESPONSE CODE ::: ${conn.responseCode}")
                val input = conn.inputStream
                // Byte-order marks are stripped from the body
                val response = BufferedReader(InputStreamReader(input, charset)).readText().replace("\uFEFF", "")
                HttpClient.createLogger().debug("RESPONSE ::: $response")

                // Posting to the main looper lets the callback update UI.
                Handler(Looper.getMainLooper()).post {
                    callback(Response(url, params, conn.responseCode, response))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    if (conn != null) {
                        HttpClient.createLogger().debug("RESPONSE CODE ::: ${conn.responseCode}")
                        // Error statuses such as 4xx make inputStream throw, so the body is read
                        // from errorStream instead, and the original exception is still passed
                        // along.
                        val errorStream = conn.errorStream
                        if (errorStream != null) {
                            val response = BufferedReader(InputStreamReader(errorStream, charset)).readText().replace("\uFEFF", "")
                            HttpClient.createLogger().debug("RESPONSE ::: $response")
                            Handler(Looper.getMainLooper()).post {
                                callback(Response(url, params, conn.responseCode, response, e))
                            }
                            // Returning here skips the generic failure callback below, so only one
                            // callback is posted.
                            return
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                Handler(Looper.getMainLooper()).post {
                    callback(Response(url, params, null, null, e))
                }
            } finally {
                conn?.disconnect()
            }
        }
    }
}
