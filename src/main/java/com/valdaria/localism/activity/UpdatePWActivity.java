/*
 * Lets a logged-in user change their password. onCreate wires the views; onStart creates the
 * DataOperator and themes the background, status bar and button by the user's schema. updatePwd
 * checks the old password, the new password and the repeat, and shows a dialog for the first
 * failure. When all pass, it hashes both passwords with MD5 and posts them with the session id;
 * the OkHttp callback hands ret and msg to the main-thread handler. ret 0 shows a dialog whose
 * confirm finishes the screen, 1001 goes to login, and any other value shows an error dialog.
 */
package com.valdaria.localism.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.util.ValidateModel;
import com.valdaria.localism.widget.DeDailog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePWActivity extends BaseActivity {
    private ImageView backIV;
    private TextView showTitle;
    private EditText oldPwdET, newPwdET, rePwdET;
    private Button updateBtn;
    @BindView(R.id.bg)
    RelativeLayout bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ac_update_pw);
        ButterKnife.bind(this);
        backIV = (ImageView) findViewById(R.id.nav_bak_btn);
        showTitle = (TextView) findViewById(R.id.nav_title);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTitle.setText(getResources().getText(R.string.model_update_pwd));
        this.oldPwdET = (EditText) this.findViewById((R.id.oldPw));
        this.newPwdET = (EditText) this.findViewById((R.id.newPwd));
        this.rePwdET = (EditText) this.findViewById((R.id.repeatPw));
        this.updateBtn = (Button) this.findViewById(R.id.update_pwd_btn);
        this.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePwd();
            }
        });
    }

    /**
     * Created in onStart, replaced in updatePwd and closed in onStop; updatePwd reads the current
     * user through it, so it relies on onStart having run.
     */
    private DataOperator dataOperator;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onStart() {
        super.onStart();
        dataOperator = new DataOperator(this.getApplicationContext());

        // Fallback colour when the schema matches none of the cases; the background then keeps its
        // layout drawable.
        int color = getResources().getColor(R.color.select_shanxi_gz_bg);
        switch (dataOperator.getCurrentUser().getSchema()) {
            case NewLocalism.SCHEMA_SHANXI_GZ:
                // Context.getDrawable(int) needs Lollipop, which the TargetApi annotation on
                // onStart covers.
                bg.setBackground(getDrawable(R.drawable.ico_gz));
                color = getResources().getColor(R.color.select_shanxi_gz_bg);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                bg.setBackground(getDrawable(R.drawable.ico_sh));
                color = getResources().getColor(R.color.select_shanghai_bg);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                bg.setBackground(getDrawable(R.drawable.ico_sb));
                color = getResources().getColor(R.color.select_shanxi_sb_bg);
                break;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
        // The button takes the same schema colour as the status bar.
        updateBtn.setBackgroundColor(color);
    }

    /**
     * Holds the form fields of the latest submit and is rebuilt on each successful validation.
     */
    Map<String, String> map = null;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            DeDailog.Builder builder = new DeDailog.Builder(UpdatePWActivity.this, dataOperator.getCurrentUser().getSchema());
            int ret = data.getInt("ret");
            // Any ret other than 0 or 1001, including the -1 set locally on network or parse
            // errors, shows an error dialog that only dismisses.
            if (ret != 0 && ret != 1001) {
                String msgData = data.getString("msg");
                builder.setTitle(UpdatePWActivity.this.getResources().getText(R.string.dialog_title).toString()).setMessage(msgData)
                        .setPositiveButton(UpdatePWActivity.this.getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                if (!UpdatePWActivity.this.isFinishing()) {
                    builder.create().show();
                }


            } else if (ret == 1001) {
                Intent intent = new Intent(UpdatePWActivity.this, LoginActivity.class);
                intent.putExtra("isToast", true);
                UpdatePWActivity.this.startActivity(intent);
                UpdatePWActivity.this.finish();
            } else {
                String msgData = data.getString("msg");
                builder.setTitle(UpdatePWActivity.this.getResources().getText(R.string.dialog_title).toString()).setMessage(msgData)
                        .setPositiveButton(UpdatePWActivity.this.getResources().getText(R.string.dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Only the success dialog finishes the activity, after dismissing
                                // itself.
                                UpdatePWActivity.this.finish();
                            }
                        });
                if (!UpdatePWActivity.this.isFinishing()) {
                    builder.create().show();
                }
            }

        }
    };

    public void updatePwd() {
        String oldPwd = oldPwdET.getText().toString();
        String newPwd = newPwdET.getText().toString();
        String repwd = rePwdET.getText().toString();
        DeDailog.Builder builder = new DeDailog.Builder(this, dataOperator.getCurrentUser().getSchema());
        // The checks run in order and only the first failure is reported; for example, an invalid
        // old password with a mismatched repeat shows only vali_old_pwd.
        if (!ValidateModel.isPWD(oldPwd)) {
            builder.setTitle(getResources().getText(R.string.dialog_title).toString()).setMessage(R.string.vali_old_pwd)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        } else if (!ValidateModel.isPWD(newPwd)) {
            builder.setTitle(getResources().getText(R.string.dialog_title).toString()).setMessage(R.string.vali_new_pwd)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        } else if (!ValidateModel.isEquals(newPwd, repwd)) {
            builder.setTitle(getResources().getText(R.string.dialog_title).toString()).setMessage(R.string.vali_re_pwd)
                    .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            // Validation above runs on the typed text; only the MD5 values go into the request.
            newPwd = MD5Util.md5(newPwd);
            oldPwd = MD5Util.md5(oldPwd);
            // Closes the Realm opened in onStart before a fresh DataOperator reads the user for
            // the session id.
            dataOperator.closeRealm();
            dataOperator = new DataOperator(this.getApplicationContext());
            User user = dataOperator.getCurrentUser();
            String sessid = user.getSessid();
            this.map = new HashMap<String, String>();
            map.put("sessid", sessid);
            map.put("oldPwd", oldPwd);
            map.put("newPwd", newPwd);

            final Message sendMsg = new Message();
            final Bundle data = new Bundle();

            // The call is asynchronous, so destoryRealm below runs before the reply; the session
            // id has already been copied into map.
            Call call = OKHttp.getPostCall("/updatePwd", map);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("onFailure", call.toString());
                    data.putInt("ret", -1);
                    data.putString("msg", UpdatePWActivity.this.getResources().getText(R.string.sys_net_error).toString());
                    sendMsg.setData(data);
                    handler.sendMessage(sendMsg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-200 status, or a body without valid JSON ret and msg, reports the
                    // generic server error with ret -1.
                    if (response.code() == 200) {
                        String returnStr = response.body().string();
                        Log.i("onResponse", returnStr);
                        if (returnStr != null) {
                            try {
                                JSONObject jsonRes = new JSONObject(returnStr);
                                int ret = jsonRes.getInt("ret");
                                data.putInt("ret", ret);
                                String message = jsonRes.getString("msg");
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
                        response.close();
                        data.putInt("ret", -1);
                        data.putString("msg", "服务器异常");
                        sendMsg.setData(data);
                        handler.sendMessage(sendMsg);
                    }
                }
            });
            dataOperator.destoryRealm();
        }
    }

    @Override
    protected void onStop() {
        // Closes the Realm of the current DataOperator if it is still open; onStart creates a new
        // one when the screen returns.
        super.onStop();

        if (dataOperator != null && dataOperator.getRealm() != null && !dataOperator.getRealm().isClosed()) {
            dataOperator.getRealm().close();
        }
    }
}
