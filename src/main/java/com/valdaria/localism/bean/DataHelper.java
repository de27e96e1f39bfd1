/*
 * Keeps the local Realm database in step with bundled assets and the server. reset runs on
 * Schedulers.io and delivers results on the main thread. It first compares the server's md5 with
 * the stored one and, when they differ, downloads and imports a zipped NewCategory dataset. It
 * then checks a stored database version. When that version is stale, it reloads HuYi and HotFY
 * from assets and starts an asynchronous fetch of study history and collections. Each Realm step
 * opens its own instance through DataOperator and closes it afterwards.
 */
package com.valdaria.localism.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.util.SharedPreferencesUtils;
import com.valdaria.localism.util.ZipUtils;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DataHelper {

    /**
     * Compared with "db_version" in the "config" preferences; that key defaults to -1, so on a
     * fresh install checkDb fails and reset reloads the asset tables.
     */
    public static final int DB_VERSION = 0;

    public Context mContext;

    public DataHelper(Context context){
        mContext = context;
    }

    /**
     * Emits true when the asset tables need reloading and false when they are current. true is
     * emitted before updateData runs, so the subscriber sees it before the tables are filled, and
     * an exception from updateData then reaches onError.
     */
    public void reset(final Subscriber<Boolean> subscriber) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber1) {
                Call call = OKHttp.getGetCall("/datainfo");
                try {
                    Response response = call.execute();
                    if(response.isSuccessful()){
                        String s = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(s);
                        int ret = jsonObject.getInteger("ret");
                        // ret 0 marks a successful answer; any other value, or an unsuccessful
                        // HTTP response, skips the download but still goes on to the version
                        // check.
                        if(ret==0){
                            String md5 = jsonObject.getString("md5");
                            // The download happens only when the server md5 differs from the
                            // stored one, so an unchanged dataset is not fetched again.
                            if(!TextUtils.equals(SharedPreferencesUtils.getParm(mContext, "md5", "string").toString(), md5)){
                                String url = jsonObject.getString("url");
                                saveData(url,md5);
                            }
                        }
                    }
                    if (!checkDb()) {
                        subscriber1.onNext(true);
                        updateData();
                        hotFy();
                        // synchroData only enqueues its request, so onCompleted can be delivered
                        // before that sync finishes.
                        synchroData();
                    } else {
                        subscriber1.onNext(false);
                    }
                    subscriber1.onCompleted();
                } catch (Exception e) {
                    subscriber1.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Streams the zip into appDataPath/data, extracts it to data.txt and deletes the zip. It then
     * replaces every NewCategory row with the file's JSON inside one blocking transaction.
     * IOExceptions are printed, not rethrown, so reset still continues.
     */
    private void saveData(String url,final String md5) {
        String sdPath= BaseApplication.getInstance().getAppDataPath()+File.separator+"data";
        final  DataOperator dataOperator =new DataOperator(mContext);
        final Realm dataRealm=dataOperator.getRealm();
        try {
            ResponseBody body = OKHttp.getGetCallAllUrl(url).execute().body();
            InputStream ins = body.byteStream();
            File file = new File(sdPath);
            if (!file.exists()) {
                // mkdir creates only the last folder; the parent is expected from
                // BaseApplication.createStoragePath.
                file.mkdir();
            }
            String fileName = "newCategory.zip";
            File category = new File(sdPath, fileName);
            saveZip(ins, category);
            final String fpath=sdPath+"/data.txt";
            ZipUtils.upZip(category.getAbsolutePath(),fpath);
            category.delete();
            dataRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    File file=new File(fpath);
                    try {
                        // Deleting first means the import is a full replacement, not a merge with
                        // old rows.
                        realm.delete(NewCategory.class);
                        try (InputStream in = FileUtils.openInputStream(file)) {
                            realm.createOrUpdateAllFromJson(NewCategory.class, in);
                        }
                        // The md5 is stored only after the import succeeds, so a failed import
                        // leaves the old md5 and the next reset downloads again.
                        SharedPreferencesUtils.setParam(mContext,"md5",md5);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Runs whether or not the download succeeded, so the Realm opened above is always
            // closed.
            dataOperator.closeRealm();
        }

    }

    /**
     *
     * @param in 输入流
     * @param dist 写入到哪里去
     */
    public void saveZip(InputStream in, File dist) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1, flushing each chunk, then
        // closes both streams.
        FileOutputStream fout = new FileOutputStream(dist);
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = in.read(buffer)) != -1) {
            fout.write(buffer, 0, len);
            fout.flush();
        }
        fout.close();
        in.close();
    }


    /**
     * True only when the stored version equals DB_VERSION. Example: a fresh install reads -1,
     * which is not 0, so the result is false; after updateData stores 0, the result is true.
     */
    public boolean checkDb() {
        SharedPreferences prefs = mContext.getSharedPreferences("config", Activity.MODE_PRIVATE);
        int version = prefs.getInt("db_version", -1);
        if (version != DB_VERSION) {
            return false;
        }
        return true;
    }
    /**
     * Runs on an OkHttp worker thread. Only status 200 with ret 0 is handled; failures and other
     * statuses are dropped silently. The "stuHistory" and "collection" arrays are upserted in one
     * transaction.
     */
    private void synchroData(){
        Call call=OKHttp.getGetCall("/synchroAllData");
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String returnStr = response.body().string();
                    Log.i("onResponse",returnStr);

                    if (returnStr != null) {
                        try {
                            org.json.JSONObject jsonRes = new org.json.JSONObject(returnStr);
                            int ret = jsonRes.getInt("ret");
                            if(ret==0) {
                                org.json.JSONObject datasJson = jsonRes.getJSONObject("datas");
                                final JSONArray stuhistoys = datasJson.getJSONArray("stuHistory");
                                final JSONArray collections = datasJson.getJSONArray("collection");
                                DataOperator dataOperator =new DataOperator(mContext);
                                Realm dataRealm=dataOperator.getRealm();
                                dataRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        realm.createOrUpdateAllFromJson(StudyHistory.class,stuhistoys);
                                        realm.createOrUpdateAllFromJson(Ucollection.class,collections);
                                    }
                                });
                                // Realm instances are bound to the thread that opened them, so
                                // this one is closed on the same callback thread.
                                dataRealm.close();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }
    /**
     * Replaces every HotFY row with the JSON array in the bundled asset hot_fy.txt; a read error
     * is printed and leaves the table as the transaction left it.
     */
    public void hotFy() {
        DataOperator dataOperator =new DataOperator(mContext);
        Realm dataRealm=dataOperator.getRealm();
        dataRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                InputStream open = null;
                try {
                    realm.delete(HotFY.class);
                    open = mContext.getResources().getAssets().open("hot_fy.txt");
                    realm.createAllFromJson(HotFY.class, open);
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if(open!=null){
                        try {
                            open.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
        dataOperator.closeRealm();
    }
    /**
     * Same replace-from-asset pattern for HuYi using huyi.txt. The version is written only after
     * the transaction, so checkDb passes from then on.
     */
    public void updateData() throws Exception {
        DataOperator dataOperator =new DataOperator(mContext);
        Realm dataRealm=dataOperator.getRealm();
        dataRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                InputStream huyi = null;
                try {
                    realm.delete(HuYi.class);
                    huyi = mContext.getResources().getAssets().open("huyi.txt");
                    realm.createAllFromJson(HuYi.class, huyi);
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if(huyi!=null){
                        try {
                            huyi.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
        dataOperator.closeRealm();

        SharedPreferences cfg = mContext.getSharedPreferences("config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = cfg.edit();
        edit.putInt("db_version", DB_VERSION);
        edit.apply();
    }
}
