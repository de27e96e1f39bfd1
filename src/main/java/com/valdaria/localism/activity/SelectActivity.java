/*
 * Shows the dialect schemas as a vertical list and lets the user switch to one. Each row has the
 * schema's word total and the current user's studied count, both read from Realm. onCreate colours
 * the title and status bar by the user's current schema, builds the count strings and passes the
 * parallel lists to the adapter. A tap maps the row's string id to a schema constant, and
 * changeSchema posts it to the server. The OkHttp callback puts ret, msg and schema into a Bundle
 * for the main-thread handler, which shows a dialog. On ret 0, confirming stores the schema
 * locally, sets RESULT_OK and finishes; ret 1001 goes to login.
 */
package com.valdaria.localism.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.adapter.SelectItemAdapter;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.widget.DeDailog;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//选择方言界面
public class SelectActivity extends BaseActivity {
    /**
     * Request code used by start, so the calling activity can match the result in
     * onActivityResult; RESULT_OK is set only after the user confirms a successful switch.
     */
    public static final int REQ_SELECT_SCHEMA = 1024;
    private ImageView back;
    private RecyclerView recyclerView;
    private SelectItemAdapter selectItemAdapter;
    /**
     * Index i of schemaTextList, imageViewList and backGroundColor describes the same schema, so
     * the static block must add entries to all three in the same order.
     */
    private static List<Integer> schemaTextList = new ArrayList<>();//方言列表
    private static List<Integer> imageViewList;//方言图标列表
    private static List<Integer> backGroundColor;//标题背景
    /**
     * Built in onCreate with one formatted string per row, in the same schema order as the static
     * lists.
     */
    private List<String> countList;//总数列表
    private List<String> studyCountList;//已学习总数列表
    private Realm mRealm;
    private DataOperator dataOperator;
    @BindView(R.id.select_activity_title_bar)
    LinearLayout selectActivityTitleBar;

