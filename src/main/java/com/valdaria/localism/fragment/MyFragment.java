/*
 * Shows the signed-in user's profile page. The header holds the avatar, nickname and dialect
 * schema, and three radio tabs (study history, favourites, settings) swap the adapter of one
 * RecyclerView. onCreateView finds and binds the views, and onViewCreated wires the tabs and
 * selects history. onStart reloads the user, themes the tabs by schema and loads the avatar.
 * setTopBar records the tab and calls getData, whose async Realm queries install adapters from
 * change listeners; the last Realm opened is kept in mRealm and closed in onDestroy. The avatar
 * goes popup, picker or camera, onActivityResult, upload; logout replies reach the main thread
 * through handler.
 */
package com.valdaria.localism.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.UpdatePWActivity;
import com.valdaria.localism.activity.feedback.FeedbackActivity;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.adapter.CollectionAdapter;
import com.valdaria.localism.adapter.SettingAdapter;
import com.valdaria.localism.adapter.StudyHistoryAdapter;
import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.Ucollection;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.common.AccountHelper;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.ImageUtils;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.util.PopupWindowUtils;
import com.valdaria.localism.widget.DeDailog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

import rx.Subscriber;

/**
 * Fragment behind the "my" page; it leans on BaseFragment for lifecycle plumbing and on
 * DataOperator for the current user and Realm access.
 */
public class MyFragment extends BaseFragment{

    /**
     * The plain view fields below are filled by findViewById in onCreateView, not by ButterKnife,
     * so they are null until that method has run.
     */
    protected TextView nickName;
    protected TextView mSchema;
    protected RadioButton mTabHis;
    protected RadioButton mTabFav;
    protected RadioButton mTabSetting;
    /**
     * The one list on the page; getData replaces both its adapter and its background whenever the
     * tab changes.
     */
    protected RecyclerView mDetail;
    protected LinearLayoutManager mLayoutManager;
    /**
     * Rebuilt by the favourites change listener every time the query result changes, not reused.
     */
    protected CollectionAdapter mAdapter;
    protected FrameLayout itemBg;
    /**
     * Bound by ButterKnife.bind in onCreateView; onStart attaches its click listener only for
     * users of type 0.
     */
    @BindView(R.id.head_pic_iv)
    ImageView headImg;
    @BindColor(R.color.bg_gary)
    public int bgGary;
    @BindColor(R.color.white)
    public int white;
    /**
     * Last tab passed to setTopBar, defaulting to 0 (MY_HIS); refreshAccount reapplies it so
     * returning to the fragment reloads the same tab.
     */
    public int mCurrentIndex;

    /**
     * Reassigned by refreshAccount, setTopBar, logout and the history click handler, each creating
     * a fresh instance; handler and the logout dialog read whichever instance was assigned last.
     */
    private DataOperator dataOperator;
    /**
     * Set only by refreshAccount (from onStart); uploadHeadImg and the settings branch of getData
     * read it, so they rely on onStart having run first.
     */
    private User user;
    /**
     * Favourites results; mItemClickListener indexes into it by adapter position, which matches
     * because the adapter is built from this same object.
     */
    private RealmResults<Ucollection> list;
    /**
     * Realm behind the most recent history or favourites query, left open for the async results
     * and closed in onDestroy.
     */
    private Realm mRealm;
    private StudyHistoryAdapter sAdapter;
    private RealmResults<StudyHistory> listStu;

