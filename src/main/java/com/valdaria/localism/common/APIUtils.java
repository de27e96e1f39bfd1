package com.valdaria.localism.common;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class APIUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs params as a form to the absolute url on an io thread. The subscriber gets, on the main
     * thread, the response body text through onNext and then onCompleted, or onError for a
     * network failure or a non-2xx status.
     */
    public static void createSubscribe(final String url, final Map<String, String> params, Subscriber<Object> subscriber) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> s) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    body.add(e.getKey(), e.getValue());
                }
                try (Response response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    s.onNext(response.body().string());
                    s.onCompleted();
                } catch (IOException e) {
                    s.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
