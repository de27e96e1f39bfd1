package com.valdaria.localism.util;

import com.valdaria.localism.activity.feedback.CompressTask;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the calls to the REST server; callers enqueue or execute them.
 */
public class OKHttp {
    /** Base of every relative path (paths start with "/"). */
    private static final String BASE_URL = "http://server.example:8080";
    /** Sub-folder, next to each image, for the compressed copies that upload sends. */
    public static final String COMPTESS_DIC = "compress";

    private static final OkHttpClient client = new OkHttpClient();

    public static Call getGetCall(String path) {
        return getGetCallAllUrl(BASE_URL + path);
    }

    public static Call getGetCallAllUrl(String url) {
        return client.newCall(new Request.Builder().url(url).get().build());
    }

    /**
     * POST with the params as form fields.
     */
    public static Call getPostCall(String path, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        return client.newCall(new Request.Builder().url(BASE_URL + path).post(body.build()).build());
    }

    /**
     * Compresses the images with CompressTask (must be called on the main thread), then POSTs a
     * multipart form: the params as fields and each compressed copy as a "file" part (the original
     * when no copy could be written). The result goes to callback on an OkHttp thread.
     */
    public static void upload(final String path, final List<String> filePaths, final Map<String, String> params, final Callback callback) {
        CompressTask.getInstance().setOnComressListener(new CompressTask.CompressListener() {
            @Override
            public void onCompressEnd(String ret) {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> e : params.entrySet()) {
                    body.addFormDataPart(e.getKey(), e.getValue());
                }
                for (String filePath : filePaths) {
                    File src = new File(filePath);
                    File file = new File(src.getParent() + File.separator + COMPTESS_DIC, src.getName());
                    if (!file.exists()) {
                        file = src;
                    }
                    body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
                }
                client.newCall(new Request.Builder().url(BASE_URL + path).post(body.build()).build()).enqueue(callback);
            }
        }).execute(filePaths.toArray(new String[0]));
    }
}
