/*
 * Drives the login screen: password login posts validated credentials to the server, and WeChat
 * login requests an authorization code through the open SDK. Both paths end by storing the user in
 * Realm and opening MainActivity. Password results travel from OkHttp's background callback to the
 * UI thread as a Bundle inside a Message for handler. WeChat results arrive as a LoginEvent over
 * EventBus, registered in onCreate and unregistered in onDestroy. After saving, a background task
 * syncs /huyi data, study history, collections and search keys for the returned session id, and
 * registration is started for a result so its credentials can prefill the form.
 */
package com.valdaria.localism.activity.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.FindPWActivity;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.RegisterActivity;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.HuYi;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.SearchHistory;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.Ucollection;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.util.ValidateModel;
import com.valdaria.localism.widget.DeDailog;
import com.valdaria.localism.widget.ProgressBar;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Passed to both createWXAPI and registerApp in regToWx, so the two calls always use the same
     * id.
     */
    public static String APPID = "YOUR_WECHAT_APP_ID";
    /**
     * Created in onCreate through regToWx before any click can reach getWechatCode, which relies
     * on it being set.
     */
    private IWXAPI api;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint, since the current time minus 0 exceeds 2000.
     */
    private long exitTime = 0;
    @BindView(R.id.username)
    EditText uNameET;
    @BindView(R.id.password)
    EditText pwdET;
    /**
     * Read from the isToast extra in onCreate and onNewIntent, shown once by onStart, then cleared
     * so returning to this screen does not repeat the toast.
     */
    Boolean isShowToast;
    /**
     * Request parameters, replaced with a fresh map by login and again by synchroData, so the sync
     * overwrites the map the login request was built from.
     */
    Map<String, String> map = null;

    /**
     * Holds the DataOperator created in saveUserInfo; synchroData creates its own local instances
     * instead.
     */
    private DataOperator dataOperator;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); //must store the new intent unless getIntent() will return the old one
        // Re-reads isToast when the activity is reused, so the next onStart can show the
        // already-logged-in toast.
        getIntentData(getIntent());
    }

    private void getIntentData(Intent intent) {
        // A missing extra defaults to false, so isShowToast is non-null once this has run.
        isShowToast = intent.getBooleanExtra("isToast", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        // Must follow setContentView so the @BindView fields and the @OnClick handler find their
        // views in the inflated layout.
        ButterKnife.bind(this);
        regToWx();
        getIntentData(getIntent());
        // Registers for LoginEvent delivery; paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APPID, true);

        //将应用的appId注册到微信
        api.registerApp(APPID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onStart", "是否能执行toast的方法" + isShowToast);
        // Unboxes isShowToast, which onCreate has already set before onStart runs.
        if (isShowToast) {
            Log.i("onStart", "是否能执行toast的方法");
            Toast.makeText(this, "此账号已经登录,请重新登录", Toast.LENGTH_LONG).show();
            // Reset so later onStart calls, such as returning from another screen, stay silent
            // until a new intent sets it again.
            isShowToast = false;
        }
    }

    /**
     * Validates the form, then posts the user name and the MD5 of the password to /login; the
     * outcome is reported only through handler on the UI thread.
     */
    public void login() {

        String uName = uNameET.getText().toString();
        String pwd = pwdET.getText().toString();
        // One builder serves whichever validation dialog is needed; only the first failing check
        // shows a dialog and no request is sent.
        DeDailog.Builder builder = new DeDailog.Builder(this);
        if (!ValidateModel.isuName(uName)) {
            builder.setTitle(this.getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_name)
                    .setPositiveButton(this.getResources().getText(R.string.dialog_btn_cancel).toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            builder.create().show();

        } else if (!ValidateModel.isPWD(pwd)) {
            builder.setTitle(this.getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_pwd)
                    .setPositiveButton(this.getResources().getText(R.string.dialog_btn_cancel).toString(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            builder.create().show();
        } else {

            ProgressBar.showProgress(this, null, (String) getApplicationContext().getText(R.string.progress_login));
            // Only the digest is put into the request map, not the typed password.
            pwd = MD5Util.md5(pwd);

            map = new HashMap<String, String>();
            map.put("uname", uName);
            map.put("pwd", pwd);

            // A fresh Message and Bundle are made for each request; each branch below fills data
            // and sends sendMsg once, which also lets handler close the progress dialog.
            final Message sendMsg = new Message();
            final Bundle data = new Bundle();
            Call call = OKHttp.getPostCall("/login", map);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("onFailure", call.toString());
                    // ret -1 marks a local failure; handler shows msg in a dialog for any nonzero
                    // ret.
                    data.putInt("ret", -1);
                    data.putString("msg", LoginActivity.this.getResources().getText(R.string.sys_net_error).toString());
                    sendMsg.setData(data);
                    handler.sendMessage(sendMsg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only HTTP 200 is parsed; any other status is closed and reported as a server
                    // error with ret -1.
                    if (response.code() == 200) {
                        String returnStr = response.body().string();
                        // the body carries the session id, so it is not logged
                        Log.i("onResponse", "login response received");
                        if (returnStr != null) {
                            try {
                                JSONObject jsonRes = new JSONObject(returnStr);
                                // ret 0 means success, and datas holds the user JSON for
                                // saveUserInfo; otherwise the server's msg is shown. For example,
                                // a reply with ret 2 and a msg leaves user unset and the dialog
                                // shows that msg.
                                int ret = jsonRes.getInt("ret");
                                String message = null;
                                data.putInt("ret", ret);
                                if (ret == 0) {
                                    data.putString("user", jsonRes.getString("datas"));
                                } else {
                                    message = jsonRes.getString("msg");
                                }
                                // msg stays null on success; handler does not read it when ret is
                                // 0.
                                data.putString("msg", message);
                                sendMsg.setData(data);
                                handler.sendMessage(sendMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                data.putInt("ret", -1);
                                data.putString("msg", "服务器异常");
                                sendMsg.setData(data);
                                handler.sendMessage(sendMsg);
                            }
                        }
                    } else {
                        // Closing releases the unread body, which the 200 branch instead consumes
                        // through string().
                        response.close();
                        data.putInt("ret", -1);
                        data.putString("msg", "服务器异常");
                        sendMsg.setData(data);
                        handler.sendMessage(sendMsg);
                    }
                }
            });
        }
    }

    /**
     * Starts the sync on a background task, then opens MainActivity and finishes this screen;
     * finish does not cancel the AsyncTask, so the sync continues.
     */
    private void toMain(String sessid) {
        //在这里同步数据
        syncDataTask task = new syncDataTask();
        task.execute(sessid);
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    //登录成功完成后去数据库保存信息
    private String saveUserInfo(String userinfo) {
        // A one-element array lets the transaction's anonymous class write the session id back; it
        // stays empty if the transaction does not set it.
        final String[] usession = {""};

        JSONObject userJson = null;
        try {
            userJson = new JSONObject(userinfo);

        } catch (JSONException e) {
            // On a parse failure the error is only printed and userJson stays null when handed to
            // the transaction.
            e.printStackTrace();
        }
        dataOperator = new DataOperator(getApplicationContext());
        Realm realm = dataOperator.getRealm();
        final JSONObject finalUserJson = userJson;
        // executeTransaction runs the block on the calling thread and commits before returning, so
        // usession[0] is filled for the return below.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // createOrUpdate needs User to have a primary key, so a repeat login updates the
                // same row instead of adding one.
                User user = realm.createOrUpdateObjectFromJson(User.class, finalUserJson);
                usession[0] = user.getSessid();
                user.setState(1);
                int schema = user.getSchema();
                // A schema of 0 is replaced with SCHEMA_SHANXI_GZ; any nonzero value from the
                // server or the existing row is kept.
                if (schema == 0) {
                    user.setSchema(NewLocalism.SCHEMA_SHANXI_GZ);
                }
            }
        });
        // Closed on the same thread that opened it, as Realm instances are bound to their thread.
        realm.close();
        return usession[0];
    }

    /**
     * 同步数据
     *
     * @param sessid
     */
    private void synchroData(String sessid) {
        final Message sendMsg = new Message();
        final Bundle data = new Bundle();

        map = new HashMap<String, String>();
        map.put("sessid", sessid);

        try {
            // execute() blocks; that is allowed here only because this method runs off the UI
            // thread.
            Response response = OKHttp.getGetCall("/huyi").execute();
            if (response.isSuccessful()) {
                DataOperator dataOperator = new DataOperator(getApplicationContext());
                Realm realm1 = dataOperator.getRealm();
                realm1.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        try {
                            // The body is read inside the transaction; an IOException is printed
                            // and the transaction still commits with nothing added.
                            realm.createOrUpdateAllFromJson(HuYi.class, response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                realm1.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // enqueue returns at once, so doInBackground finishes before this reply arrives; the
        // callback opens its own Realm on the OkHttp thread.
        Call call = OKHttp.getPostCall("/synchroAllData", map);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.code() == 200) {
                    String returnStr = response.body().string();
                    Logger.d("synData %s", returnStr);
                    if (returnStr != null) {
                        try {
                            JSONObject jsonRes = new JSONObject(returnStr);
                            int ret = jsonRes.getInt("ret");
                            if (ret == 0) {
                                JSONObject datasJson = jsonRes.getJSONObject("datas");
                                // getJSONArray throws if any of these three keys is missing or not
                                // an array, which skips the whole save through the outer catch.
                                final JSONArray stuhistoys = datasJson.getJSONArray("stuHistory");
                                JSONArray collections = datasJson.getJSONArray("collection");
                                final JSONArray searchHistory = datasJson.getJSONArray("searchHistory");
                                Logger.d("stuHistory %s", stuhistoys.toString());
                                Logger.d("collections %s", collections.toString());
                                Logger.d("searchHistory %s", searchHistory.toString());
                                DataOperator dataOperator = new DataOperator(getApplicationContext());
                                Realm realm1 = dataOperator.getRealm();
                                realm1.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // Upserts, so records already stored locally are updated
                                        // in place rather than duplicated.
                                        realm.createOrUpdateAllFromJson(StudyHistory.class, stuhistoys);
                                        realm.createOrUpdateAllFromJson(Ucollection.class, collections);
                                        //将返回回来的数据里面的key快捷搜索获取出来，添加进入本地数据库
                                        if (searchHistory != null && searchHistory.length() > 0) {
                                            try {
                                                // Only the first element is used: its key field
                                                // holds a JSON array string of search terms, and
                                                // each term becomes its own SearchHistory row
                                                // stamped with the current time. For example, key
                                                // '["a","b"]' with uname u yields two rows for u.
                                                JSONObject obj = searchHistory.getJSONObject(0);
                                                if (obj != null) {
                                                    // optString avoids a JSONException when key or uname
                                                    // is absent; fastjson then parses the array text.
                                                    List<String> keys = JSON.parseArray(obj.optString("key"), String.class);
                                                    for (String key : keys) {
                                                        SearchHistory history = new SearchHistory();
                                                        history.setKey(key);
                                                        history.setCdate(System.currentTimeMillis());
                                                        history.setUname(obj.optString("uname"));
                                                        realm.insertOrUpdate(history);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                });
                                realm1.close();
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
     * Created on the main thread during construction, so it handles messages on the UI thread.
     * Dialogs, Realm writes and navigation therefore happen there rather than on the OkHttp
     * thread. A nonzero ret shows msg in a dialog; zero saves the user and moves on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int ret = data.getInt("ret");
            final DeDailog.Builder builder = new DeDailog.Builder(LoginActivity.this);
            // Progress is closed before either branch, so a failed login leaves the form usable.
            ProgressBar.closeProgress();
            if (ret != 0) {
                String msgData = data.getString("msg");
                builder.setTitle(LoginActivity.this.getResources().getText(R.string.dialog_title).toString())
                        .setMessage(msgData)
                        .setPositiveButton(LoginActivity.this.getResources().getText(R.string.dialog_btn_cancel).toString(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                // Skipped while the activity is finishing, so no dialog is attached to a window
                // that is closing.
                if (!LoginActivity.this.isFinishing())
                    builder.create().show();
            } else {
                Log.i("loginActivity", "登录成功1");
                String userString = data.getString("user");
                // Order matters: saveUserInfo must commit before toMain so the sync receives the
                // saved session id.
                String sessid = saveUserInfo(userString);
                toMain(sessid);

            }
            ProgressBar.closeProgress();
        }
    };

    /**
     * Moves synchroData off the UI thread so its blocking /huyi request is allowed. It returns
     * null and never calls publishProgress, so onProgressUpdate is not reached.
     */
    class syncDataTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Does nothing when no session id is passed.
            if (params != null && params.length > 0) {
                synchroData(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i("onProgress", "" + values[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1000 matches requestCode used when starting RegisterActivity; a 1001 result is read
            // for uname and pwd extras to prefill the form.
            case 1000:
                if (resultCode == 1001) {
                    String uname = data.getStringExtra("uname");
                    String pwd = data.getStringExtra("pwd");
                    uNameET.setText(uname);
                    pwdET.setText(pwd);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code for RegisterActivity, matched by the literal 1000 in onActivityResult.
     */
    private final int requestCode = 1000;

    @OnClick({R.id.forget_password, R.id.regist, R.id.login, R.id.webChatLoginBtn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password:
                Intent intent1 = new Intent();
                intent1.setClass(this, FindPWActivity.class);
                startActivity(intent1);
                break;
            case R.id.regist:
                Intent intent = new Intent();
                intent.setClass(this, RegisterActivity.class);
                startActivityForResult(intent, requestCode);

                break;
            case R.id.login:
                login();
                break;
            case R.id.webChatLoginBtn:
                // This progress dialog is closed by getWechatCode when the app is missing,
                // otherwise by onLoginEvent.
                ProgressBar.showProgress(this, "拉起微信登录页面", "登录中...");
                getWechatCode();
            default:
                break;
        }
    }

    /**
     * Sends a SendAuth request with the user-info scope. The reply does not come back through this
     * method; onLoginEvent handles its outcome as a LoginEvent.
     */
    private void getWechatCode() {
        boolean isAppInstalled = api.isWXAppInstalled();

        if (isAppInstalled) {
            //发送授权登录信息
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // A fixed state string sent with the request so the reply can be matched to it.
            req.state = "webChat_get_code";
            api.sendReq(req);
        } else {
            ProgressBar.closeProgress();
            Toast.makeText(this, "请安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms finish the activity. For example, presses at 0 ms and 1500 ms
        // exit, while a second press at 2500 ms shows the hint again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 处理微信登录结果
     */
    @Subscribe
    public void onLoginEvent(LoginEvent login) throws JSONException {
        // Closes the progress dialog shown when the WeChat button was pressed.
        ProgressBar.closeProgress();
        if (login.isSuc()) {
            //登录成功
            JSONObject jsonObject = new JSONObject(login.getMsg().toString());
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                String sessid = saveUserInfo(jsonObject.getString("datas"));
                toMain(sessid);
            } else {
                Toast.makeText(this, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
            }

        } else {
            //登录失败
            Toast.makeText(this, login.getMsg().toString(), Toast.LENGTH_SHORT).show();
        }
        Log.i("LoginActivity", "loginEvent" + login);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus keeps no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
