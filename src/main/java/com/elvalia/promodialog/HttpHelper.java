/*
 * Sends GET requests through one shared asynchronous HTTP client, so every caller reuses the same
 * client instance.
 */
package com.elvalia.promodialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpHelper {
    /**
     * Created once when the class loads; get forwards its arguments unchanged, and results arrive
     * only through the handler's callbacks.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }
}
