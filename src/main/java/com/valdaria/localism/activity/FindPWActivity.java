/*
 * Password-recovery screen that reads a user name and an email, checks both locally, then posts
 * them to /getForPwdCode through OkHttp. The OkHttp callback runs on a worker thread, so it packs
 * ret and msg into a Bundle and sends a Message to handler, which shows a dialog on the main
 * thread. A nonzero ret shows the message with a dismiss-only button. A ret of 0 shows the
 * message, and confirming it opens ResetPWActivity.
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
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.util.ValidateModel;
import com.valdaria.localism.widget.DeDailog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPWActivity extends BaseActivity {
    ImageView backIV;
    TextView showTitle;
    EditText uNameET;
    EditText emailET;
    Button gCodeBtn;
    /**
     * Request parameters, rebuilt on every submit that passes validation.
     */
    Map<String, String> map=null;



    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and may show dialogs.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // Bundle.getInt returns 0 when ret is missing, which would take the success branch;
            // every sender in this class sets ret explicitly.
            int ret=data.getInt("ret");
            final DataOperator dataOperator=new DataOperator(FindPWActivity.this);
            final DeDailog.Builder builder = new DeDailog.Builder(FindPWActivity.this);
            dataOperator.closeRealm();
            // A nonzero ret covers server-reported errors and the -1 set locally for network, HTTP
            // status or JSON failures.
            if(ret!=0){
                String msgD =data.getString("msg");
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(msgD)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else{
                String msgD =data.getString("msg");
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(msgD)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only a success leads onward; this activity is not finished, so
                                // it stays on the back stack behind ResetPWActivity.
                                Intent intent=new Intent();
                                intent.setClass(FindPWActivity.this,ResetPWActivity.class);
                                startActivity(intent);
                            }
                        });
                builder.create().show();
            }
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_find_pw);
        backIV=(ImageView)findViewById(R.id.nav_bak_btn);
        showTitle=(TextView)findViewById(R.id.nav_title);
        showTitle.setText(getText(R.string.model_forget_pwd));
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uNameET=(EditText)findViewById(R.id.username);
        emailET=(EditText) findViewById(R.id.email);
        gCodeBtn=(Button) findViewById(R.id.getCodeBt);
        // The button shares mOclickListener, which dispatches by view id.
        gCodeBtn.setOnClickListener(mOclickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private View.OnClickListener mOclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only getCodeBt is handled; clicks from any other view fall through and do nothing.
            switch (v.getId()) {
                case R.id.getCodeBt:
                    getCode();
                    break;
                default:
                    break;
            }

        }
    };
    //事件函数

    private void getCode(){
        // Validates the user name first, then the email, and shows one dialog for the first
        // failure; the request is sent only when both checks pass.
        String uname=uNameET.getText().toString();
        String email=emailET.getText().toString();
        DataOperator dataOperator=new DataOperator(FindPWActivity.this);
        final DeDailog.Builder builder = new DeDailog.Builder(FindPWActivity.this);
        dataOperator.closeRealm();
        if(!ValidateModel.isuName(uname)){
            builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_name)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else if(!ValidateModel.isEmail(email)){
            builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                    .setMessage(R.string.vali_email)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else{
            // The endpoint path and this map are handed to OKHttp.getPostCall to build the POST
            // call.
            map = new HashMap<>();
            map.put("uname",uname);
            map.put("email",email);
            // A fresh Message and Bundle are made per request, because a Message cannot be sent
            // twice and exactly one callback path sends it.
            final Message sendMsg = new Message();
            final Bundle data = new Bundle();
            Call call = OKHttp.getPostCall("/getForPwdCode", map);
            // enqueue returns at once; later, exactly one of onFailure or onResponse runs on an
            // OkHttp worker thread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("onFailure",call.toString());
                    // A ret of -1 routes the handler to the error dialog with the network-error
                    // text.
                    data.putInt("ret",-1);
                    data.putString("msg",getResources().getText(R.string.sys_net_error).toString());
                    sendMsg.setData(data);
                    handler.sendMessage(sendMsg);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //通过response.body().string();这种方式拿到的返回值
                    if (response.code() == 200) {
                        // ResponseBody.string reads the whole body and closes it, so only the
                        // non-200 branch needs an explicit close.
                        String returnStr = response.body().string();
                        Log.i("onResponse",returnStr);
                        if (returnStr != null) {
                            try {

                                // For example, {"ret":0,"msg":"sent"} stores ret 0 with that msg,
                                // while {"ret":3,"msg":"x"} stores ret 3 and the handler shows x
                                // in an error dialog.
                                JSONObject jsonRes=new JSONObject(returnStr);
                                // A response without ret or msg throws JSONException. The
                                // exception is logged and a server error is sent instead.
                                int ret =jsonRes.getInt("ret");
                                data.putInt("ret",ret);
                                // Both branches copy msg the same way; the handler chooses the
                                // dialog from ret alone.
                                if(ret==0){
                                    String message=jsonRes.getString("msg");
                                    data.putString("msg",message);
                                }else{
                                    String message=jsonRes.getString("msg");
                                    data.putString("msg",message);
                                }

                                sendMsg.setData(data);
                                handler.sendMessage(sendMsg);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // putInt replaces any ret already stored from a partly parsed
                                // response, so the handler always sees -1 here.
                                data.putInt("ret",-1);
                                data.putString("msg","服务器异常");
                                sendMsg.setData(data);
                                handler.sendMessage(sendMsg);
                            }
                        }
                    } else {
                        // The body is never read on this path, so the response is closed here to
                        // release the connection before reporting -1 with the fixed server-error
                        // text.
                        response.close();
                        data.putInt("ret",-1);
                        data.putString("msg","服务器异常");
                        sendMsg.setData(data);
                        handler.sendMessage(sendMsg);
                    }
                }
            });
        }
    }
}
