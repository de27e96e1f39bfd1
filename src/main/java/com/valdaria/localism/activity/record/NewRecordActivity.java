/*
 * Runs the study screen for one dialect phrase entry, looked up by lid in Realm. It shows the
 * Mandarin text and plays the dialect recording, downloading it first when it is not on disk. It
 * also speaks the Mandarin through TTSHelper, records the user's own voice, hands that recording
 * to UploadHelper for scoring and shows the score. onCreate themes the views and works out which
 * voices exist; onStart reloads the entry and wires the buttons to one click listener, which
 * dispatches to the play, record, navigation and favourite methods. The lid, isShowNNSH, theme,
 * mMediaPlayer and isPlaying fields are shared by these methods, and stopPlayMy runs before each
 * new playback or recording. OkHttp callbacks run off the main thread and pass their results back
 * through the Handler fields or runOnUiThread.
 */
package com.valdaria.localism.activity.record;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvitra.tts.TextToSpeech;
import com.orhanobut.logger.Logger;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.bean.Localism;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.Ucollection;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.common.RecordHelper;
import com.valdaria.localism.common.TTSHelper;
import com.valdaria.localism.common.UploadHelper;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.widget.DeDailog;
import com.valdaria.localism.widget.ProgressBar;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Most methods open their own DataOperator and query the entry again by lid before using it,
 * rather than relying on an object loaded earlier. The screen moves through three button layouts:
 * idle (prepare), recording (recording) and scoring (uploading). mResultListener returns it to the
 * idle layout with the score shown.
 */
public class NewRecordActivity extends BaseActivity {
    /**
     * Loaded in onCreate from R.anim.voice_rotate. startProgress runs it on mBgRotate while
     * recording, and stopProgress clears it.
     */
    RotateAnimation animation;
    @BindView(R.id.nav_bar)
    RelativeLayout navBar;
    @BindView(R.id.record_loc_bg)
    LinearLayout recordLocBg;

    protected ImageView mNavBak;
    protected ImageView mNavFav;

    protected ImageView mBgRotate;

    protected TextView mNavSchema;
    protected ImageView mBtnPre;
    protected ImageView mBtnNext;
    protected ImageView mToRecord;
    protected TextView mBtnRecord;
    protected ImageView mBtnStop;
    TextView mReLoc;
    protected TextView mBtnBg;
    protected TextView mBtnCancel;
    /**
     * The entry currently on screen. It is replaced by switchTo and by every method that queries
     * it again by lid, so code should not keep a reference to it across calls.
     */
    protected NewLocalism mLocalism;

    protected LinearLayout mFaYinFy;
    protected LinearLayout mFaYinPt;
    protected LinearLayout mFaYinWd;
    protected LinearLayout mFaYinNVlinear;

    protected ImageView mFaYinFyIv;
    protected ImageView mFaYinPtIv;
    protected ImageView mFaYinWdIv;
    protected ImageView mFaYinNanIv;
    protected ImageView mFaYinNvIv;

    protected TextView mFaYinFyTv;
    protected TextView mFaYinPtTv;
    protected TextView mFaYinWdTv;
    protected TextToSpeech tts;
    RecordHelper mRecordHelper;
    protected TextView mScore;
    protected TextView mScoreText;
    protected TextView mFen;
    protected TextView mUploadText;
    protected GifImageView mUpload;
    protected ImageView imageChageView;
    /**
     * Records which voice recordings the entry has: 0 means both the male one (getRecord) and the
     * female one (getRecordF), 1 means male only, 2 means female only and -1 means neither.
     * setShowNV sets it in onCreate, and showNaNV overwrites it on every load. play, playM,
     * isExitFile, downRecordFile and showNNIcon branch on it.
     */
    private int isShowNNSH;
    protected LinearLayout changeLinearLayout;
    protected RelativeLayout layout;

    protected DataOperator dataOperator;
    protected Realm mRealm;
    /**
     * Id of the shown entry, read from the "lid" extra with a default of 0. switchTo replaces it
     * with the id of the neighbouring entry, and mResultListener compares incoming scores against
     * it.
     */
    protected long lid;
    /**
     * Optional category filter for previous/next navigation. It is -1 when the activity was
     * started without a category, and switchTo then filters by schema only.
     */
    protected int category;
    protected SeekBar mSeekBar;
    private User user;
    /**
     * Path of the user's own recording for this entry, built in initData from the entry id and
     * user name. playMy plays it and uploading queues it for scoring, so initData must run before
     * either of them.
     */
    private String wavFilePath;

    /**
     * These three arrays hold one drawable per theme, in order: Shanxi GZ, Shanghai, Shanxi SB.
     * setShowNV indexes them directly with 0 to 2. checkFile, showFyBtn and handlerRecord index
     * them with theme - 1, and only when theme is between 1 and 3. mFaYinWd reuses the
     * mFaYinPtBgColor entries.
     */
    private int[] mFaYinFyBgColor = {R.drawable.button_loc_gz, R.drawable.button_loc, R.drawable.button_loc_sb};
    private int[] mFaYinPtBgColor = {R.drawable.button_gz, R.drawable.button, R.drawable.button_sb};
    private int[] mBtnRecordBgDrawable = {R.drawable.home_icon_voice_gz, R.drawable.home_icon_voice_sh, R.drawable.home_icon_voice_sb};
    /**
     * Request parameters for the favourite call, rebuilt on each switchFav.
     */
    Map<String, String> map = null;
    /**
     * Feedback sentences grouped by error count, where index 0 means no errors and index 5 means
     * five or more. initResultString fills it and getResultString reads it.
     */
    private ArrayList<ArrayList<String>> errInfo;

    /**
     * The context is cast to Activity, so it must be one. No category extra is added here, which
     * makes onCreate read category as -1. Request code 0x0400 is the same value onActivityResult
     * checks.
     */
    public static void start(Context context, long lid) {
        Intent intent = new Intent(context, NewRecordActivity.class);
        intent.putExtra("lid", lid);
        ((Activity) context).startActivityForResult(intent, 0x0400);
    }

    /**
     * Adds the category extra, which limits the previous/next buttons to entries of that category
     * within the user's schema.
     */
    public static void start(Context context, long lid, int category) {
        Intent intent = new Intent(context, NewRecordActivity.class);
        intent.putExtra("lid", lid);
        intent.putExtra("category", category);
        ((Activity) context).startActivityForResult(intent, 0x0400);
    }

