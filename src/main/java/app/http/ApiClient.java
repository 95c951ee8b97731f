/*
 * Sends JSON POST requests and turns each reply into a Response for the caller's callback. post
 * serializes params as the UTF-8 request body and gives HttpClient a handler. When HttpClient
 * calls that handler, createResponse parses the body and the handler passes the result to the
 * ResponseCallback, if one was given. The data object given to the constructor is attached
 * unchanged to every Response built here.
 */
package app.http;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {
    private final Object data;

    public ApiClient(Object data) {
        this.data = data;
    }

    public final class Response {
        private final String url;
        private final JSONObject json;
        private final JSONObject params;
        private final Object data;

        public Response(String url, JSONObject params, Object data, Object json, Exception error) {
            this.url = url;
            this.params = params;
            this.data = data;
            // An array body or a missing body leaves json null, so resultCode and message stay
            // null and isSuccess is false.
            this.json = json instanceof JSONObject ? (JSONObject) json : null;
            String resultMessage = null;
            String resultCode = null;
            if (this.json != null) {
                // optString gives an empty string for a missing key, so a JSON object without
                // RES_CD also fails isSuccess.
                resultCode = this.json.optString("RES_CD");
                resultMessage = this.json.optString("RES_MSG");
            }

            this.resultCode = resultCode;
            this.message = resultMessage;
        }

        public final JSONObject getJson() {
            return json;
        }

        public final JSONObject getParams() {
            return params;
        }

        public final String getUrl() {
            return url;
        }

        private final String resultCode;
        private final String message;

        public final boolean isSuccess() {
            return resultCode != null && resultCode.equals("000");
        }

        public final Object getData() {
            return data;
        }

        public final String getMessage() {
            return message;
        }
    }

    public final void post(String url, JSONObject params, Map<String, String> headers, ResponseCallback callback) {
        // Adapts the callback to HttpClient's one-argument function type; the 1 given to Lambda is
        // that arity.
        final class ResponseHandler extends Lambda<Unit> implements Function1<HttpClient.Response, Unit> {

            ResponseHandler() {
                super(1);
            }

            @Override
            public Unit invoke(final HttpClient.Response res) {
                if (callback != null) callback.onResponse(createResponse(params, res));
                return Unit.INSTANCE;
            }
        }
        // params must not be null, since its toString becomes the request body.
        HttpClient.INSTANCE.request("POST", url, params.toString(), headers, "UTF-8", new ResponseHandler());
    }
    
    /**
     * When the body starts with "[", the body is parsed as a JSONArray, so isSuccess is
     * false.
     */
    private Response createResponse(JSONObject params, HttpClient.Response response) {
        try {
            try {
                if (response.getBody() != null) {
                    if (StringsKt.startsWith(response.getBody(), "[", false)) {
                        return new Response(response.getUrl(), params, data, new JSONArray(response.getBody()), response.getError());
                    } else {
                        return new Response(response.getUrl(), params, data, new JSONObject(response.getBody()), response.getError());
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Reached when the body is null or fails to parse. Here params are rebuilt from the
            // HttpClient response rather than taken from the argument, and json is null, so
            // isSuccess is false.
            return new Response(response.getUrl(), new JSONObject(response.getParams()), data, null, response.getError());
        } catch (Throwable thrown) {
            // Any throwable from building the fallback is rethrown unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
