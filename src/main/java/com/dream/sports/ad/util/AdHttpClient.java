package com.dream.sports.ad.util;

import com.dream.sports.ad.model.AdRequestInfo;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.model.TwoDownInfo;

import h.a0;
import h.b0;
import h.e0;
import h.f0;
import h.g0;
import h.x;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdHttpClient {

    private static b0 client = null;

    private AdHttpClient() {
    }

    private static b0 getClient() {
        if (null == client) {
            synchronized (AdHttpClient.class) {
                if (null == client) {
                    client = new b0().s()
                            .b(30000, TimeUnit.MILLISECONDS)
                            .d(20000, TimeUnit.MILLISECONDS)
                            .e(20000, TimeUnit.MILLISECONDS).a();
                }
            }
        }
        return client;
    }

    public static h.j requestAd(String actionPath, AdRequestInfo request, final Callback<AdResponseInfo> complete) {
        x.a headerBuilder = new x.a();
        headerBuilder.a("User-Agent", AdRequestInfo.getUserAgent());
        x headers = headerBuilder.d();
        return execute(String.format("http://203.0.113.1:5188/sdk/ds1/v1/%s", actionPath), request, headers, AdResponseInfo.class, complete);
    }

    private static <T> h.j execute(String url, Object body, x headers,
                                      final Class<T> clazz, final Callback<T> callback) {
        e0.a requestBuilder;

        if (body != null) {
            String json = JsonUtil.toJson(body);
            f0 requestBody = f0.c(a0.d("application/json; charset=utf-8"), json);

            requestBuilder = new e0.a();
            requestBuilder.g(requestBody);
        } else {
            requestBuilder = new e0.a();
            requestBuilder.c();
        }

        if (headers != null && headers.h() > 0) {
            requestBuilder.e(headers);
        }

        h.j call = getClient().t(requestBuilder.i(url).b());
        call.n(new h.k() {
            @Override
            public void onFailure(h.j call, IOException e) {
                if (null != callback) {
                    callback.onCompleted(null, "请求失败");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(h.j call, g0 response) {
                try {
                    if (null != callback) {
                        String resultJson = response.n().H();
                        T result = JsonUtil.fromJson(resultJson, clazz);
                        if (result instanceof AdResponseInfo) {
                            AdResponseInfo it = (AdResponseInfo) result;
                            JSONObject jsonObject = new JSONObject(resultJson);
                            JSONArray seats = jsonObject.getJSONArray("seats");
                            if (null != seats) {
                                for (int i1 = 0; i1 < seats.length(); i1++) {
                                    JSONObject seat = seats.getJSONObject(i1);
                                    JSONArray bids = seat.getJSONArray("bids");
                                    if (null != bids) {
                                        for (int i2 = 0; i2 < bids.length(); i2++) {
                                            JSONObject bid = bids.getJSONObject(i2);
                                            String trueNativeJson = bid.getString("native");
                                            it.seats.get(i1).bids.get(i2).nativef = JsonUtil.fromJson(trueNativeJson, AdResponseInfo.NativeInfo.class);
                                        }
                                    }
                                }
                            }
                        }
                        if (null != result) {
                            callback.onCompleted(result, "请求成功");
                        } else {
                            callback.onCompleted(null, "请求失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != callback) {
                        callback.onCompleted(null, "处理异常");
                    }
                }

            }
        });
        return call;
    }

    public static h.j requestObject(String requestUrl, String userAgent, final Callback<Object> complete) {
        x.a headerBuilder = new x.a();
        headerBuilder.a("User-Agent", userAgent);
        x headers = headerBuilder.d();
        return execute(requestUrl, null, headers, Object.class, complete);
    }

    public interface Callback<T> {
        void onCompleted(T resp, String msg);
    }

    public static h.j requestTwoDown(String requestUrl, String userAgent, final Callback<TwoDownInfo> complete) {
        x.a headerBuilder = new x.a();
        headerBuilder.a("User-Agent", userAgent);
        x headers = headerBuilder.d();
        return execute(requestUrl, null, headers, TwoDownInfo.class, complete);
    }
}