    /**
     * Views are looked up and the extras read before setShowNV runs. setShowNV queries by lid and
     * sets backgrounds on mFaYinFy, mFaYinPt, mFaYinWd and mBtnRecord, so moving it earlier would
     * query id 0 or touch null views.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_record_new);
        ButterKnife.bind(this);

        mNavBak = findViewById(R.id.nav_bak_btn);
        mNavFav = findViewById(R.id.nav_fav_btn);
        mBtnPre = findViewById(R.id.btn_pre);
        mBtnNext = findViewById(R.id.btn_next);
        mBtnRecord = findViewById(R.id.btn_record);
        mToRecord= findViewById(R.id.to_record_iv);
        mBtnStop = findViewById(R.id.btn_stop);
        mNavSchema = findViewById(R.id.nav_title);
        mBgRotate = findViewById(R.id.bg_rotate);
        // The cast only works if the voice_rotate resource defines a rotate animation at its root.
        // Any other animation type makes the cast fail.
        animation = (RotateAnimation) AnimationUtils
                .loadAnimation(this, R.anim.voice_rotate);
        mReLoc = findViewById(R.id.record_loc);
        mBtnBg = findViewById(R.id.btn_bg);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mScore = findViewById(R.id.score);
        mFen = findViewById(R.id.fen);
        mScoreText = findViewById(R.id.score_result);
        mUploadText = findViewById(R.id.loading_text);
        mUpload = findViewById(R.id.loading);
        mSeekBar = findViewById(R.id.replay_seek);
        imageChageView=findViewById(R.id.image_change);
        changeLinearLayout=findViewById(R.id.change_layout);

        // A missing extra gives 0, which matches no entry unless one has that id. In that case
        // setShowNV returns -1 and onStart shows the not-found toast.
        lid = getIntent().getLongExtra("lid", 0);
        category = getIntent().getIntExtra("category", -1);
        mFaYinFy = findViewById(R.id.fayin_fy_btn);//方言发音
        mFaYinPt = findViewById(R.id.fayin_pt_btn);//普通发音
        mFaYinWd = findViewById(R.id.fayin_wd_btn);//我的发音
        mFaYinNVlinear = findViewById(R.id.fanyinLinear);

        mFaYinFyIv = findViewById(R.id.fayin_fy_iv);
        mFaYinPtIv = findViewById(R.id.fayin_pt_iv);
        mFaYinWdIv = findViewById(R.id.fayin_wd_iv);

        mFaYinFyTv = findViewById(R.id.fayin_fy_tv);
        mFaYinPtTv = findViewById(R.id.fayin_pt_tv);
        mFaYinWdTv = findViewById(R.id.fayin_wd_tv);

        mFaYinNanIv = findViewById(R.id.fayin_nan_imgv);
        mFaYinNvIv = findViewById(R.id.fayin_nv_imgv);

        // Hides the icons for voices the entry lacks: result 1 hides the female icon, result 2
        // hides the male icon, and result -1 hides both. Result 0 leaves both visible.
        isShowNNSH = setShowNV();
        if (isShowNNSH == 1) {
            mFaYinNvIv.setVisibility(View.GONE);
        } else if (isShowNNSH == 2) {
            mFaYinNanIv.setVisibility(View.GONE);
        } else if (isShowNNSH == -1) {
            mFaYinNvIv.setVisibility(View.GONE);
            mFaYinNanIv.setVisibility(View.GONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private int setShowNV() {
        dataOperator = new DataOperator(getApplicationContext());
        user = dataOperator.getCurrentUser();
        theme = dataOperator.getCurrentUser().getSchema();
        int statusColor = getResources().getColor(R.color.select_shanxi_gz_bg);
        switch (theme) {
            case NewLocalism.SCHEMA_SHANXI_GZ:
                navBar.setBackground(getResources().getDrawable(R.drawable.ico_gz));
                statusColor = getResources().getColor(R.color.select_shanxi_gz_bg );
                recordLocBg.setBackground(getResources().getDrawable(R.drawable.home_bg_img_gz));
                mFaYinFy.setBackgroundResource(mFaYinFyBgColor[0]);
                mFaYinPt.setBackgroundResource(mFaYinPtBgColor[0]);
                mFaYinWd.setBackgroundResource(mFaYinPtBgColor[0]);
                mBtnRecord.setBackgroundResource(mBtnRecordBgDrawable[0]);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                navBar.setBackground(getResources().getDrawable(R.drawable.ico_sh));
                statusColor = getResources().getColor(R.color.select_shanghai_bg);
                recordLocBg.setBackground(getResources().getDrawable(R.drawable.home_bg_img));
                mFaYinFy.setBackgroundResource(mFaYinFyBgColor[1]);
                mFaYinPt.setBackgroundResource(mFaYinPtBgColor[1]);
                mFaYinWd.setBackgroundResource(mFaYinPtBgColor[1]);
                mBtnRecord.setBackgroundResource(mBtnRecordBgDrawable[1]);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                navBar.setBackground(getResources().getDrawable(R.drawable.ico_sb));
                statusColor = getResources().getColor(R.color.select_shanxi_sb_bg);
                recordLocBg.setBackground(getResources().getDrawable(R.drawable.home_bg_img_sb));
                mFaYinFy.setBackgroundResource(mFaYinFyBgColor[2]);
                mFaYinPt.setBackgroundResource(mFaYinPtBgColor[2]);
                mFaYinWd.setBackgroundResource(mFaYinPtBgColor[2]);
                mBtnRecord.setBackgroundResource(mBtnRecordBgDrawable[2]);
                break;
            default:
                break;
        }
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        // Both calls need API 21, as the TargetApi annotation marks.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(statusColor);
        mRealm = dataOperator.getRealm();
        mLocalism = mRealm.where(NewLocalism.class).equalTo("id", lid).findFirst();
        //-1是方言不显示  0是显示男女生 1只显示男生 2只显示女生
        // An id missing from the database shows neither icon; onStart then shows the not-found toast.
        if (mLocalism == null) {
            return -1;
        }
        // Example: getRecord "a.mp3" with an empty getRecordF gives 1. Both non-empty gives 0.
        // Only getRecordF set gives 2, and both empty or null gives -1.
        return (!TextUtils.isEmpty(mLocalism.getRecord()) && !TextUtils.isEmpty(mLocalism.getRecordF())) ? 0 : (!TextUtils.isEmpty(mLocalism.getRecord()) ? 1 : (!TextUtils.isEmpty(mLocalism.getRecordF()) ? 2 : -1));
    }

    @Override
    protected void onStart() {
        super.onStart();
        dataOperator = new DataOperator(getApplicationContext());
        user = dataOperator.getCurrentUser();
        mRealm = dataOperator.getRealm();
        mLocalism = mRealm.where(NewLocalism.class).equalTo("id", lid).findFirst();

        // When the entry is missing, only the toast appears: no listeners are attached and no
        // download is attempted.
        if (mLocalism == null) {
            // 记录不存在
            String str = getResources().getString(R.string.search_count_empty);
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } else {
            showNaNV();
            initNav();
            initData();
            initResultString();
            dataOperator.destoryRealm();
            checkFile();
        }
    }

    /**
     * Downloads the dialect recording when it is not on disk yet. Otherwise it enables the dialect
     * button. The background is picked by theme - 1; other themes keep the layout's background, as
     * in setShowNV.
     */
    public void checkFile() {
        // The file chosen is the one for the currently selected voice, so a voice switch in
        // changeFaYinImage leads here again for the other file.
        File file = isExitFile();
        // The download runs asynchronously. Its callbacks call showFyBtn, which sets whether the
        // dialect button is clickable.
        if (!file.exists()) {
            downRecordFile();
        } else {
            mFaYinFy.setClickable(true);
            if (theme >= 1 && theme <= 3) {
                mFaYinFy.setBackgroundResource(mFaYinFyBgColor[theme - 1]);
            }
        }
    }

    /**
     * Compares against "" instead of using TextUtils.isEmpty, so a null name counts as present
     * here. Results: both names non-empty gives 0; getRecord non-empty with getRecordF empty gives
     * 1. In every other case, including an empty getRecord, the result is 2, so this method never
     * yields -1.
     */
    private void showNaNV() {
        Log.i("mLocalism.getSchema", "" + mLocalism.getSchema());
        if (!"".equalsIgnoreCase(mLocalism.getRecord()) && !"".equalsIgnoreCase(mLocalism.getRecordF())) {
            isShowNNSH = 0;
        } else if (!"".equalsIgnoreCase(mLocalism.getRecord()) && "".equalsIgnoreCase(mLocalism.getRecordF())) {
            isShowNNSH = 1;
        } else {
            isShowNNSH = 2;
        }
    }

    /**
     * The user's schema, stored by setShowNV. It selects the theme drawables by theme - 1 and is
     * passed to DeDailog.Builder for the dialogs.
     */
    private int theme;