    /**
     * Tab indexes shared by setTopBar, getData and mCurrentIndex; any value other than MY_FAV and
     * MY_HIS falls into the settings branch of getData.
     */
    public static final int MY_HIS = 0;
    public static final int MY_FAV = 1;
    public static final int MY_SETTING = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fg_my_index, null);

        nickName= (TextView) view.findViewById(R.id.my_nickname);
        mSchema= (TextView) view.findViewById(R.id.my_schema);
        mTabHis= (RadioButton) view.findViewById(R.id.my_top_his);
        mTabFav= (RadioButton) view.findViewById(R.id.my_top_fav);
        mTabSetting= (RadioButton) view.findViewById(R.id.my_top_setting);
        itemBg= (FrameLayout) view.findViewById(R.id.item_frame_layout);
        mDetail=(RecyclerView)view.findViewById(R.id.my_recycler);
        // Fills headImg, mainTheme and the colour fields; this must happen before onStart, because
        // refreshAccount sets mainTheme's background.
        ButterKnife.bind(this, view);
        return view;
    }
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // All three tabs share one listener that dispatches on the view id.
        mTabHis.setOnClickListener(mOnClickListener);
        mTabFav.setOnClickListener(mOnClickListener);
        mTabSetting.setOnClickListener(mOnClickListener);

        // The layout manager is set here so that every adapter getData installs later has one.
        initRecycler();

        // The page opens on history; this runs before onStart, and setTopBar reads its own local
        // user rather than the user field, which is still unset.
        setTopBar(MY_HIS);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onStart(){
        super.onStart();
        // Loads the user field and theme; it also calls setTopBar(mCurrentIndex), so the current
        // tab is queried again on every start.
        refreshAccount();

        // Only type 0 users can tap the avatar to change it; the same type check adds the password
        // item in the settings list.
        if (user.getType()==0){
            headImg.setOnClickListener(mOnClickListener);
        }
        // Picasso loads only when a URL is stored; both the placeholder and the error image are
        // the default header drawable.
        if(!TextUtils.isEmpty(user.getUser_pic())){
            Picasso.with(getContext())
                    .load(user.getUser_pic())
                    .placeholder(R.drawable.header_pic)//占位图片
                    .error(R.drawable.header_pic)
                    .into(headImg);
        }
    }

    protected void initRecycler() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDetail.setLayoutManager(mLayoutManager);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void refreshAccount() {
        // A fresh DataOperator per call, released with destoryRealm at the end of the method.
        dataOperator=new DataOperator(getContext());
        user=dataOperator.getCurrentUser();
        Drawable mTabHisD=null;
        Drawable mTabFavD= null;
        Drawable mTabSettingD=null;
        // The schema chooses mainTheme's background and the left-hand drawable of each of the
        // three tabs.
        switch (user.getSchema()){

            case NewLocalism.SCHEMA_SHANXI_GZ:
                mainTheme.setBackgroundResource(R.drawable.my_bg_gz);
                //自定义底框图片 历史导览
                mTabHisD = getResources().getDrawable(R.drawable.my_study_gz_);
                mTabFavD = getResources().getDrawable(R.drawable.my_collection_gz_);
                mTabSettingD = getResources().getDrawable(R.drawable.my_set_gz_);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                mainTheme.setBackgroundResource(R.drawable.my_bg_sh);
                mTabHisD = getResources().getDrawable(R.drawable.my_study_sh_);
                mTabFavD = getResources().getDrawable(R.drawable.my_collection_sh_);
                mTabSettingD = getResources().getDrawable(R.drawable.my_set_sh_);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                mainTheme.setBackgroundResource(R.drawable.my_bg_sb);
                mTabHisD = getResources().getDrawable(R.drawable.my_study_sb_);
                mTabFavD = getResources().getDrawable(R.drawable.my_collection_sb_);
                mTabSettingD = getResources().getDrawable(R.drawable.my_set_sb_);
                break;
        }
        // setCompoundDrawables draws nothing without explicit bounds, so each drawable gets a box
        // of its minimum width and height.
        mTabHisD.setBounds(0,0,mTabHisD.getMinimumWidth(),mTabHisD.getMinimumHeight());
        mTabFavD.setBounds(0,0,mTabFavD.getMinimumWidth(),mTabFavD.getMinimumHeight());
        mTabSettingD.setBounds(0,0,mTabSettingD.getMinimumWidth(),mTabSettingD.getMinimumHeight());
        mTabHis.setCompoundDrawables(mTabHisD,null,null,null);
        mTabFav.setCompoundDrawables(mTabFavD,null,null,null);
        mTabSetting.setCompoundDrawables(mTabSettingD,null,null,null);

        nickName.setText(user.getNickname());
        // Logs the account creation time in milliseconds and, through getDay, the whole days since
        // then.
        Log.i("*****", "" + user.getCreatedate().getTime());
        Log.i("*****", "" + getDay(user.getCreatedate().getTime()));
        // Re-selects the remembered tab so its list reflects the freshly loaded user.
        setTopBar(mCurrentIndex);

        // The label shown under the nickname is resolved from the schema code by
        // NewLocalism.getSchema.
        mSchema.setText(NewLocalism.getSchema(getActivity(), user.getSchema()));

        dataOperator.destoryRealm();
    }

    /**
     * Shared by the avatar and the three tabs; the avatar opens the picture popup and each tab
     * passes its index to setTopBar.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.head_pic_iv:
                    showPop();
                    break;
                case R.id.my_top_his:
                    setTopBar(MY_HIS);
                    break;

                case R.id.my_top_fav:
                    setTopBar(MY_FAV);
                    break;

                case R.id.my_top_setting:
                    setTopBar(MY_SETTING);
                    break;

            }
        }
    };
    //Handler 用来接收消息
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Receives logout results posted from OkHttp's callback thread, so the UI work below runs
        // on the handler's thread rather than the network thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            DeDailog.Builder  builder = new DeDailog.Builder(getActivity(), dataOperator.getCurrentUser().getSchema());
            // A ret of 0 clears the session and restarts at login, 1001 opens login without
            // clearing anything, and any other value (including -1 from a network failure) shows
            // msg in a dialog.
            int ret = data.getInt("ret");
            if (ret == 0) {
                // Realm objects can only change inside a write transaction; the stored user is
                // marked with state 0 and an empty sessid.
                dataOperator.getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        User user = dataOperator.getCurrentUser(false);
                        user.setState(0);
                        user.setSessid("");
                    }
                });
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps Back from returning to the logged-out page.
                getActivity().finish();
            } else if (ret == 1001) {//请重新登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                // Either the server's msg or the network error string put in by logout's
                // onFailure.
                String msgData = data.getString("msg");
                //dialog参数设置
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())  //设置标题
                        .setMessage(msgData)  //设置内容
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                //参数都设置完成后，创建并显示出来
                builder.create().show();
            }
        }
    };

    //新的点击监听
    private CollectionAdapter.ItemClickListener mItemClickListener = new CollectionAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            // Opens the record screen for the tapped favourite's lid.
            NewRecordActivity.start(getActivity(), list.get(pos).getLid());
        }
    };
    //学习记录的点击动作监听
    private StudyHistoryAdapter.ItemClickListener yItemClickListener = new StudyHistoryAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            // The history results may be invalid once their Realm has been closed, so they are
            // queried again with the same filter and sort as getData, which keeps positions
            // aligned with the adapter.
            if (listStu == null || !listStu.isValid()) {
                dataOperator = new DataOperator(getContext());
                listStu = dataOperator.getRealm().where(StudyHistory.class)
                        .equalTo("schema", dataOperator.getCurrentUser().getSchema())
                        .equalTo("uname", dataOperator.getCurrentUser().getUname())
                        .findAllSorted("stu_time", Sort.DESCENDING);
            }
            NewRecordActivity.start(getActivity(), listStu.get(pos).getLid());
            dataOperator.destoryRealm();
        }
    };

    /**
     * Kept in a field so the camera, gallery and cancel handlers can dismiss the same popup.
     */
    PopupWindowUtils popub;

    private void showPop() {
        popub = new PopupWindowUtils(getContext());
        /**
         * 获取图片文件夹路径
         */
        basePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath()
                + File.separator + "feedback";
        // Shows the bottom popup anchored to the fragment's root view; the three buttons are
        // looked up inside it afterwards.
        popub.getPopupWondow(getView(), R.layout.basetools_popup_bottom);
        camera = popub.findViewById(R.id.btn_camera_list);
        photo = popub.findViewById(R.id.btn_photo_list);
        cancel = popub.findViewById(R.id.btn_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraList();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoList();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popub.dismiss();
            }
        });
    }
    /**
     * Request codes that tell the gallery result from the camera result in onActivityResult.
     */
    private static final int PHOTOLISTCODE = 1;
    private static final int CAMERACODE = 2;
    private View camera;
    private View photo;
    private View cancel;
    private String basePath;
    /**
     * Absolute path of the file the camera is told to write; onActivityResult reads it because the
     * camera result Intent is not used.
     */
    private String tempPath;

    private void cameraList() {
        Log.w("cameraList", "cameraList");
        Intent takeIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        File camra = new File(basePath);
        // mkdir creates only the last folder, so this relies on the Pictures directory already
        // existing.
        if (!camra.exists()) {
            camra.mkdir();
        }
        // File names follow IMG_yyyyMMdd_HHmmss.jpg, so two shots within the same second map to
        // the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Logger.i("camra path: %s", camra.getPath());
        File finFile = new File(camra, "IMG_" + timeStamp + ".jpg");
        tempPath = finFile.getAbsolutePath();
        // EXTRA_OUTPUT makes the camera app save the full image to this file URI.
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(finFile));
        popub.dismiss();
        startActivityForResult(takeIntent, CAMERACODE);
    }

    private void photoList() {
        Log.w("photoList", "photoList");
        Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
        photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        popub.dismiss();
        startActivityForResult(photoIntent, PHOTOLISTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTOLISTCODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The content URI is resolved to a file path for the upload, while Picasso
                        // shows the picked image straight from the URI before the upload finishes.
                        String path = ImageUtils.getRealPathFromURI(getActivity(), data.getData());
                        Logger.i("PHOTOLISTCODE path %s", path);
                        Picasso.with(getContext())
                                .load(data.getData())
                                .into(headImg);
                        uploadHeadImg(ImageUtils.getRealPathFromURI(getActivity(), data.getData()));
                    }
                } else {
                    // Any non-OK gallery result, such as the user backing out, shows a toast; the
                    // camera branch shows nothing in that case.
                    Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERACODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The captured image sits at tempPath, written there by the camera app.
                    Logger.i("CAMERACODE path %s", tempPath);
                    Picasso.with(getContext())
                            .load(tempPath)
                            .into(headImg);
                    uploadHeadImg(tempPath);
                }
            default:
                break;
        }
    }

    public void uploadHeadImg(String path) {
        // One file plus the session id as a form parameter.
        List<String> files = new ArrayList<>();
        files.add(path);
        Map<String, String> parms = new HashMap<>();
        parms.put("sessid", user.getSessid());
        // OkHttp invokes these callbacks off the main thread, so the Realm write below is posted
        // with runOnUiThread.
        OKHttp.upload("/uploadUserPic", files, parms, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Logger.e("uploadHeadImg onFailure");
            }

            @Override
            public void onResponse(final okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is kept in a local and parsed from
                    // there.
                    String body = response.body().string();
                    Logger.i("onResponse %s",body);
                    JSONObject obj = JSON.parseObject(body);
                    // A ret of 0 means the server stored the picture, and its new URL is in the
                    // "img" field.
                    if (obj.getInteger("ret")==0){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Storing the new URL in a write transaction means the next
                                // onStart loads the uploaded picture.
                                dataOperator.getRealm().beginTransaction();
                                user.setUser_pic(obj.getString("img"));
                                dataOperator.getRealm().copyToRealmOrUpdate(user);
                                dataOperator.getRealm().commitTransaction();
                            }
                        });

                    }



                }
                // Logged for every response, whether or not it succeeded.
                Logger.e("response code", response.code());
            }
        });
    }

    //设置和退出

    private SettingAdapter.ItemClickListener settingClickListener = new SettingAdapter.ItemClickListener() {
        // Matches the tapped TextView's text against the labels getData puts in the list, so any
        // label changed there must be changed here too.
        @Override
        public void onItemClick(View view) {
            TextView btn = (TextView) view;
            if (btn.getText().equals("修改密码")) {
                Intent intent = new Intent(getActivity(), UpdatePWActivity.class);
                startActivity(intent);
            } else if (btn.getText().equals("退出登录")) {
                // The confirm dialog is themed by the user's schema; only its confirm button calls
                // logout.
                DeDailog.Builder builder  = new DeDailog.Builder(getActivity(), dataOperator.getCurrentUser().getSchema());
                //参数设置
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())  //设置标题
                        .setMessage("是否退出?")  //设置内容
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                logout();
                            }
                        })  //设置确定按钮
                        .setNegativeButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                //参数都设置完成后，创建并显示出来
                builder.create().show();

            } else if (btn.getText().equals("意见反馈")) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        }
    };

    private void logout() {
        // The session id to end comes from the stored current user.
        dataOperator = new DataOperator(getActivity());
        User user = dataOperator.getCurrentUser(false);
        Map<String, String> map = new HashMap<>();
        map.put("sessid", user.getSessid());
        // One Message and Bundle are shared by both callbacks; only one of them fills and sends
        // it.
        Message sendMsg = new Message();
        final Bundle data = new Bundle();
        // The POST runs asynchronously, so its result reaches the UI only through handler.
        Call call = OKHttp.getPostCall("/logout", map);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("onFailure", call.toString());
                // -1 is no server code, so the handler shows the network error text in a dialog.
                data.putInt("ret", -1);
                data.putString("msg", getResources().getText(R.string.sys_net_error).toString());
                sendMsg.setData(data);
                handler.sendMessage(sendMsg);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // Only HTTP 200 is handled; any other status, or a JSON error, sends no message
                // and leaves the page as it was.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String returnStr = response.body().string();
                    Log.i("onResponse", returnStr);
                    if (returnStr != null) {
                        try {
                            // getInt and getString throw JSONException when ret or msg is missing,
                            // which the catch below absorbs.
                            org.json.JSONObject jsonRes = new org.json.JSONObject(returnStr);
                            int ret = jsonRes.getInt("ret");
                            data.putInt("ret", ret);
                            String message = jsonRes.getString("msg");
                            data.putString("msg", message);
                            sendMsg.setData(data);
                            handler.sendMessage(sendMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        dataOperator.destoryRealm();
    }


    /**
     * Root layout bound by ButterKnife; refreshAccount sets its background by schema.
     */
    @BindView(R.id.main_theme_)
    LinearLayout mainTheme;

    /**
     * Unchecks every tab, checks the one for index (an unknown index leaves none checked), then
     * loads that tab's data.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setTopBar(int index) {
        mTabHis.setChecked(false);
        mTabFav.setChecked(false);
        mTabSetting.setChecked(false);

        switch (index) {
            case MY_HIS:
                mTabHis.setChecked(true);
                break;
            case MY_FAV:
                mTabFav.setChecked(true);
                break;
            case MY_SETTING:
                mTabSetting.setChecked(true);
                break;

        }
        dataOperator = new DataOperator(getContext());
        User user = dataOperator.getCurrentUser();
        // Data is loaded only while a current user exists; the index is still recorded either way.
        if (user != null) {
            getData(index);
        }
        mCurrentIndex = index;

        dataOperator.destoryRealm();
    }

    private int getTxtColor(boolean select) {
        return getResources().getColor(select ? R.color.main_color : R.color.txt_black);
    }

    private int getLineColor(boolean select){
        return getResources().getColor(select ? R.color.main_color: R.color.gray);
    }

    /**
     * Whole days since time, with truncating division: for 36 hours ago, 129,600,000 / 86,400,000
     * is 1.5, giving 1.
     */
    private int getDay(long time){

        return (int)((System.currentTimeMillis() - time)/(1000*3600*24));
    }


    /**
     * Shows an indeterminate progress dialog that cannot be cancelled; onCompleted closes it and
     * refreshes the account, while onError only prints the trace.
     */
    private void signin(){
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "登录", "登录中...", true, false);
        AccountHelper.getInstance().signin(this.getActivity(), new Subscriber<Boolean>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            public void onCompleted() {
                dlg.dismiss();
                refreshAccount();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }
        }, "demo_user", "PASSWORD_PLACEHOLDER");
    }

    //设置的适配器
    private SettingAdapter setAdapter;

    /**
     * The favourites and history branches each keep their own Realm open in mRealm, because the
     * async results and their listeners need it; onDestroy closes it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void getData(int index) {
        if (index == MY_FAV) {
            DataOperator dataOperator = new DataOperator(getActivity());
            mRealm = dataOperator.getRealm();
            // Keeps the current user's favourites for the active schema, newest create_time first;
            // the async query returns at once and loads in the background.
            list = mRealm.where(Ucollection.class)
                    .equalTo("schema", dataOperator.getCurrentUser().getSchema())
                    .equalTo("uname", dataOperator.getCurrentUser().getUname())
                    .equalTo("isFav", true)
                    .findAllSortedAsync("create_time", Sort.DESCENDING);

            // Fires when the async load finishes and again on every later change, each time
            // building a new adapter and replacing the old one.
            list.addChangeListener(new RealmChangeListener<RealmResults<Ucollection>>() {
                @Override
                public void onChange(RealmResults<Ucollection> element) {
                    Log.i("list 变换", "yes");
                    mAdapter = new CollectionAdapter(list);
                    mAdapter.setContext(getContext());
                    mAdapter.setItemClickListener(mItemClickListener);
                    mDetail.setAdapter(mAdapter);
                }
            });
            // Both Realm-backed lists share the bg_tr background; the settings list uses
            // bg_my_list instead.
            Drawable bg = getResources().getDrawable(R.drawable.bg_tr);
            mDetail.setBackground(bg);
        } else if(index== MY_HIS){
            DataOperator dataOperator = new DataOperator(getActivity());
            mRealm = dataOperator.getRealm();
            // Same schema, uname and stu_time-descending sort as the re-query in
            // yItemClickListener, so positions in both agree.
            listStu = mRealm.where(StudyHistory.class)
                    .equalTo("schema", dataOperator.getCurrentUser().getSchema())
                    .equalTo("uname", dataOperator.getCurrentUser().getUname())
                    .findAllSortedAsync("stu_time", Sort.DESCENDING);

            listStu.addChangeListener(new RealmChangeListener<RealmResults<StudyHistory>>() {
                @Override
                public void onChange(RealmResults<StudyHistory> element) {
                    Log.i("liststu 变换", "yes");

                    sAdapter = new StudyHistoryAdapter(listStu);
                    sAdapter.setContext(getContext());
                    sAdapter.setItemClickListener(yItemClickListener);
                    mDetail.setAdapter(sAdapter);
                }
            });
            Drawable bg = getResources().getDrawable(R.drawable.bg_tr);
            mDetail.setBackground(bg);
        }else{
            // The settings list is a fixed set of labels with no Realm involved; users of type 0
            // get the password item as well.
            setAdapter = new SettingAdapter();
            setAdapter.setItemClickListener(settingClickListener);
            if (user.getType() == 0) {
                setAdapter.setList(Arrays.asList("意见反馈", "修改密码", "退出登录"));
            } else {
                setAdapter.setList(Arrays.asList("意见反馈", "退出登录"));
            }
            mDetail.setAdapter(setAdapter);
            setAdapter.notifyDataSetChanged();
            Drawable bg = getResources().getDrawable(R.drawable.bg_my_list);
            mDetail.setBackground(bg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MYfragmetn", "关闭");
        // Listeners are removed before the Realm is closed, so no change callback reaches the
        // destroyed fragment.
        if (list !=null){
            list.removeChangeListeners();

        }
        if (listStu !=null){
            listStu.removeChangeListeners();

        }
        // The Realm that the favourites or history results were read from stays open until now.
        if (mRealm != null) {
            mRealm.close();
        }
    }
}
