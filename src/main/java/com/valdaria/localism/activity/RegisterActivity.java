/*
 * Registers a new user: the four input fields are checked in order through ValidateModel, then
 * uname, the MD5 of the password and email are posted to "/register" through OKHttp. The OkHttp
 * callback runs off the main thread. There it parses the JSON reply and, when ret is 0, stores the
 * returned user object in Realm. It then packs ret and msg, plus uname and the plain password on
 * success, into one Message for handler. handler runs on the main thread and shows a DeDailog. On
 * success, confirming the dialog sets result code 1001 with the credentials and finishes.
 */
package com.valdaria.localism.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.util.ValidateModel;
import com.valdaria.localism.widget.DeDailog;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity{

    private EditText uNameET;// 用户名文本框
    private EditText emailET;// 电子邮箱文本框
    private EditText pwdET;//密码文本框
    private EditText rePwdET;//重复密码文本框
    private Button registerBtn;//注册按钮
    private TextView topTitleTV;//顶部栏 标题
    private ImageView backUpIV;// 顶部栏 返回

    /**
     * The map is rebuilt on every registration attempt that passes validation.
     */
    private Map<String, String> map = null;//post请求的数据
    /**
     * The field is assigned only inside the network callback, on OkHttp's thread, and stays null
     * until a 200 reply has been parsed.
     */
    private DataOperator dataOperator;//realm数据访问

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);
        // 对控件进行初始化
        uNameET = (EditText) findViewById(R.id.username);
        emailET = (EditText) findViewById(R.id.email);
        pwdET = (EditText) findViewById(R.id.password);
        rePwdET = (EditText) findViewById(R.id.repeatPw);

        topTitleTV = (TextView) findViewById(R.id.nav_title);
        topTitleTV.setText(getResources().getText(R.string.model_register));

        backUpIV = (ImageView) findViewById(R.id.nav_bak_btn);
        backUpIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerBtn = (Button) findViewById(R.id.regist_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();// 点击注册，执行注册方法
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * 注册方法
     * 对注册信息进行验证，无误后进行网络请求
     * 根据请求结果进行相应的提示信息
     */
    private void register() {
        // 获取输入框用户输入值并存下来
        final String uname = uNameET.getText().toString();
        final String email = emailET.getText().toString();
        final String pwd = pwdET.getText().toString();
        String rePwd = rePwdET.getText().toString();
        //定义弹出提示框
        DeDailog.Builder builder =
                new DeDailog.Builder(this);

        // Checks stop at the first failure, so the user sees a single dialog, for the first bad
        // input in the order name, email, password, repeat.
        if (!ValidateModel.isuName(uname)) {// 如果用户名不符合用户名规则,提示用户输入正确的用户名
            builder.setTitle(getResources().getText(R.string.dialog_title).
                    toString()).setMessage(R.string.vali_name).
                    setPositiveButton(getResources().getText(R.string.
                            dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();// 取消弹出框
                        }
                    });
            builder.create().show();

        } else if (!ValidateModel.isEmail(email)) {// 如果邮箱不符合电子邮箱规则，提示用户输入正确的 电子邮箱地址
            builder.setTitle(getResources().getText(R.string.dialog_title).
                    toString()).setMessage(R.string.vali_email).
                    setPositiveButton(getResources().getText(R.string.
                            dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();// 取消弹出框
                        }
                    });
            builder.create().show();
        } else if (!ValidateModel.isPWD(pwd)) {// 如果密码不符合密码规则，提示用户输入正确的密码
            builder.setTitle(getResources().getText(R.string.dialog_title).
                    toString()).setMessage(R.string.vali_pwd).
                    setPositiveButton(getResources().getText(R.string.
                            dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();// 取消弹出框
                        }
                    });
            builder.create().show();
        } else if (!ValidateModel.isEquals(pwd, rePwd)) {// 如果两次输入的密码不一致，提示用户确认密码
            builder.setTitle(getResources().getText(R.string.dialog_title).
                    toString()).setMessage(R.string.vali_re_pwd).
                    setPositiveButton(getResources().getText(R.string.
                            dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();// 取消弹出框
                        }
                    });
            builder.create().show();
        } else {
            //以上信息无误后，将密码进行MD5加密
            final Message sendMsg = new Message();
            final Bundle data = new Bundle();
            // Only the hash goes into the request; the plain pwd stays in the final local so the
            // success path can pass it back to the caller.
            String pwdMd5 = MD5Util.md5(pwd);
            map = new HashMap<>();
            map.put("uname", uname);
            map.put("pwd", pwdMd5);
            map.put("email", email);
            // 创建post请求
            Call call = OKHttp.getPostCall("/register", map);
            // 执行post请求，注册方法中的逻辑
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("onFailure", call.toString());
                    data.putInt("ret",-1);
                    data.putString("msg",getResources().getText(R.string.sys_net_error).toString());
                    sendMsg.setData(data);
                    handler.sendMessage(sendMsg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    int statusCode = response.code();
                    response.body().toString();
                    // Only HTTP 200 bodies are parsed; any other status reaches the else branch as
                    // a server error with ret -1.
                    if (statusCode == 200) {
                        String returnStr = response.body().string();
                        Log.i("onResponse",returnStr);
                        if (returnStr != null) {
                            try {
                                final int ret;
                                String message;
                                JSONObject jsonRes = new JSONObject(returnStr);
                                // A missing "ret" or "msg" key, or a body that is not JSON, throws
                                // JSONException and is reported as a server error below.
                                ret = jsonRes.getInt("ret");
                                //注册成功后将用户数据存入本地
                                //在此处执行realm的数据存储
                                dataOperator = new DataOperator(getApplicationContext());

                                Realm realm = dataOperator.getRealm();
                                Log.i("realm文件路径", realm.getPath());
                                message = jsonRes.getString("msg");
                                if(ret == 0){ //如果返回值等于零，表示注册成功，否则表示注册失败
                                    // "datas" is read as a string holding the user object's JSON,
                                    // which createObjectFromJson parses into a User.
                                    final String user = jsonRes.getString("datas");
                                    data.putInt("ret",ret);
                                    data.putString("msg",message);
                                    data.putString("uname",uname);
                                    data.putString("pwd",pwd);
                                    sendMsg.setData(data);
                                    // 在事务中将本次注册的用户数据写入本地数据库
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.createObjectFromJson(User.class,user);
                                        }
                                    });
                                }else{
                                    data.putInt("ret",ret);
                                    data.putString("msg",message);
                                    sendMsg.setData(data);
                                }
                                dataOperator.destoryRealm();  //关闭realm连接
                                // 通过handler将message参数传递给主线程
                                handler.sendMessage(sendMsg);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a first attempt whose body fails to parse, the field is still
                                // null here, hence the check.
                                if (dataOperator != null) {
                                    dataOperator.destoryRealm();
                                }
                                data.putInt("ret",-1);
                                data.putString("msg","服务器异常");
                                sendMsg.setData(data);
                                handler.sendMessage(sendMsg);
                            }
                        }
                    } else {
                        //服务器异常处理
                        response.close();
                        data.putInt("ret",-1);
                        data.putString("msg","服务器异常");
                        sendMsg.setData(data);
                        // 通过handler将message参数传递给主线程
                        handler.sendMessage(sendMsg);
                    }
                }
            });
        }
    }

    //通过handle机制对不同线程的请求结果进行处理，调用不同的提示框
    Handler handler = new Handler() {
        // A nonzero ret shows msg with a cancel button. A ret of 0 shows msg with a confirm button
        // that returns the credentials. Both dialogs are skipped if the activity is finishing,
        // because the reply may arrive after the user has left.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // getInt returns 0 for a missing key, but every sender above sets "ret", so 0 here
            // always means the server reported success.
            int ret  = data.getInt("ret");
            DeDailog.Builder builder =
                    new DeDailog.Builder(RegisterActivity.this);
            if(ret != 0){
                String msgData = data.getString("msg");
                builder.setTitle(getResources().getText(R.string.dialog_title)
                        .toString()).setMessage(msgData).
                        setPositiveButton(getResources().getText(R.string.
                                dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();// 取消弹出框
                            }
                        });
                if (!RegisterActivity.this.isFinishing()){
                    builder.create().show();
                }

            }else{
                String msgData = data.getString("msg");
                final String uname = data.getString("uname");
                final String pwd = data.getString("pwd");
                builder.setTitle(getResources().getText(R.string.dialog_title)
                        .toString()).setMessage(msgData).
                        setPositiveButton(getResources().getText(R.string.
                                dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();// 取消弹出框
                                // 点击确定，携带用户名和密码进入登录页面
                                Intent intent = new Intent();
                                // setResult hands these extras back to whichever activity started
                                // this one for a result; the class set on the intent does not
                                // launch anything.
                                intent.setClass(RegisterActivity.this, LoginActivity.class);
                                intent.putExtra("uname",uname);
                                intent.putExtra("pwd",pwd);
                                // 返回登录活动
                                setResult(1001, intent);
                                finish();
                            }
                        });
                // 显示提示框
                if(!RegisterActivity.this.isFinishing()){
                    builder.create().show();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
