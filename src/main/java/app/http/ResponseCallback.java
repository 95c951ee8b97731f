/*
 * Receives one parsed ApiClient.Response for each completed post call.
 */
package app.http;

public interface ResponseCallback {
    void onResponse(ApiClient.Response response);
}