    /**
     * Sets the title from the user's schema and the favourite icon from the Ucollection row
     * matching this user name and lid. When no row exists, the entry counts as not favourite.
     */
    private void initNav() {
        dataOperator = new DataOperator(this);
        user = dataOperator.getCurrentUser();
        mNavSchema.setText(NewLocalism.getSchema(this, user.getSchema()));
        imageChageView.setVisibility(View.INVISIBLE);
        mNavBak.setVisibility(View.VISIBLE);
        mNavBak.setOnClickListener(mOnClickListener);

        boolean isfav = false;
        Ucollection uc = dataOperator.getRealm().where(Ucollection.class).equalTo("uname", user.getUname()).equalTo("lid", lid).findFirst();
        if (null != uc) {
            isfav = uc.isFav();
        }

        mNavFav.setImageDrawable(isfav ? getResources().getDrawable(R.drawable.fav_sel) : getResources().getDrawable(R.drawable.fav_nor));
        mNavFav.setVisibility(View.VISIBLE);
        mNavFav.setOnClickListener(mOnClickListener);

        dataOperator.destoryRealm();
    }

    /**
     * Splits the text into characters after removing spaces, walking the bytes of getBytes(). A
     * byte whose unsigned value is above 128 is taken as the first of a three-byte character, as
     * UTF-8 encodes common Chinese characters; any other byte is one character. Example: "你 a"
     * becomes "你a", which is three bytes plus one, giving {"你", "a"}.
     */
    public static String[] getStr(String str) {
        List<String> list = new ArrayList<String>();
        String tmp = str.replaceAll(" ", "");
        byte[] tmpBytes = tmp.getBytes();
        for (int i = 0; i < tmpBytes.length; ) {
            if ((tmpBytes[i] & 0xff) > 128) {
                list.add(new String(tmpBytes, i, 3));
                i += 3;
            } else {
                list.add(new String(tmpBytes, i, 1));
                i++;
            }
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Fills the text, wires every button to mOnClickListener and sets the first button layout. If
     * UploadHelper still reports an upload for this lid, uploading() runs again, which reattaches
     * mResultListener so the pending score reaches this screen. Otherwise the idle layout is
     * shown.
     */
    private void initData() {
        mReLoc.setText(mLocalism.getMandarin());

        mBtnPre.setOnClickListener(mOnClickListener);
        mBtnNext.setOnClickListener(mOnClickListener);
        mBtnRecord.setOnClickListener(mOnClickListener);
        mBtnStop.setOnClickListener(mOnClickListener);
        mBtnCancel.setOnClickListener(mOnClickListener);
        mBtnBg.setOnClickListener(mOnClickListener);
        mToRecord.setOnClickListener(mOnClickListener);

        mFaYinFy.setOnClickListener(mOnClickListener);
        mFaYinPt.setOnClickListener(mOnClickListener);
        mFaYinWd.setOnClickListener(mOnClickListener);
        mFaYinNanIv.setOnClickListener(mOnClickListener);
        mFaYinNvIv.setOnClickListener(mOnClickListener);
        if (UploadHelper.getInstance().isUploading(lid)) {
            uploading();
        } else {
            prepare();
        }

        // Opens a fresh DataOperator because the one from initNav was passed to destoryRealm at
        // its end.
        dataOperator = new DataOperator(this);
        User user = dataOperator.getCurrentUser();
        int schemaInt = user.getSchema();
        String l2m = "";
        // The voice row starts hidden and becomes visible only in the schema cases below. An
        // unlisted schema therefore shows no voice icons and an empty dialect label.
        mFaYinNVlinear.setVisibility(View.GONE);
        switch (schemaInt) {
            // For Cantonese the icons and tags are first reset to the male selection. showNNIcon
            // then applies isShowNNSH on top of that.
            case NewLocalism.SCHEMA_YUEYU:
                mFaYinNvIv.setImageResource(R.drawable.home_icon_woman_nor);
                mFaYinNanIv.setImageResource(R.drawable.home_icon_man_sel);
                mFaYinNvIv.setTag(R.drawable.home_icon_woman_nor);
                mFaYinNanIv.setTag(R.drawable.home_icon_man_sel);
                mFaYinNVlinear.setVisibility(View.VISIBLE);
                mFaYinNanIv.setTag(R.drawable.home_icon_man_sel);
                showNNIcon();
                l2m = "听粤语发音";
                break;
            case NewLocalism.SCHEMA_SHANXI_GZ:
                showNNIcon();
                l2m = "听关中话发音";
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                showNNIcon();
                l2m = "听上海话发音";
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                showNNIcon();
                l2m = "听陕北话发音";
                break;
        }
        mFaYinFyTv.setText(l2m);
        // The "my pronunciation" button appears only when a recording for this entry and user
        // already exists on disk. uploading() shows it once a new recording has been made.
        wavFilePath = RecordHelper.getWavPath(String.valueOf(lid), user.getUname());
        File f = new File(wavFilePath);
        if (f.exists()) {
            mFaYinWd.setVisibility(View.VISIBLE);
        } else {
            mFaYinWd.setVisibility(View.GONE);
        }
        dataOperator.destoryRealm();
    }

    /**
     * The tags mirror the selected drawable because isExitFile, play, downRecordFile and playM
     * compare getTag() with these drawable ids to tell which voice is chosen. When both voices
     * exist, male starts selected. A value of -1 changes nothing here.
     */
    private void showNNIcon() {
        if (isShowNNSH == 0) {
            mFaYinNvIv.setImageResource(R.drawable.home_icon_woman_nor);
            mFaYinNanIv.setImageResource(R.drawable.home_icon_man_sel);
            mFaYinNvIv.setTag(R.drawable.home_icon_woman_nor);
            mFaYinNanIv.setTag(R.drawable.home_icon_man_sel);
            mFaYinNvIv.setVisibility(View.VISIBLE);
            mFaYinNanIv.setVisibility(View.VISIBLE);
            mFaYinNVlinear.setVisibility(View.VISIBLE);
        } else if (isShowNNSH == 1) {
            mFaYinNvIv.setVisibility(View.GONE);
            mFaYinNanIv.setImageResource(R.drawable.home_icon_man_sel);
            mFaYinNanIv.setVisibility(View.VISIBLE);
            mFaYinNvIv.setTag(R.drawable.home_icon_woman_nor);
            mFaYinNanIv.setTag(R.drawable.home_icon_man_sel);
            mFaYinNVlinear.setVisibility(View.VISIBLE);
        } else if (isShowNNSH == 2) {
            mFaYinNvIv.setImageResource(R.drawable.home_icon_woman_sel);
            mFaYinNanIv.setVisibility(View.GONE);
            mFaYinNvIv.setVisibility(View.VISIBLE);
            mFaYinNvIv.setTag(R.drawable.home_icon_woman_sel);
            mFaYinNVlinear.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stops any playback and resets all three speaker icons. It then marks only the tapped icon as
     * selected (female for fayin_nv_imgv, male otherwise) and calls checkFile, so the newly
     * selected voice's file is downloaded if it is missing.
     */
    private void changeFaYinImage(View view) {
        stopPlayMy();
        voiceAnimationStop(mFaYinFyIv);
        voiceAnimationStop(mFaYinPtIv);
        voiceAnimationStop(mFaYinWdIv);
        mFaYinNvIv.setImageResource(R.drawable.home_icon_woman_nor);
        mFaYinNanIv.setImageResource(R.drawable.home_icon_man_nor);
        mFaYinNvIv.setTag(R.drawable.home_icon_woman_nor);
        mFaYinNanIv.setTag(R.drawable.home_icon_man_nor);
        if (view.getId() == R.id.fayin_nv_imgv) {//女声
            mFaYinNvIv.setImageResource(R.drawable.home_icon_woman_sel);
            mFaYinNvIv.setTag(R.drawable.home_icon_woman_sel);
        } else {//男声
            mFaYinNanIv.setImageResource(R.drawable.home_icon_man_sel);
            mFaYinNanIv.setTag(R.drawable.home_icon_man_sel);
        }
        checkFile();
    }

    /**
     * stopPlayMy clears isPlaying, so the check that follows passes right after it. When both
     * voices exist, the tag of the selected icon chooses lang mode 0 (male) or 1 (female);
     * otherwise isShowNNSH alone decides. If neither tag matches, the previous mode is kept.
     */
    void playM() {
        stopPlayMy();
        if (!isPlaying) {
            dataOperator = new DataOperator(this);
            user = dataOperator.getCurrentUser();
            mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
            //播放男女生
            if (isShowNNSH == 0) {
                if ((int) mFaYinNanIv.getTag() == R.drawable.home_icon_man_sel) {//男声
                    TTSHelper.getInstance().setLangMode(0);
                } else if ((int) mFaYinNvIv.getTag() == R.drawable.home_icon_woman_sel) {//女声
                    TTSHelper.getInstance().setLangMode(1);
                }
            } else if (isShowNNSH == 1) {
                TTSHelper.getInstance().setLangMode(0);
            } else if (isShowNNSH == 2) {
                TTSHelper.getInstance().setLangMode(1);
            }

            voiceAnimationStart(mFaYinPtIv);

            TTSHelper helper = TTSHelper.getInstance();
            // The end and error callbacks post through runOnUiThread, so the icon is changed on
            // the main thread whatever thread the helper calls back on.
            helper.setSpeakEndListener(new TTSHelper.SpeakEndListener() {
                @Override
                public void onComp() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceAnimationStop(mFaYinPtIv);
                        }
                    });
                    Logger.i("speak end");
                }

                @Override
                public void onError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceAnimationStop(mFaYinPtIv);
                        }
                    });
                    Logger.i("speak error");
                }
            });
            helper.init(this);
            helper.speak(mLocalism.getMandarin());
            // Setting isPlaying lets the next stopPlayMy see that speech is active and close the
            // TTS helper.
            isPlaying = true;
            dataOperator.destoryRealm();
        }

    }

    /**
     * Flips the favourite flag in Realm first, then reports the new value to the server. A missing
     * row is created with fav true and id set to lid as text; an existing row is toggled. The
     * one-element array lets the transaction's inner class pass the new value out to the request
     * parameters.
     */
    private void switchFav() {
        final Date date = new Date();
        final boolean[] isFav = new boolean[1];
        dataOperator = new DataOperator(this);
        user = dataOperator.getCurrentUser();
        dataOperator.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Ucollection uc = realm.where(Ucollection.class).equalTo("uname", user.getUname()).equalTo("lid", lid).findFirst();
                if (null == uc) {
                    uc = new Ucollection();
                    uc.setCreate_time(date);
                    uc.setLid(lid);
                    uc.setId(lid + "");
                    uc.setSchema(user.getSchema());
                    uc.setUname(user.getUname());
                    uc.setFav(isFav[0] = true);
                    realm.copyToRealm(uc);
                } else {
                    uc.setFav(isFav[0] = !uc.isFav());
                }
            }
        });
        map = new HashMap<>();
        map.put("sessid", user.getSessid());
        map.put("lid", "" + lid);
        map.put("schema", "" + user.getSchema());
        map.put("isFav", String.valueOf(isFav[0]));
        // The progress shown here is closed by handler when the callback sends its message.
        ProgressBar.showProgress(this, null, null);
        // The Message and Bundle are created here and filled inside the OkHttp callback on another
        // thread. handler then processes them on the main thread.
        Message sendMsg = new Message();
        Bundle data = new Bundle();
        Call call = OKHttp.getPostCall("/collectionLoc", map);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("onFailure", call.toString());

                data.putInt("ret", -1);
                data.putString("msg", getResources().getText(R.string.sys_net_error).toString());
                sendMsg.setData(data);
                handler.sendMessage(sendMsg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only a 200 reply with valid JSON produces a message. Its ret, msg and the local
                // isFav value drive the dialog and the icon update in handler.
                if (response.code() == 200) {
                    String returnStr = response.body().string();
                    Log.i("onResponse", returnStr);
                    if (returnStr != null) {
                        try {
                            JSONObject jsonRes = new JSONObject(returnStr);
                            int ret = jsonRes.getInt("ret");
                            String message = jsonRes.getString("msg");
                            data.putInt("ret", ret);
                            data.putBoolean("isFav", isFav[0]);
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
     * Next finds the smallest id above lid with the user's schema, and with the category too when
     * it is not -1, sorted ascending. Previous finds the largest id below lid, sorted descending.
     * Example: lid 10 and ids 8, 12 and 15 give 12 for next and 8 for previous. With no neighbour
     * a toast is shown and lid stays unchanged.
     */
    private void switchTo(boolean next) {
        Log.i("当前的lid的值", "" + lid);
        NewLocalism mLocalism = null;
        RealmResults<NewLocalism> result;
        dataOperator = new DataOperator(this);
        if (next) {
            if (category == -1) {
                result = dataOperator.getRealm().where(NewLocalism.class).greaterThan("id", lid).equalTo("schema", dataOperator.getCurrentUser().getSchema()).findAllSorted("id", Sort.ASCENDING);
            } else {
                result = dataOperator.getRealm().where(NewLocalism.class).greaterThan("id", lid).equalTo("schema", dataOperator.getCurrentUser().getSchema()).equalTo("category", category).findAllSorted("id", Sort.ASCENDING);
            }
        } else {
            if (category == -1) {
                result = dataOperator.getRealm().where(NewLocalism.class).lessThan("id", lid).equalTo("schema", dataOperator.getCurrentUser().getSchema()).findAllSorted("id", Sort.DESCENDING);
            } else {
                result = dataOperator.getRealm().where(NewLocalism.class).lessThan("id", lid).equalTo("schema", dataOperator.getCurrentUser().getSchema()).equalTo("category", category).findAllSorted("id", Sort.DESCENDING);
            }
        }

        if (result != null && result.size() != 0) {
            mLocalism = result.first();
            Log.i("上一下下一个lid的值", "" + mLocalism.getId());
        } else {
            mLocalism = null;
        }

        if (mLocalism == null) {
            String str = getResources().getString(R.string.search_count_empty);

            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } else {
            // The field is updated from the local variable declared above, which shadows it. lid
            // then moves to the new entry before the views are rebuilt for it.
            this.mLocalism = mLocalism;
            this.lid = mLocalism.getId();
            showNaNV();
            initNav();
            initData();
            dataOperator.destoryRealm();
        }
    }

    /**
     * Idle layout: record button visible, stop, cancel and back hidden, upload indicator gone and
     * rotation stopped. The grade stored on the entry is passed to setGrade, so the entry must
     * exist for lid.
     */
    private void prepare() {
        mBtnBg.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
        mBtnRecord.setVisibility(View.VISIBLE);
        mBtnStop.setVisibility(View.INVISIBLE);
        mUpload.setVisibility(View.GONE);
        mUploadText.setVisibility(View.GONE);

        dataOperator = new DataOperator(this);
        mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
        setGrade(mLocalism.getGrade());
        stopProgress();

        dataOperator.destoryRealm();
    }

    /**
     * Recording layout: the stop button appears and the large record image is removed. The
     * recorder starts before the rotation begins.
     */
    private void recording() {
        mBtnBg.setVisibility(View.INVISIBLE);
        mToRecord.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.INVISIBLE);
        mBtnRecord.setVisibility(View.VISIBLE);
        mBtnStop.setVisibility(View.VISIBLE);
        mUpload.setVisibility(View.GONE);
        mUploadText.setVisibility(View.GONE);

        dataOperator = new DataOperator(this);
        mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
        setGrade(mLocalism.getGrade());

        startRecord();
        startProgress();

        dataOperator.destoryRealm();
    }

    /**
     * Stops the recorder (clearing it first) and shows the "my pronunciation" button, with no
     * grade displayed. The recording is queued for scoring (an entry already uploading is not
     * queued again) and mResultListener shows the score.
     */
    private void uploading() {
        mBtnCancel.setVisibility(View.INVISIBLE);
        mBtnRecord.setVisibility(View.VISIBLE);
        mBtnStop.setVisibility(View.INVISIBLE);
        mUpload.setVisibility(View.INVISIBLE);
        mUploadText.setVisibility(View.INVISIBLE);
        stopProgress();
        setGrade(0);

        stopRecord();
        UploadHelper.getInstance().addTask(lid, wavFilePath);
        UploadHelper.getInstance().setResultListener(mResultListener);
        UploadHelper.getInstance().upload();
        mFaYinWd.setVisibility(View.VISIBLE);
    }

    /**
     * Reports that this entry was studied, sending lid, its category as sub_cate and the schema.
     * When ret is 0 the reply's datas and isAdd fields are kept for handlerSt, which may store a
     * StudyHistory row.
     */
    private void uploadHistory() {
        stopProgress();
        dataOperator = new DataOperator(this);
        User user = dataOperator.getCurrentUser();
        NewLocalism localism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
        Map<String, String> map = new HashMap<>();
        map.put("sessid", user.getSessid());
        map.put("lid", "" + lid);
        map.put("sub_cate", "" + localism.getCategory());
        map.put("schema", "" + user.getSchema());
        Message sendMsg = new Message();
        Bundle data = new Bundle();
        ProgressBar.showProgress(this, null, null);
        Call call = OKHttp.getPostCall("/studyHistory", map);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("onFailure", call.toString());

                data.putInt("ret", -1);
                data.putString("msg", getResources().getText(R.string.sys_net_error).toString());
                sendMsg.setData(data);
                handlerSt.sendMessage(sendMsg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200) {
                    String returnStr = response.body().string();
                    Log.i("onResponse", returnStr);
                    if (returnStr != null) {
                        try {
                            JSONObject jsonRes = new JSONObject(returnStr);
                            int ret = jsonRes.getInt("ret");
                            data.putInt("ret", ret);
                            String message = jsonRes.getString("msg");
                            if (ret == 0) {
                                data.putString("datas", jsonRes.getString("datas"));
                                data.putInt("isAdd", jsonRes.getInt("isAdd"));
                            }
                            data.putString("msg", message);
                            sendMsg.setData(data);
                            handlerSt.sendMessage(sendMsg);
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
     * Serves the replies of switchFav and the JSON error path of play. A missing isFav reads as
     * false. ret 0 shows a dialog whose confirm button sets the favourite icon from isFav. ret
     * 1001 opens LoginActivity with isToast set and closes this screen. Any other ret shows the
     * message and stops the dialect speaker animation.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DeDailog.Builder builder = new DeDailog.Builder(NewRecordActivity.this, theme);
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int ret = data.getInt("ret");
            final boolean isFav = data.getBoolean("isFav");
            Log.i("收藏的按钮的的值", String.valueOf(isFav));
            final String message = data.getString("msg");
            ProgressBar.closeProgress();
            if (ret == 0) {
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(message)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mNavFav.setImageDrawable(getResources().getDrawable(isFav ? R.drawable.fav_sel : R.drawable.fav_nor));
                                dialog.dismiss();
                            }
                        });
                // Dialogs are only shown while the activity is not finishing, because the reply
                // can arrive after the user has left the screen.
                if (!isFinishing()) {
                    builder.create().show();
                }
            } else if (ret == 1001) {
                Intent intent = new Intent(NewRecordActivity.this, LoginActivity.class);
                intent.putExtra("isToast", true);
                startActivity(intent);
                finish();
            } else {
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(message)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                if (!isFinishing()) {
                    builder.create().show();
                }
                voiceAnimationStop(mFaYinFyIv);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handlerSt = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeDailog.Builder builder = new DeDailog.Builder(NewRecordActivity.this, theme);
            Bundle data = msg.getData();
            int ret = data.getInt("ret");
            final String message = data.getString("msg");
            ProgressBar.closeProgress();
            if (ret == 0) {
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(message)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_confirm).toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                final String datas = data.getString("datas");
                                int isAdd = data.getInt("isAdd");
                                if (isAdd == 1) {
                                    dataOperator.getRealm().executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.createObjectFromJson(StudyHistory.class, datas);
                                        }
                                    });
                                }
                                dialog.dismiss();
                            }
                        });
                if (!isFinishing()) {
                    builder.create().show();
                }
            } else if (ret == 1001) {
                Intent intent = new Intent(NewRecordActivity.this, LoginActivity.class);
                intent.putExtra("isToast", true);
                startActivity(intent);
                finish();
            } else {
                builder.setTitle(getResources().getText(R.string.dialog_title).toString())
                        .setMessage(message)
                        .setPositiveButton(getResources().getText(R.string.dialog_btn_cancel).toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                if (!isFinishing()) {
                    builder.create().show();
                }
            }
        }
    };

    /**
     * A positive grade makes only mFen visible. Zero or less hides the score, the feedback text
     * and mFen. prepare and recording pass the stored grade; uploading passes 0 to clear the
     * display while scoring is pending.
     */
    private void setGrade(int grade) {
        if (grade > 0) {
            mFen.setVisibility(View.VISIBLE);
        } else {
            mScore.setVisibility(View.GONE);
            mScoreText.setVisibility(View.GONE);
            mFen.setVisibility(View.GONE);
        }
    }

    /**
     * voice_frame must be a frame animation, because its drawable is cast to AnimationDrawable.
     */
    public void voiceAnimationStart(ImageView iv) {//开始动画
        iv.setImageResource(R.drawable.voice_frame);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.start();
    }

    /**
     * Sets the frame drawable again to reach an AnimationDrawable to stop. It then replaces it
     * with the static speaker icon, which is the resting look of all three buttons.
     */
    public void voiceAnimationStop(ImageView iv) {//停止动画
        iv.setImageResource(R.drawable.voice_frame);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.stop();
        iv.setImageResource(R.drawable.home_icon_sound_3);
    }

    /**
     * Chooses the file name in the same way play and downRecordFile do. When both voices exist,
     * the selected tag picks getRecord or getRecordF; otherwise isShowNNSH does, with getRecord
     * for -1. The result is the record root plus "record/" plus the name, e.g. name m1.mp3 gives
     * the root followed by record/m1.mp3. The file's existence is not checked here.
     */
    public File isExitFile() {
        String recrodPath = "";
        dataOperator = new DataOperator(this);
        user = dataOperator.getCurrentUser();
        mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
        Log.i("record", mLocalism.getRecord());
        Log.i("recordF", mLocalism.getRecord());

        if (isShowNNSH == 0) {//男女都听
            if ((int) mFaYinNanIv.getTag() == R.drawable.home_icon_man_sel) {//男声
                recrodPath = "record/" + mLocalism.getRecord();
            } else if ((int) mFaYinNvIv.getTag() == R.drawable.home_icon_woman_sel) {//女声
                recrodPath = "record/" + mLocalism.getRecordF();
            }
        } else if (isShowNNSH == 1) {
            recrodPath = "record/" + mLocalism.getRecord();
        } else if (isShowNNSH == 2) {
            recrodPath = "record/" + mLocalism.getRecordF();
        } else {
            recrodPath = "record/" + mLocalism.getRecord();
        }
        String fyRecordPath = BaseApplication.getInstance().getRecordPath();
        File recordF = new File(fyRecordPath + recrodPath);
        return recordF;
    }

    /**
     * Starts the dialect speaker animation first, then stops other playback. If the file is
     * missing it shows progress and downloads it, then hands the path to handlerRecord. If it is
     * present, a success message is posted at once, so playback always goes through handlerRecord.
     */
    private void play() {
        voiceAnimationStart(mFaYinFyIv);
        stopPlayMy();
        if (!isPlaying) {
            String recrodPath = null;
            dataOperator = new DataOperator(this);
            user = dataOperator.getCurrentUser();
            mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
            Log.i("record", mLocalism.getRecord());
            Log.i("recordF", mLocalism.getRecord());

            if (isShowNNSH == 0) {//男女都听
                if ((int) mFaYinNanIv.getTag() == R.drawable.home_icon_man_sel) {//男声
                    recrodPath = "record/" + mLocalism.getRecord();
                } else if ((int) mFaYinNvIv.getTag() == R.drawable.home_icon_woman_sel) {//女声
                    recrodPath = "record/" + mLocalism.getRecordF();
                }
            } else if (isShowNNSH == 1) {
                recrodPath = "record/" + mLocalism.getRecord();
            } else if (isShowNNSH == 2) {
                recrodPath = "record/" + mLocalism.getRecordF();
            } else {
                recrodPath = "record/" + mLocalism.getRecord();
            }

            String fyRecordPath = BaseApplication.getInstance().getRecordPath();
            File recordF = new File(fyRecordPath + recrodPath);
            if (!recordF.exists()) {
                ProgressBar.showProgress(this, null, null);
                Map<String, String> map = new HashMap<>();
                map.put("recordPath", recrodPath);
                // The server receives the relative path "record/<name>", which is the same suffix
                // the file is saved under below the record root.
                Call call = OKHttp.getPostCall("/downloadFyFile", map);
                final String finalRecrodPath = recrodPath;
                Message sendMsg = new Message();
                Bundle data = new Bundle();
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        data.putInt("ret", -1);
                        data.putString("msg", getResources().getText(R.string.sys_net_error).toString());
                        sendMsg.setData(data);
                        handlerRecord.sendMessage(sendMsg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        int statusCode = response.code();
                        response.body().contentType();
                        response.body().source();
                        Log.i("contenttype", response.body().contentType().toString());
                        Log.i("source", response.body().source().toString());
                        if (statusCode == 200) {
                            // Only an audio/mpeg body is written to disk. Any other 200 body is
                            // parsed as JSON and sent to handler, not handlerRecord, which closes
                            // the progress and shows the error dialog.
                            if ("audio/mpeg".equalsIgnoreCase(response.body().contentType().toString())) {
                                InputStream is = null;
                                byte[] buf = new byte[2048];
                                int len = 0;
                                FileOutputStream fos = null;
                                try {
                                    is = response.body().byteStream();
                                    response.body().contentLength();
                                    String newFilepath = fyRecordPath + finalRecrodPath;
                                    // Keeps everything up to and including the last slash. For
                                    // example, root + "record/a.mp3" gives root + "record/", and
                                    // that directory is created when absent.
                                    String fileDirpath = newFilepath.substring(0, newFilepath.lastIndexOf("/") + 1);
                                    File filedir = new File(fileDirpath);
                                    Log.i("文件存放目录", fileDirpath);
                                    if (!filedir.exists()) {
                                        filedir.mkdirs();
                                    }
                                    File f = new File(newFilepath);
                                    fos = new FileOutputStream(f);
                                    // Copies the body in 2048-byte chunks until read returns -1 at
                                    // the end of the stream.
                                    while ((len = is.read(buf)) != -1) {
                                        fos.write(buf, 0, len);
                                    }
                                    fos.flush();
                                    data.putInt("ret", 0);
                                    data.putString("msg", "文件下载成功");
                                    data.putString("recrodPath", fyRecordPath + finalRecrodPath);
                                    sendMsg.setData(data);
                                    handlerRecord.sendMessage(sendMsg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("error", "文件下载失败");
                                    data.putInt("ret", -1);
                                    data.putString("msg", "文件下载失败");
                                    sendMsg.setData(data);
                                    handlerRecord.sendMessage(sendMsg);
                                } finally {
                                    try {
                                        if (is != null) is.close();
                                        if (fos != null) fos.close();
                                    } catch (IOException e) {
                                        data.putInt("ret", -1);
                                        data.putString("msg", "文件下载失败");
                                        sendMsg.setData(data);
                                        handlerRecord.sendMessage(sendMsg);
                                    }
                                }
                            } else {
                                String returnStr = response.body().string();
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
                                }
                            }
                        }
                    }
                });
            } else {
                // The file is already on disk, so a fresh message with ret 0 and the full path
                // goes straight to handlerRecord.
                Message sendMsg = new Message();
                Bundle data = new Bundle();
                data.putInt("ret", 0);
                data.putString("msg", "文件下载成功");
                data.putString("recrodPath", fyRecordPath + recrodPath);
                sendMsg.setData(data);
                handlerRecord.sendMessage(sendMsg);
            }


            dataOperator.destoryRealm();
        }
    }

    /**
     * Same root as BaseApplication.getRecordPath, which isExitFile and play use, so downloads land
     * where checkFile looks for them.
     */
    public String getStoryPath() {
        return BaseApplication.getInstance().getRecordPath();
    }

    /**
     * 下载方言发音文件，完成后更新方言发音按钮状态
     */
    public void downRecordFile() {
        // Picks the file by the same voice rules as isExitFile and play. Unlike play, it shows no
        // progress dialog and plays nothing; it only saves the file and sets the dialect button's
        // state through showFyBtn.
        String recrodPath = "";
        dataOperator = new DataOperator(this);
        user = dataOperator.getCurrentUser();
        mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
        Log.i("record", mLocalism.getRecord());
        Log.i("recordF", mLocalism.getRecord());

        if (isShowNNSH == 0) {//男女都听
            if ((int) mFaYinNanIv.getTag() == R.drawable.home_icon_man_sel) {//男声
                recrodPath = "record/" + mLocalism.getRecord();
            } else if ((int) mFaYinNvIv.getTag() == R.drawable.home_icon_woman_sel) {//女声
                recrodPath = "record/" + mLocalism.getRecordF();
            }
        } else if (isShowNNSH == 1) {
            recrodPath = "record/" + mLocalism.getRecord();
        } else if (isShowNNSH == 2) {
            recrodPath = "record/" + mLocalism.getRecordF();
        } else {
            recrodPath = "record/" + mLocalism.getRecord();
        }
        Map<String, String> map = new HashMap<>();
        map.put("recordPath", recrodPath);
        Call call = OKHttp.getPostCall("/downloadFyFile", map);
        final String finalRecrodPath = recrodPath;
        Message sendMsg = new Message();
        Bundle data = new Bundle();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure makes the dialect button unclickable until a later check finds
                // the file.
                showFyBtn(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int statusCode = response.code();
                response.body().contentType();
                response.body().source();
                Log.i("contenttype", response.body().contentType().toString());
                Log.i("source", response.body().source().toString());
                if (statusCode == 200) {
                    if ("audio/mpeg".equalsIgnoreCase(response.body().contentType().toString())) {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            response.body().contentLength();
                            // The target path is built the same way as in play, and the parent
                            // directories are created when missing.
                            String newFilepath = getStoryPath() + finalRecrodPath;
                            String fileDirpath = newFilepath.substring(0, newFilepath.lastIndexOf("/") + 1);
                            File filedir = new File(fileDirpath);
                            Log.i("文件存放目录", fileDirpath);
                            if (!filedir.exists()) {
                                filedir.mkdirs();
                            }
                            File f = new File(newFilepath);
                            fos = new FileOutputStream(f);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            data.putInt("ret", 0);
                            data.putString("msg", "文件下载成功");
                            data.putString("recrodPath", getStoryPath() + finalRecrodPath);
                            sendMsg.setData(data);
                            // The button becomes clickable only after the whole body has been
                            // written and flushed.
                            showFyBtn(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("error", "文件下载失败");
                            showFyBtn(false);
                        } finally {
                            try {
                                if (is != null) is.close();
                                if (fos != null) fos.close();
                            } catch (IOException e) {
                                showFyBtn(false);
                            }
                        }
                    } else {
                        // A non-audio 200 reply means no file was sent, so the button is disabled.
                        // A body that is not valid JSON only prints the stack trace, leaving the
                        // button as it was.
                        String returnStr = response.body().string();
                        try {
                            JSONObject jsonRes = new JSONObject(returnStr);
                            int ret = jsonRes.getInt("ret");
                            data.putInt("ret", ret);
                            String message = jsonRes.getString("msg");
                            data.putString("msg", message);
                            sendMsg.setData(data);
                            showFyBtn(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread because it is called from OkHttp callbacks. Only clickability differs
     * between the two cases; the background is the same, and themes outside 1 to 3 keep the
     * layout's.
     */
    public void showFyBtn(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called with true only after a successful download and with false on each failure
                // path of downRecordFile.
                if (flag) {
                    mFaYinFy.setClickable(true);
                } else {
                    mFaYinFy.setClickable(false);
                }
                if (theme >= 1 && theme <= 3) {
                    mFaYinFy.setBackgroundResource(mFaYinFyBgColor[theme - 1]);
                }
            }
        });
    }

    /**
     * Closes the progress play shows while downloading. On ret 0 it plays the file at recrodPath
     * with a new MediaPlayer on the main thread. On failure it stops the animation and makes the
     * dialect button unclickable.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerRecord = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressBar.closeProgress();
            Bundle data = msg.getData();
            int ret = data.getInt("ret");
            if (ret == 0) {
                String recordPath = data.getString("recrodPath");
                try {
                    // The player is stored in the shared field so stopPlayMy can stop and release
                    // it when the user starts other playback, records or leaves the screen.
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(recordPath);
                    // isPlaying is cleared before stopPlayMy so that call skips stop() and the TTS
                    // close, and only releases the finished player. The speaker icon then goes
                    // back to its resting state.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            isPlaying = false;
                            stopPlayMy();
                            voiceAnimationStop(mFaYinFyIv);
                        }
                    });
                    // prepare() blocks the main thread until the local file is ready. A failure
                    // there or in start() only prints the trace, which leaves the speaker
                    // animation running.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    isPlaying = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                voiceAnimationStop(mFaYinFyIv);
                data.getString("msg");
                mFaYinFy.setClickable(false);
                if (theme >= 1 && theme <= 3) {
                    mFaYinFy.setBackgroundResource(mFaYinFyBgColor[theme - 1]);
                }
            }
        }
    };

    /**
     * Pressed look for the three playback buttons. ACTION_DOWN sets a blue background with white
     * text and icon. ACTION_UP restores a white background, the button drawable, black text and
     * the blue icon. Returning false keeps the event going, so click listeners still fire.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(getResources().getColor(R.color.blue));
                if (v.getId() == R.id.fayin_fy_btn) {
                    mFaYinFyTv.setTextColor(getResources().getColor(R.color.white));
                    mFaYinFyIv.setImageResource(R.drawable.ac_fayin_bai);
                } else if (v.getId() == R.id.fayin_pt_btn) {
                    mFaYinPtTv.setTextColor(getResources().getColor(R.color.white));
                    mFaYinPtIv.setImageResource(R.drawable.ac_fayin_bai);
                } else if (v.getId() == R.id.fayin_wd_btn) {
                    mFaYinWdTv.setTextColor(getResources().getColor(R.color.white));
                    mFaYinWdIv.setImageResource(R.drawable.ac_fayin_bai);
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(getResources().getColor(R.color.white));
                if (v.getId() == R.id.fayin_fy_btn) {
                    v.setBackground(getResources().getDrawable(R.drawable.ac_record_btn_top));
                    mFaYinFyTv.setTextColor(getResources().getColor(R.color.txt_black));
                    mFaYinFyIv.setImageResource(R.drawable.ac_fayin_lan);
                } else if (v.getId() == R.id.fayin_pt_btn) {
                    v.setBackground(getResources().getDrawable(R.drawable.ac_record_btn));
                    mFaYinPtTv.setTextColor(getResources().getColor(R.color.txt_black));
                    mFaYinPtIv.setImageResource(R.drawable.ac_fayin_lan);
                } else if (v.getId() == R.id.fayin_wd_btn) {
                    v.setBackground(getResources().getDrawable(R.drawable.ac_record_btn));
                    mFaYinWdTv.setTextColor(getResources().getColor(R.color.txt_black));
                    mFaYinWdIv.setImageResource(R.drawable.ac_fayin_lan);
                }
            }
            //记得返回false
            return false;
        }
    };
    /**
     * Single dispatcher for every button wired in initNav and initData.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_bak_btn:
                    finish();
                    break;
                // Both voice icons share one handler, which tells them apart by id.
                case R.id.fayin_nan_imgv://方言发音男声
                case R.id.fayin_nv_imgv://方言发音女声
                    changeFaYinImage(v);
                    break;
                case R.id.fayin_fy_btn://方言发音
                    play();
                    break;
                case R.id.fayin_pt_btn://普通发音
                    playM();
                    break;
                case R.id.fayin_wd_btn://我的发音
                    playMy();
                    break;
                // Playback is stopped before the recorder starts, so the player and the recorder
                // never run together.
                case R.id.btn_record:
                    stopPlayMy();
                    recording();
                    break;
                case R.id.to_record_iv:
                    stopPlayMy();
                    recording();
                    break;
                // Ends the recording, sends it for scoring and reports the study history.
                case R.id.btn_stop:
                    // Stop ends the recording, sends it for scoring and reports the study history.
                    uploading();
                    uploadHistory();
                    break;
                case R.id.btn_pre:
                    stopPlayMy();
                    switchTo(false);
                    break;
                case R.id.btn_bg:
                    finish();
                    break;
                case R.id.btn_cancel:
                    cancel();
                    break;
                case R.id.btn_next:
                    stopPlayMy();
                    switchTo(true);
                    break;
                case R.id.nav_fav_btn:
                    switchFav();
                    break;
            }
        }
    };

    /**
     * Returns to the idle layout through prepare.
     */
    private void cancel() {
        prepare();
    }

    public void startProgress() {
        mBgRotate.setVisibility(View.VISIBLE);
        mBgRotate.startAnimation(animation);
    }

    /**
     * invalidate after clearAnimation redraws the view without the rotation before it is hidden.
     */
    protected void stopProgress() {
        mBgRotate.clearAnimation();
        mBgRotate.invalidate();
        mBgRotate.setVisibility(View.GONE);
    }

    /**
     * A new RecordHelper is made for each recording, keyed by the entry id and user name. That is
     * the same pair initData passes to RecordHelper.getWavPath for wavFilePath.
     */
    protected void startRecord() {
        dataOperator = new DataOperator(this);
        user = dataOperator.getCurrentUser();
        mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
        mRecordHelper = new RecordHelper(
                null,
                null,
                String.valueOf(mLocalism.getId()),
                user.getUname());
        mRecordHelper.startRecord();

        dataOperator.destoryRealm();
    }

    /**
     * The null check matters because uploading() can run from initData when no recording was
     * started in this activity instance.
     */
    protected void stopRecord() {
        if (mRecordHelper != null) {
            mRecordHelper.clearRecord();
            mRecordHelper.stopRecord();
        }
    }

    /**
     * Stops any playback or speech and closes the Realm opened in setShowNV and onStart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayMy();
        if (mRealm != null) {
            mRealm.close();
        }
    }

    /**
     * Builds six groups of feedback sentences whose list index equals the number of wrong
     * characters: group 0 for no errors, group 5 for five. getResultString also uses the last
     * group for more than five errors.
     */
    private void initResultString() {
        errInfo = new ArrayList<>();
        ArrayList<String> err = new ArrayList<>();
        err.add(new String("恭喜，您读的非常好，完全正确！"));
        err.add(new String("您读的太好了，全对了！"));
        errInfo.add(err);
        ArrayList<String> err1 = new ArrayList<>();
        err1.add(new String("恭喜您，您的朗读很准确，只错了1个哦!"));
        err1.add(new String("您的朗读已经快接近完美了，加油！"));
        err1.add(new String("再加把油，马上就全对了哦！"));
        errInfo.add(err1);
        ArrayList<String> err2 = new ArrayList<>();
        err2.add(new String("您读的很不错，继续加油！"));
        err2.add(new String("您的朗读只有2处错误，加油！"));
        errInfo.add(err2);
        ArrayList<String> err3 = new ArrayList<>();
        err3.add(new String("您的朗读整体不错，请继续努力！"));
        err3.add(new String("您的朗读有3处错误，期待下次能全对！"));
        errInfo.add(err3);
        ArrayList<String> err4 = new ArrayList<>();
        err4.add(new String("有4处错误哦，还需加油哦！"));
        err4.add(new String("您的朗读还有提高的空间哦!"));
        errInfo.add(err4);
        ArrayList<String> err5 = new ArrayList<>();
        err5.add(new String("您的朗读错误偏多，还需要继续努力哦！"));
        err5.add(new String("您的朗读错误偏多，期待下次能更好哦"));
        errInfo.add(err5);
    }

    /**
     * Counts above 5 fall into the last group, and one sentence of the chosen group is picked at
     * random. Example: 7 errors selects group 5, so one of its two sentences is returned. A
     * negative count would make get throw, but setResult only passes counts from 0 upward.
     */
    private String getResultString(int errCount) {
        ArrayList<String> err;
        if (errCount <= 5) {
            err = errInfo.get(errCount);
        } else {
            err = errInfo.get(errInfo.size() - 1);
        }
        int count = err.size();
        Random r = new Random();
        return err.get(r.nextInt(count));
    }

    /**
     * Turns the scorer's comma-separated flags into a score and a feedback sentence. A null result
     * means the scoring failed and shows the network message. A first flag of "2" shows that the
     * schema cannot be scored. Otherwise flags are matched to the characters of getLocalism, and
     * "0" marks a wrong character.
     */
    public void setResult(String result) {
        dataOperator = new DataOperator(this);
        mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
        if (result != null) {
            String[] flags = result.split(",");
            if (flags[0].equals("2")) {
                mScore.setText("");
                mScoreText.setText("暂时不支持" + Localism.getSchema(this, mLocalism.getSchema()) + "的评测！");
                dataOperator.destoryRealm();
                return;
            }
            int wordError = 0;
            String txt = mLocalism.getLocalism();
            int txtLen = txt.length();
            int resultFlag[] = new int[txtLen];
            int i;
            for (i = 0; i < txtLen; i++) {
                resultFlag[i] = 0;
            }
            int index = 0;
            for (i = 0; i < txtLen; i++) {
                // The full-width comma consumes no flag. For example, in the text "你好，世界" the
                // third flag belongs to 世, not to the comma.
                if (txt.charAt(i) == '，') {
                    continue;
                }
                if (flags[index].equals("0")) { // error
                    resultFlag[i] = 1;
                    wordError++;
                }
                index++;
                // Stops once every flag has been used, so a text longer than the flag list does
                // not index past its end.
                if (index >= flags.length) {
                    break;
                }
            }
            // total counts every flag, while errors are counted only for flags that were matched
            // to characters.
            int total = flags.length;
            int score;
            // No errors gives 99. Otherwise the score is 50 plus the truncated share of correct
            // flags times 50. Example: flags "1,0,1,1" give total 4 and 1 error, so 3/4 × 50 =
            // 37.5, which truncates to 37, for a score of 87. All flags wrong gives 50.
            if (wordError == 0) {
                score = 99;
            } else {
                score = (int) (1.0 * (total - wordError) / total * 50.0) + 50;
            }
            mScore.setText(String.valueOf(score));

            mScoreText.setText(getResultString(wordError));
            // The score is saved to the Localism row with the same id through a separate default
            // Realm. When no such row exists, the transaction commits with no change, and the
            // Realm is closed afterwards.
            Realm mRealm = Realm.getDefaultInstance();
            Localism localism = mRealm.where(Localism.class).equalTo("id", mLocalism.getId()).findFirst();
            mRealm.beginTransaction();
            if (localism != null) {
                localism.setGrade(score);
                localism.setGrade_time(System.currentTimeMillis());
            }
            mRealm.commitTransaction();
            mRealm.close();
        } else {
            mScore.setText("");
            mScoreText.setText("测试失败，请检查网络是否畅通！");
        }
        dataOperator.destoryRealm();
    }

    /**
     * Handles each upload result. A result whose lid differs from the entry now on screen is
     * ignored, for example after the user moved to the next entry while scoring was pending. A
     * matching result is scored and the idle layout is restored with the score and feedback
     * visible.
     */
    private UploadHelper.ResultListener mResultListener = new UploadHelper.ResultListener() {
        @Override
        public void onResult(long lid, String result) {
            if (NewRecordActivity.this.lid == lid) {
                dataOperator = new DataOperator(NewRecordActivity.this);
                mLocalism = dataOperator.getRealm().where(NewLocalism.class).equalTo("id", lid).findFirst();
                NewRecordActivity.this.lid = mLocalism.getId();
                setResult(result);

                mBtnBg.setVisibility(View.INVISIBLE);
                mBtnCancel.setVisibility(View.INVISIBLE);
                mBtnRecord.setVisibility(View.VISIBLE);
                mBtnStop.setVisibility(View.INVISIBLE);
                mUpload.setVisibility(View.GONE);
                mUploadText.setVisibility(View.GONE);

                stopProgress();
                mScore.setVisibility(View.VISIBLE);
                mScoreText.setVisibility(View.VISIBLE);
                mFen.setVisibility(View.INVISIBLE);
                dataOperator.destoryRealm();
            }
        }

        @Override
        public void onError(String err) {
            stopProgress();
        }

    };

    /**
     * When a screen started with request code 0x0400 returns RESULT_OK, this one also returns
     * RESULT_OK and closes. The call uses Activity's int overload of setResult, not this class's
     * String overload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0x0400) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 我的发音播放
     */
    protected void playMy() {
        // Starts the "my pronunciation" speaker animation, stops other playback, then plays
        // wavFilePath with a new player. Any failure prints the trace and runs stopPlayMy to
        // release the half-built player.
        try {
            voiceAnimationStart(mFaYinWdIv);
            stopPlayMy();
            if (!isPlaying) {
                mSeekBar.setProgress(0);
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setDataSource(this, Uri.parse(wavFilePath));
                mMediaPlayer.prepare();
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPlaying = false;
                        stopPlayMy();
                        voiceAnimationStop(mFaYinWdIv);
                    }
                });
                // Moves the seek bar every 20 ms while isPlaying is true. The loop ends by itself
                // once completion or stopPlayMy clears the flag.
                mHandler = new Handler();
                update = new Runnable() {
                    public void run() {
                        if (isPlaying) {
                            try {
                                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                                mHandler.postDelayed(update, 20);
                            } catch (Exception ex) {

                            }
                        }
                    }
                };
                mHandler.postDelayed(update, 20);
                // The seek bar range is the clip length in milliseconds, matching the
                // getCurrentPosition values the update loop writes.
                mSeekBar.setMax(mMediaPlayer.getDuration());
                mMediaPlayer.start();
                isPlaying = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            stopPlayMy();
        }
    }

    /**
     * 停止播放
     */
    protected void stopPlayMy() {
        // The player is released even when it is not playing, because it was created and holds
        // resources. Exceptions are swallowed, since the player may already be released from an
        // earlier call.
        if (mMediaPlayer != null) {
            try {
                if (isPlaying) {
                    mSeekBar.setProgress(0);
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            } catch (Exception ex) {

            }

        }
        // TTS is closed only when isPlaying is set. isPlaying is shared by the media player and
        // speech, so speech started by playM is closed here by the next button press.
        if (TTSHelper.getInstance().getTts() != null) {
            if (isPlaying) TTSHelper.getInstance().close();
        }
        isPlaying = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shared by the dialect playback in handlerRecord and by playMy. Each new playback replaces it
     * after stopPlayMy has released the previous one.
     */
    protected MediaPlayer mMediaPlayer;
    /**
     * One flag for both the media player and TTS speech. It is set when either starts and cleared
     * by stopPlayMy or on completion.
     */
    private boolean isPlaying = false;

    /**
     * The seek bar update loop and its Handler, both created anew by each playMy.
     */
    protected Runnable update;
    protected Handler mHandler;
}