    /**
     * Casts the context to Activity, so the caller must pass an Activity, which then receives the
     * result under REQ_SELECT_SCHEMA.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, SelectActivity.class);
        ((Activity) context).startActivityForResult(i, REQ_SELECT_SCHEMA);
    }

    static {
        // Order is GZ, Shanghai, SB; imageViewList, backGroundColor and the count lists in
        // onCreate follow the same order.
        schemaTextList.add(R.string.schema_shanxi_gz);
        schemaTextList.add(R.string.schema_shanghai);
        schemaTextList.add(R.string.schema_shanxi_sb);

        imageViewList = new ArrayList<>();
        imageViewList.add(R.drawable.ico_gz);
        imageViewList.add(R.drawable.ico_sh);
        imageViewList.add(R.drawable.ico_sb);
        backGroundColor = new ArrayList<>();
        backGroundColor.add(R.color.select_shanxi_gz_bg);
        backGroundColor.add(R.color.select_shanghai_bg);
        backGroundColor.add(R.color.select_shanxi_sb_bg);
    }

    @SuppressLint({"StringFormatMatches", "ResourceAsColor"})
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_select_recycle);
        ButterKnife.bind(this);
        dataOperator = new DataOperator(this.getApplicationContext());
        mRealm = dataOperator.getRealm();

        // Fallback used when the user's schema matches none of the three cases; the title bar then
        // keeps its layout background.
        int color = getResources().getColor(R.color.select_shanxi_gz_bg);

        switch (dataOperator.getCurrentUser().getSchema()) {
            case NewLocalism.SCHEMA_SHANXI_GZ:
                selectActivityTitleBar.setBackgroundResource(R.color.select_shanxi_gz_bg);
                color = getResources().getColor(R.color.select_shanxi_gz_bg);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                selectActivityTitleBar.setBackgroundResource(R.color.select_shanghai_bg);
                color = getResources().getColor(R.color.select_shanghai_bg);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                selectActivityTitleBar.setBackgroundResource(R.color.select_shanxi_sb_bg);
                color = getResources().getColor(R.color.select_shanxi_sb_bg);
                break;
        }


        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so the flag is added first; both calls need Lollipop, hence the RequiresApi on onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
        countList = new ArrayList<>();
        studyCountList = new ArrayList<>();
        back = (ImageView) findViewById(R.id.nav_bak_btn);
        // Counts every NewLocalism row with this schema and formats the long into R.string.count;
        // for example, 120 stored words give the count string with 120.
        countList.add(getString(R.string.count, mRealm.where(NewLocalism.class).equalTo("schema", NewLocalism.SCHEMA_SHANXI_GZ).count()));
        // Filters StudyHistory by schema and by the current user's uname, so history saved by
        // other users on the device is not counted.
        studyCountList.add(getString(R.string.comp, mRealm.where(StudyHistory.class).equalTo("schema", NewLocalism.SCHEMA_SHANXI_GZ).equalTo("uname", dataOperator.getCurrentUser().getUname()).count()));
        countList.add(getString(R.string.count, mRealm.where(NewLocalism.class).equalTo("schema", NewLocalism.SCHEMA_SHANGHAI).count()));
        studyCountList.add(getString(R.string.comp, mRealm.where(StudyHistory.class).equalTo("schema", NewLocalism.SCHEMA_SHANGHAI).equalTo("uname", dataOperator.getCurrentUser().getUname()).count()));
        countList.add(getString(R.string.count, mRealm.where(NewLocalism.class).equalTo("schema", NewLocalism.SCHEMA_SHANXI_SB).count()));
        studyCountList.add(getString(R.string.comp, mRealm.where(StudyHistory.class).equalTo("schema", NewLocalism.SCHEMA_SHANXI_SB).equalTo("uname", dataOperator.getCurrentUser().getUname()).count()));
        countList.add(getString(R.string.count, mRealm.where(NewLocalism.class).equalTo("schema", NewLocalism.SCHEMA_SHANGHAI).count()));
        studyCountList.add(getString(R.string.comp, mRealm.where(StudyHistory.class).equalTo("schema", NewLocalism.SCHEMA_SHANGHAI).equalTo("uname", dataOperator.getCurrentUser().getUname()).count()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the lists are filled because the adapter is handed these list references.
        initRecyclerView();
        // Closes the Realm used for the queries; changeSchema and updateUserSchema each create a
        // fresh DataOperator instead of reusing this one.
        dataOperator.closeRealm();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_content);
        LinearLayoutManager contentLayout = new LinearLayoutManager(this);
        contentLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(contentLayout);
        selectItemAdapter = new SelectItemAdapter(this);
        selectItemAdapter.setBackGroundColor(backGroundColor);
        selectItemAdapter.setCountList(countList);
        selectItemAdapter.setImageViewList(imageViewList);
        selectItemAdapter.setSchemaTextList(schemaTextList);
        selectItemAdapter.setStudyCountList(studyCountList);
        // The listener receives the tapped row's string resource id rather than its position, and
        // the switch maps it back to a schema constant; an id with no case does nothing.
        selectItemAdapter.setClickListener(new SelectItemAdapter.ClickListener() {
            @Override
            public void onClick(int schemaTextId) {
                switch (schemaTextId) {
                    case R.string.schema_shanghai:
                        changeSchema(NewLocalism.SCHEMA_SHANGHAI);
                        break;
                    case R.string.schema_shanxi_gz:
                        changeSchema(NewLocalism.SCHEMA_SHANXI_GZ);
                        break;
                    case R.string.schema_shanxi_sb:
                        changeSchema(NewLocalism.SCHEMA_SHANXI_SB);
                        break;
                    case R.string.schema_yueyu:
                        changeSchema(NewLocalism.SCHEMA_YUEYU);
                        break;
                }
            }
        });
        recyclerView.setAdapter(selectItemAdapter);
    }

    /**
     * The schema arrives as the decimal string stored in the Bundle and is parsed back to an int,
     * for example "2" becomes 2. The change to the current User is made inside a Realm transaction
     * so it is persisted, and then this DataOperator's Realm is released.
     */
    private void updateUserSchema(final String schema) {
        dataOperator = new DataOperator(this.getApplicationContext());
        dataOperator.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                User user = dataOperator.getCurrentUser();
                user.setSchema(Integer.parseInt(schema));
            }
        });
        dataOperator.destoryRealm();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeDailog.Builder builder = new DeDailog.Builder(SelectActivity.this, dataOperator.getCurrentUser().getSchema());
            Bundle data = msg.getData();
            // Server convention as used here: 0 means success, 1001 means the session is no longer
            // valid, and anything else, including the -1 set locally on network or parse errors,
            // shows an error dialog.
            int ret = data.getInt("ret");
            String message = data.getString("msg");
            // Only bundles built from a parsed server reply carry schema, and only the ret == 0
            // branch reads it.
            final String schemas = data.getString("schema");
            if (ret == 0) {
                builder.setTitle(SelectActivity.this.getResources().getText(R.string.dialog_title).toString()).setMessage(message)
                        .setPositiveButton(SelectActivity.this.getResources().getText(R.string.dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The result is set before finish so the caller sees RESULT_OK,
                                // and the local schema is written only once the user confirms.
                                SelectActivity.this.setResult(RESULT_OK);
                                updateUserSchema(schemas);
                                dialog.dismiss();
                                SelectActivity.this.finish();

                            }
                        });
                // Skips showing the dialog if the activity is already finishing, for example after
                // the user pressed back while the request was pending.
                if (!SelectActivity.this.isFinishing()) {
                    builder.create().show();
                }

            } else if (ret == 1001) {
                // Sends the user to login with isToast set, and finishes this screen so back does
                // not return to it.
                Intent intent = new Intent(SelectActivity.this, LoginActivity.class);
                intent.putExtra("isToast", true);
                SelectActivity.this.startActivity(intent);
                SelectActivity.this.finish();
            } else {
                builder.setTitle(SelectActivity.this.getResources().getText(R.string.dialog_title).toString()).setMessage(message)
                        .setPositiveButton(SelectActivity.this.getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                if (!SelectActivity.this.isFinishing()) {
                    builder.create().show();
                }
            }

        }
    };

    /**
     * Posts the session id and the schema as a decimal string to /changeSchema. The Message and
     * Bundle are created per call and declared final so the callback can fill them; every path
     * that parses or fails sends this one Message to the handler.
     */
    private void changeSchema(final int schema) {
        dataOperator = new DataOperator(this.getApplicationContext());
        User user = this.dataOperator.getCurrentUser();

        Map<String, String> map = new HashMap<String, String>();
        map.put("sessId", user.getSessid());
        map.put("schema", schema + "");

        final Message sendMsg = new Message();
        final Bundle data = new Bundle();

        // enqueue returns at once, so destoryRealm below runs before any reply arrives; the
        // session id needed by the request has already been copied into map.
        Call call = OKHttp.getPostCall("/changeSchema", map);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("onFailure", call.toString());
                data.putInt("ret", -1);
                data.putString("msg", SelectActivity.this.getResources().getText(R.string.sys_net_error).toString());
                sendMsg.setData(data);
                handler.sendMessage(sendMsg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 status closes the response and reports the generic server error with
                // ret -1. A 200 whose body is not valid JSON, or lacks ret or msg, hits the
                // JSONException path with the same result.
                if (response.code() == 200) {
                    String returnStr = response.body().string();
                    Log.i("onResponse", returnStr);
                    if (returnStr != null) {
                        try {
                            JSONObject jsonRes = new JSONObject(returnStr);
                            int ret = jsonRes.getInt("ret");
                            String message = jsonRes.getString("msg");
                            data.putInt("ret", ret);
                            // Echoes the requested schema back to the handler, so the confirm
                            // button knows what to store; for example, 2 is sent as "2" and parsed
                            // back in updateUserSchema.
                            data.putString("schema", schema + "");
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

    /**
     * Supplies gray as this activity's value for the BaseActivity bar tint hook.
     */
    @Override
    protected int getBarTint() {
        return getResources().getColor(R.color.gray);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm of whichever DataOperator the field last held, only if it exists and is
        // still open, so an already-closed Realm is not closed again.
        if (dataOperator != null && dataOperator.getRealm() != null && !dataOperator.getRealm().isClosed()) {
            dataOperator.getRealm().close();
        }
    }
}
