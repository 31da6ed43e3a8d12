/*
 * Sends asynchronous HTTP requests through one lazily built OkHttp client and hands results to a
 * Callback. requestAd posts a Gson-serialized AdRequestInfo to a path under a server base URL,
 * while requestObject and requestTwoDown send plain GETs to a full URL; all three set only a
 * User-Agent header and go through execute. execute picks POST when a body is given and GET
 * otherwise, parses the reply with JsonUtil and, for ad responses, also fills each bid's native
 * object from the raw JSON. Callbacks run on OkHttp's worker thread, not the caller's, and get a
 * null result plus a message on failure.
 */
package com.dream.sports.ad.util;

import com.dream.sports.ad.model.AdRequestInfo;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.model.TwoDownInfo;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Headers;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdHttpClient {

    /**
     * Built on first use by getClient and never reset afterward, so every request shares its
     * connection pool and timeouts.
     */
    private static OkHttpClient client = null;

    private AdHttpClient() {
    }

    /**
     * Double-checked: the unsynchronized test skips locking once the client exists, and the inner
     * test stops two threads that both saw null from each building one. Timeouts are 30 s to
     * connect and 20 s each to read and write.
     */
    private static OkHttpClient getClient() {
        if (null == client) {
            synchronized (AdHttpClient.class) {
                if (null == client) {
                    client = new OkHttpClient().newBuilder()
                            .connectTimeout(30000, TimeUnit.MILLISECONDS)
                            .readTimeout(20000, TimeUnit.MILLISECONDS)
                            .writeTimeout(20000, TimeUnit.MILLISECONDS).build();
                }
            }
        }
        return client;
    }

    public static Call requestAd(String actionPath, AdRequestInfo request, final Callback<AdResponseInfo> complete) {
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("User-Agent", AdRequestInfo.getUserAgent());
        Headers headers = headerBuilder.build();
        // The base URL comes from the system property sports.ad.server when set, else the built-in
        // default; for example, actionPath "x" gives "<base>/sdk/ds1/v1/x".
        return execute(String.format("%s/sdk/ds1/v1/%s", System.getProperty("sports.ad.server", "http://203.0.113.1:5188"), actionPath), request, headers, AdResponseInfo.class, complete);
    }

    /**
     * A non-null body becomes a POST carrying its Gson JSON, and a null body becomes a GET.
     * Returns the enqueued Call so callers can cancel it; the result arrives only through
     * callback, which may be null.
     */
    private static <T> Call execute(String url, Object body, Headers headers,
                                      final Class<T> clazz, final Callback<T> callback) {
        Request.Builder requestBuilder;

        if (body != null) {
            String json = JsonUtil.toJson(body);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            requestBuilder = new Request.Builder();
            requestBuilder.post(requestBody);
        } else {
            requestBuilder = new Request.Builder();
            requestBuilder.get();
        }

        if (headers != null && headers.size() > 0) {
            requestBuilder.headers(headers);
        }

        Call call = getClient().newCall(requestBuilder.url(url).build());
        // enqueue returns at once; the methods below run later on OkHttp's dispatcher thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    // On a network or connection failure, the callback gets a null result and the
                    // failure message.
                    callback.onCompleted(null, "请求失败");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (null != callback) {
                        // The body is read into a string once and reused both for Gson and for the
                        // raw JSON walk below.
                        String resultJson = response.body().string();
                        T result = JsonUtil.fromJson(resultJson, clazz);
                        // The raw JSON is walked again so that each bid's "native" value, read as
                        // a string, is parsed on its own into NativeInfo and stored in that bid's
                        // nativef field.
                        if (result instanceof AdResponseInfo) {
                            AdResponseInfo adResponse = (AdResponseInfo) result;
                            JSONObject jsonObject = new JSONObject(resultJson);
                            JSONArray seats = jsonObject.optJSONArray("seats");
                            if (null != seats) {
                                for (int seatIndex = 0; seatIndex < seats.length(); seatIndex++) {
                                    JSONObject seat = seats.getJSONObject(seatIndex);
                                    JSONArray bids = seat.optJSONArray("bids");
                                    if (null != bids) {
                                        for (int bidIndex = 0; bidIndex < bids.length(); bidIndex++) {
                                            JSONObject bid = bids.getJSONObject(bidIndex);
                                            String nativeJson = bid.optString("native");
                                            // The indexes line up with the Gson-built lists
                                            // because both come from the same JSON arrays in the
                                            // same order. A missing native gives an empty string,
                                            // which Gson turns into null.
                                            adResponse.seats.get(seatIndex).bids.get(bidIndex).nativef = JsonUtil.fromJson(nativeJson, AdResponseInfo.NativeInfo.class);
                                        }
                                    }
                                }
                            }
                        }
                        // A null parse result, such as from an empty body, is reported with the
                        // failure message.
                        if (null != result) {
                            callback.onCompleted(result, "请求成功");
                        } else {
                            callback.onCompleted(null, "请求失败");
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends here, including a malformed body or an index beyond the
                    // Gson-built lists, and is reported with the processing-error message.
                    e.printStackTrace();
                    if (null != callback) {
                        callback.onCompleted(null, "处理异常");
                    }
                }

            }
        });
        return call;
    }

    /**
     * Sends a GET to requestUrl with the given User-Agent. Gson parses the reply as Object, which
     * gives maps, lists, strings, doubles or booleans.
     */
    public static Call requestObject(String requestUrl, String userAgent, final Callback<Object> complete) {
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("User-Agent", userAgent);
        Headers headers = headerBuilder.build();
        return execute(requestUrl, null, headers, Object.class, complete);
    }

    /**
     * Receives the parsed result, or null on failure, together with a short status message; it is
     * called off the caller's thread.
     */
    public interface Callback<T> {
        void onCompleted(T resp, String msg);
    }

    /**
     * Takes the same GET path as requestObject, but parses the reply into TwoDownInfo.
     */
    public static Call requestTwoDown(String requestUrl, String userAgent, final Callback<TwoDownInfo> complete) {
        Headers.Builder headerBuilder = new Headers.Builder();
        headerBuilder.add("User-Agent", userAgent);
        Headers headers = headerBuilder.build();
        return execute(requestUrl, null, headers, TwoDownInfo.class, complete);
    }
}
