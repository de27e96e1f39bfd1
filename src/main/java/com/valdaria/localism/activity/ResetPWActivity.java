/*
 * Resets an account password. The confirm button runs confirm(), which checks the four fields and
 * reports only the first failure in a dialog. If all checks pass, it hashes the new password and
 * posts uname, code and pwd to /resetPwd through OkHttp. Each outcome is packed into a Bundle
 * ("ret", "msg", and on success "pwd" and "uname") and passed to the handler field, which shows
 * the result dialog. A ret of 0 means success, and confirming that dialog opens LoginActivity.
 * Dialogs are themed by the current user's schema from dataOperator, so onCreate must set it
 * before confirm or handler run.
 */
package com.valdaria.localism.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPWActivity extends BaseActivity{
    private EditText uNameET;
    private EditText codeET;
    private EditText pwdET;
    private EditText rePwdET;

    private Button confirmBtn;
    private ImageView backIV;
    private TextView showTitle;

    /**
     * Holds the form last posted; a new map is built on each submit that passes validation.
     */
    private Map<String,String> map = null;

    /**
     * Supplies the current user's schema that themes every dialog here; the success dialog's
     * button replaces it with a fresh instance.
     */
    private DataOperator dataOperator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reset_pw);
        // Created before any listener is attached, because confirm() and handler both read the
        // current user through it.
        dataOperator = new DataOperator(getApplicationContext());

        backIV = (ImageView) findViewById(R.id.nav_bak_btn);
        showTitle = (TextView) findViewById(R.id.nav_title);

        showTitle.setText(this.getResources().getText(R.string.model_reset_pwd));
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        uNameET = (EditText) findViewById(R.id.username);
        codeET = (EditText) findViewById(R.id.valiCode);
        pwdET = (EditText) findViewById(R.id.password);
        rePwdET = (EditText) findViewById(R.id.repeatPw);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirm();
            }
        });




    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     *    Button onClick 提交表单方法，包括对信息的校验，以及网络请求的建立与解析。
     *    网络请求的结果通过Handler返回页面。
     */


    private void confirm(){
        // Text is read exactly as typed, with no trimming, so surrounding spaces reach the
        // validators unchanged.
        String uname = uNameET.getText().toString();
        String code = codeET.getText().toString();
        String pwd = pwdET.getText().toString();
        String rePwd = rePwdET.getText().toString();

        // One builder is created up front, but at most one branch below configures and shows it.
        DeDailog.Builder builder = new DeDailog.Builder(this, dataOperator.getCurrentUser().getSchema());

        /*
          验证用户名
         */
        if(!ValidateModel.isuName(uname)){
            // Checks run in the order username, code, password, repeat; with an invalid username
            // and mismatched passwords, only the vali_name dialog appears.
            builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_name)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else if(!ValidateModel.isCode(code)){
        /*
          验证验证码
         */
            builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_code_1)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else if (!ValidateModel.isPWD(pwd)) {
        /*
          验证密码
         */
            builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_pwd)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else if(!ValidateModel.isEquals(pwd,rePwd)){
        /*
          验证	确认密码		与密码一致
         */
            builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_re_pwd)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        }else {
            // Only the password is hashed, and only after the isEquals check, so the plain texts
            // are what get compared; uname and code are sent as typed.
            pwd = MD5Util.md5(pwd);
            map = new HashMap<>();
            map.put("uname",uname);
            map.put("code",code);
            map.put("pwd",pwd);

            // One Message and Bundle per request, captured by the callback; each sending path
            // fills data before handing the message to handler.
            final Message sendMsg = new Message();
            final Bundle data = new Bundle();
            // enqueue runs the request off the main thread, which is why the callbacks below never
            // touch views and route results through handler instead.
            Call call = OKHttp.getPostCall("/resetPwd", map);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Any transport failure becomes ret -1 with the localized network-error text.
                    data.putInt("ret", -1);
                    data.putString("msg", getResources().getText(R.string.sys_net_error).toString());
                    sendMsg.setData(data);
                    handler.sendMessage(sendMsg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 is parsed; any other status becomes ret -1 with a fixed
                    // server-error message.
                    if (response.code() == 200) {
                        String returnStr = response.body().string();

                        if(returnStr != null){
                            try {
                                // Expects a body like {"ret":0,"msg":"...","pwd":"..."}; a missing
                                // "ret" or "msg", or "pwd" when ret is 0, throws JSONException,
                                // handled below.
                                JSONObject jsonRes = new JSONObject(returnStr);
                                int ret = jsonRes.getInt("ret");
                                String message = jsonRes.getString("msg");

                                data.putInt("ret", ret);
                                data.putString("msg", message);

                                if (ret == 0) {
                                    data.putString("pwd",jsonRes.getString("pwd"));
                                    // uname is the confirm() local, so the success path passes
                                    // back the name the user typed rather than one from the
                                    // server.
                                    data.putString("uname",uname);


                                }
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
                        // The body is not read on this path, so it is closed here; on the 200
                        // path, string() consumes it.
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
     * Built in a field initializer, so it is bound to the thread that constructs the activity, and
     * handleMessage runs there rather than on the OkHttp thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Bundle data = msg.getData();
            // getInt yields 0 when "ret" is absent, which this method treats as success; every
            // sender above sets it explicitly.
            int ret = data.getInt("ret");

            DeDailog.Builder builder = new DeDailog.Builder(ResetPWActivity.this, dataOperator.getCurrentUser().getSchema());

            if (ret != 0) {//失败对话框
                String msgData = data.getString("msg");
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(msgData)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                if (!ResetPWActivity.this.isFinishing()) {//如果activity已销毁，也就无需弹出对话框了
                    builder.create().show();
                }
            } else {//成功对话框
                String msgData = data.getString("msg");
                // Read from the Bundle and made final so the button's click listener below can use
                // it.
                final String uname = data.getString("uname");

                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(msgData)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dataOperator = new DataOperator(getApplicationContext());
                                Realm realm = dataOperator.getRealm();
                                realm.executeTransaction(new Realm.Transaction() {
                                       @Override
                                       public void execute(Realm realm) {
                                           User user = realm.where(User.class)
                                                   .equalTo("uname", uname)
                                                   .findFirst();
                                       }
                                   }


                                );
                                // The Realm opened by this listener's DataOperator is closed
                                // before navigating away.
                                realm.close();
                                // Opens LoginActivity without calling finish(), so this screen
                                // remains beneath it.
                                Intent intent = new Intent();
                                intent.setClass(ResetPWActivity.this,LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                if (!ResetPWActivity.this.isFinishing()) {//如果activity已销毁，也就无需弹出对话框了
                    builder.create().show();
                }
            }
        }
    };

}
