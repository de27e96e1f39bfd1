/*
 * Screen where the user hears a phrase spoken in their selected dialect or through text-to-speech,
 * records their own reading, and sends the recording off for scoring. onCreate binds the views,
 * reads the lid and text extras and starts a background download of the Shanghainese audio into a
 * cache file. onStart loads the current user, styles the screen for that user's schema and wires
 * the buttons. Recording goes through RecordHelper and sending through UploadHelper, whose
 * listener shows the score views when the result for this lid arrives. Every playback path shares
 * the single mMediaPlayer field, so each one first calls stopPlayMy to release the previous player
 * and close any TTS.
 */
package com.valdaria.localism.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.valdaria.localism.R;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.common.RecordHelper;
import com.valdaria.localism.common.ShanXiHelper;
import com.valdaria.localism.common.TTSHelper;
import com.valdaria.localism.common.UIHelper;
import com.valdaria.localism.common.UploadHelper;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import pl.droidsonroids.gif.GifImageView;

public class TrActivity extends BaseActivity {
    /**
     * Background drawables indexed by schema as initNav uses them: 0 for SHANXI_GZ, 1 for
     * SHANGHAI, 2 for SHANXI_SB. The first array styles the dialect panel; the second styles the
     * other panel and the replay button.
     */
    private int[] mFaYinFyBgColor = {R.drawable.button_loc_gz, R.drawable.button_loc, R.drawable.button_loc_sb};
    private int[] mFaYinPtBgColor = {R.drawable.button_gz, R.drawable.button, R.drawable.button_sb};
    /**
     * Filled by ButterKnife.bind in onCreate, so these are null until that call has run.
     */
    @BindView(R.id.ac_tr_content_bg)
    LinearLayout acTrContentBg;
    @BindView(R.id.pt_bg)
    LinearLayout ptBg;
    @BindView(R.id.fayin_pt_tv)
    ImageView fayinPtTv;
    @BindView(R.id.fayin_fy_iv)
    ImageView fayinFyIv;
    @BindView(R.id.fy_bg)
    LinearLayout fyBg;
    @BindView(R.id.fayin_wd_iv)
    ImageView fayinWdIv;
    @BindView(R.id.nav_bar)
    RelativeLayout navBar;
    private User user;
    protected ImageView mNavBak;
    protected RelativeLayout layout;
    protected TextView mNavSchema, mReMan, mReSchema, mUploadText;
    TextView mReLoc;
    protected TextView mScore;
    protected TextView mScoreText;
    protected TextView mFen;
    protected TextView mBtnBg;
    protected TextView mBtnCancel;
    protected ImageView mBtnNext, mBtnPre, mBtnPlay;
    protected LinearLayout mPlayMy, mPlayMyVoice;
    protected TextView mPlayL, mPlayM;
    protected SeekBar mSeekBar;
    /**
     * Created anew on each playMy call and used only to schedule the seek-bar updates.
     */
    protected Handler mHandler;
    protected CircularProgressView mProgress;
    protected GifImageView mUpload;
    protected MediaPlayer mMediaPlayer;  //播放器
    protected String text;
    protected long lid;
    /**
     * Set true when a player starts and false in stopPlayMy; the seek-bar Runnable stops
     * rescheduling itself once it reads false.
     */
    protected boolean playing;
    protected Runnable update;
    protected LinearLayout changeLinearLayout;
    protected ImageView imageChageView;
    private DataOperator dataOperator;
    /**
     * Assigned on the OkHttp callback thread when the Shanghainese download finishes. It stays
     * null until then, and for the Shanghai schema play() starts nothing while it is null.
     */
    File shfile;

    File yueyufile;

    /**
     * Feedback messages grouped by error count: index i holds the messages for i errors, and the
     * last group also serves every count above 5. Built in initResultString.
     */
    private ArrayList<ArrayList<String>> errInfo;
    RecordHelper mRecordHelper;
    /**
     * Computed in initData from "tr"+lid and the user name. startRecord passes the same key to
     * RecordHelper, so replay and upload read the file the recorder writes.
     */
    private String wavFilePath;
    /**
     * Single listener shared by every button and dispatched on view id. Both the nav back button
     * and btn_bg simply finish the screen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_bak_btn:
                    finish();
                    break;
                case R.id.nav_fav_btn:
                    switchFav();
                    break;
                case R.id.btn_record:
                    recording();
                    break;
                case R.id.btn_stop:
                    uploading();
                    break;
                case R.id.btn_pre:
                    switchTo(false);
                    break;
                case R.id.btn_bg:
                    finish();
                    break;
                case R.id.btn_cancel:
                    cancel();
                    break;
                case R.id.btn_next:
                    switchTo(true);
                    break;
                //播放原音
                case R.id.rc_play_l:
                    play();
                    break;
                case R.id.rc_play_m:
                    playM();
                    break;
                case R.id.rc_play_my:
                    playMy();

                    break;
            }
        }
    };

    /**
     * Speaks text through TTSHelper in lang mode 0 and animates the fayinPtTv icon. stopPlayMy
     * runs after the animation starts because it releases the player and closes TTS but leaves the
     * icons alone.
     */
    void playM() {
        voiceAnimationStart(fayinPtTv);
        stopPlayMy();
        TTSHelper ttsHelper = TTSHelper.getInstance();
        ttsHelper.setLangMode(0);
        ttsHelper.setSpeakEndListener(new TTSHelper.SpeakEndListener() {
            @Override
            public void onComp() {
                // The completion and error callbacks touch views, so they are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voiceAnimationStop(fayinPtTv);
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voiceAnimationStop(fayinPtTv);
                    }
                });
            }
        });
        TTSHelper.getInstance().speak(text);

    }

    private void switchFav() {

    }

    private void switchTo(boolean next) {

    }

    /**
     * Idle state: hides the action buttons and the upload indicator and stops the progress ring.
     * Used on first entry and after cancel.
     */
    private void prepare() {
        mBtnBg.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
        mUpload.setVisibility(View.GONE);
        mUploadText.setVisibility(View.GONE);
        stopProgress();
    }

    /**
     * Hides the same views as prepare. It then starts a fresh RecordHelper before showing the
     * progress ring, which sizes itself to the record layout.
     */
    private void recording() {
        mBtnBg.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
        mUpload.setVisibility(View.GONE);
        mUploadText.setVisibility(View.GONE);

        startRecord();

        startProgress();
    }


    /**
     * Waiting state. The upload indicator is made INVISIBLE rather than GONE, so it keeps its
     * layout space. initData also calls this when UploadHelper reports a pending upload for this
     * lid; stopRecord is null-guarded for the case where nothing was recorded in this instance.
     */
    private void uploading() {
        mBtnBg.setVisibility(View.INVISIBLE);
        mBtnCancel.setVisibility(View.INVISIBLE);
        mUpload.setVisibility(View.INVISIBLE);
        mUploadText.setVisibility(View.INVISIBLE);

        stopProgress();

        // Hides any previous score while the new recording is handled, and sends it. Replay
        // becomes available once recording stops.
        setGrade(0);
        stopRecord();
        upload();

        mPlayMyVoice.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the screen for a result with request code 1024 and passes lid and text as extras. The
     * context must be an Activity, or the cast throws ClassCastException.
     */
    public static void start(Context context, long lid, String text) {
        Intent intent = new Intent(context, TrActivity.class);
        intent.putExtra("lid", lid);
        intent.putExtra("text", text);
        ((Activity) context).startActivityForResult(intent, 1024);
    }

    /**
     * A grade of zero or below hides all three score views. A positive grade only shows mFen and
     * leaves mScore and mScoreText as they are.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tr_record);
        ButterKnife.bind(this, this);

        mNavBak = (ImageView) findViewById(R.id.nav_bak_btn);
        mBtnPre = (ImageView) findViewById(R.id.btn_pre);
        mBtnNext = (ImageView) findViewById(R.id.btn_next);
        mNavSchema = (TextView) findViewById(R.id.nav_title);
        mReLoc = (TextView) findViewById(R.id.record_loc);
        mBtnBg = (TextView) findViewById(R.id.btn_bg);
        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        mScore = (TextView) findViewById(R.id.score);
        mFen = (TextView) findViewById(R.id.fen);
        mScoreText = (TextView) findViewById(R.id.score_result);
        mUploadText = (TextView) findViewById(R.id.loading_text);
        mUpload = (GifImageView) findViewById(R.id.loading);

        mPlayMy = (LinearLayout) findViewById(R.id.replay_layout);
        mPlayL = (TextView) findViewById(R.id.rc_play_l);
        mPlayM = (TextView) findViewById(R.id.rc_play_m);
        mPlayMyVoice = (LinearLayout) findViewById(R.id.rc_play_my);
        mSeekBar = (SeekBar) findViewById(R.id.replay_seek);
        // lid defaults to 0 when the extra is missing; text stays null if its extra is absent.
        lid = getIntent().getLongExtra("lid", 0);
        text = getIntent().getStringExtra("text");
        changeLinearLayout = (LinearLayout) findViewById(R.id.change_layout);
        imageChageView = (ImageView) findViewById(R.id.image_change);
        dataOperator = new DataOperator(getApplicationContext());
        // Pre-fetch the Shanghainese TTS audio into a cache file
        Call sh = OKHttp.getGetCallAllUrl("http://tts-service.example:16666/tts?text=" + text);
        // enqueue returns at once, and OkHttp runs the callbacks on its own worker thread. A
        // failure is ignored, which leaves shfile null.
        sh.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only for a 2xx status; any other response also leaves shfile
                // null.
                if (response.isSuccessful()) {
                    byte[] shBytes = response.body().bytes();
                    // The file goes in the app cache dir, with the text in its name prefix. play()
                    // sees it only once all its bytes are written.
                    File file = File.createTempFile("sh_" + TrActivity.this.text, "mp3", getCacheDir());
                    file.deleteOnExit();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(shBytes);
                    fos.close();
                    shfile = file;
                }
            }
        });

    }

    /**
     * Runs every time the screen becomes visible, so the user, nav styling, listeners and replay
     * button are refreshed after returning from another screen. initNav reads the user through
     * dataOperator again, so everything here must run before destoryRealm closes it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onStart() {
        super.onStart();
        dataOperator = new DataOperator(getApplicationContext());
        user = dataOperator.getCurrentUser();
        initNav();
        initData();

        initResultString();
        dataOperator.destoryRealm();
    }

    /**
     * color starts as the GZ status-bar colour. A schema with no case here, such as YUEYU,
     * therefore keeps that colour and the layout's own panel backgrounds.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initNav() {
        mNavSchema.setText(NewLocalism.getSchema(this, user.getSchema()));
        int color = getResources().getColor(R.color.select_shanxi_gz_bg);
        switch (dataOperator.getCurrentUser().getSchema()) {

            case NewLocalism.SCHEMA_SHANXI_GZ: {
                navBar.setBackground(getDrawable(R.drawable.ico_gz));
                color = getResources().getColor(R.color.select_shanxi_gz_bg);
                acTrContentBg.setBackground(getResources().getDrawable(R.drawable.home_bg_img_gz));
                fyBg.setBackgroundResource(mFaYinFyBgColor[0]);
                ptBg.setBackgroundResource(mFaYinPtBgColor[0]);
                mPlayMyVoice.setBackgroundResource(mFaYinPtBgColor[0]);


            }
            break;
            case NewLocalism.SCHEMA_SHANGHAI: {
                navBar.setBackground(getDrawable(R.drawable.ico_sh));
                color = getResources().getColor(R.color.select_shanghai_bg);
                acTrContentBg.setBackground(getResources().getDrawable(R.drawable.home_bg_img));
                fyBg.setBackgroundResource(mFaYinFyBgColor[1]);
                ptBg.setBackgroundResource(mFaYinPtBgColor[1]);
                mPlayMyVoice.setBackgroundResource(mFaYinPtBgColor[1]);
            }
            break;
            case NewLocalism.SCHEMA_SHANXI_SB: {
                navBar.setBackground(getDrawable(R.drawable.ico_sb));
                color = getResources().getColor(R.color.select_shanxi_sb_bg);
                acTrContentBg.setBackground(getResources().getDrawable(R.drawable.home_bg_img_sb));
                fyBg.setBackgroundResource(mFaYinFyBgColor[2]);
                ptBg.setBackgroundResource(mFaYinPtBgColor[2]);
                mPlayMyVoice.setBackgroundResource(mFaYinPtBgColor[2]);

            }
            break;
        }
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);

        // Hides the nav change icon and lets the back arrow finish the screen through the shared
        // listener.
        imageChageView.setVisibility(View.INVISIBLE);
        mNavBak.setVisibility(View.VISIBLE);
        mNavBak.setOnClickListener(mOnClickListener);
    }

    /**
     * Splits a string into single characters after removing spaces, using UTF-8 byte widths. A
     * byte above 0x80 is taken with the next two bytes as one three-byte character; any other byte
     * stands alone. Example: "a 中" becomes bytes 61 E4 B8 AD, which yields ["a", "中"].
     */
    public static String[] getStr(String str) {
        List<String> strs = new ArrayList<String>();
        byte[] bytes = str.replaceAll(" ", "").getBytes();
        for (int i = 0; i < bytes.length; ) {
            if ((bytes[i] & 0x000000FF) > 0x80) {//区分英文与汉字
                strs.add(new String(bytes, i, 3));
                i += 3;
            } else {
                strs.add(new String(bytes, i, 1));
                i += 1;
            }
        }
        return strs.toArray(new String[strs.size()]);
    }

    //初始化数据
    private void initData() {
        // Shows the phrase and wires the buttons. The replay slider layout starts hidden.
        mReLoc.setText(text);
        mBtnPre.setOnClickListener(mOnClickListener);
        mBtnNext.setOnClickListener(mOnClickListener);
        mBtnCancel.setOnClickListener(mOnClickListener);
        mBtnBg.setOnClickListener(mOnClickListener);
        mPlayL.setOnClickListener(mOnClickListener);
        mPlayM.setOnClickListener(mOnClickListener);
        mPlayMyVoice.setOnClickListener(mOnClickListener);
        mPlayMy.setVisibility(View.GONE);
        // If the shared UploadHelper still holds a pending upload for this lid, the waiting state
        // is restored; otherwise the screen starts idle.
        if (UploadHelper.getInstance().isUploading(lid)) {
            uploading();
        } else {
            prepare();
        }

        // The listen button's label names the user's dialect. An unrecognised schema leaves the
        // label empty.
        String l2m = "";
        switch (user.getSchema()){
            case NewLocalism.SCHEMA_YUEYU:
                l2m="听粤语发音";
                break;
            case NewLocalism.SCHEMA_SHANXI_GZ:
                l2m="听关中话发音";
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                l2m="听上海话发音";
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                l2m="听陕北话发音";
                break;
        }
        mPlayL.setText(l2m);

        // The replay button shows only when a recording for this lid and user already exists on
        // disk from an earlier visit.
        wavFilePath = RecordHelper.getWavPath("tr" + String.valueOf(lid), user.getUname());
        File f = new File(wavFilePath);
        if (f.exists()) {
            mPlayMyVoice.setVisibility(View.VISIBLE);
        } else {
            mPlayMyVoice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops all three sound icons first, so at most one animates at a time.
     */
    public void voiceAnimationStart(ImageView iv) {
        voiceAnimationStop(fayinFyIv);
        voiceAnimationStop(fayinWdIv);
        voiceAnimationStop(fayinPtTv);
        // Resets the image to the frame animation because voiceAnimationStop leaves a static icon
        // in place. The cast needs voice_frame to be an animation-list drawable.
        iv.setImageResource(R.drawable.voice_frame);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.start();
    }

    /**
     * Stops the frame animation, then swaps in the static sound icon.
     */
    public void voiceAnimationStop(ImageView iv) {
        iv.setImageResource(R.drawable.voice_frame);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.stop();
        iv.setImageResource(R.drawable.home_icon_sound_3);
    }

    /**
     * Path of the last audio file produced for the GZ schema. play() reuses it while the file
     * exists, and onDestroy deletes it.
     */
    private String filepaths = null;

    /**
     * Created during construction on the UI thread, so handleMessage runs there even when play()
     * posts from a worker thread. ret 0 carries a freshly synthesised GZ file and ret 1 a cached
     * one. Both branches store the path, release the previous player and start a new one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // getInt returns 0 when the key is absent, so a message without "ret" takes the first
            // branch.
            int ret = data.getInt("ret");
            if (ret == 0) {
                try {
                    filepaths = data.getString("filePath");
                    Log.i("返回的发文件==", filepaths);
                    stopPlayMy();
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(filepaths);
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            voiceAnimationStop(fayinFyIv);

                        }
                    });
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    playing = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (ret == 1) {
                try {
                    filepaths = data.getString("filePath");
                    stopPlayMy();
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            voiceAnimationStop(fayinFyIv);
                        }
                    });
                    mMediaPlayer.setDataSource(filepaths);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    playing = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    };

    /**
     * Plays the reference pronunciation for the user's schema. It reloads the user so a schema
     * change made elsewhere takes effect.
     */
    private void play() {
        voiceAnimationStart(fayinFyIv);
        dataOperator = new DataOperator(getApplicationContext());
        user = dataOperator.getCurrentUser();
        // A cached GZ file short-circuits synthesis. The message is queued, so playback starts on
        // a later turn of the UI loop.
        if (filepaths != null) {
            File file = new File(filepaths);
            if (file.exists()) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("ret", 1);
                data.putString("filePath", filepaths);
                msg.setData(data);
                handler.sendMessage(msg);
                return;
            }
        }

        // GZ audio is synthesised by ShanXiHelper on a worker thread. A null path posts nothing,
        // so no sound plays.
        if (user.getSchema() == NewLocalism.SCHEMA_SHANXI_GZ) {
            new Thread() {
                @Override
                public void run() {
                    String filepath = ShanXiHelper.speakShaxi(text, TrActivity.this);
                    if (filepath != null) {
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putInt("ret", 0);
                        data.putString("filePath", filepath);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } else if (user.getSchema() == NewLocalism.SCHEMA_SHANGHAI) {
            try {
                stopPlayMy();
                String s = "http://tts-service.example:16666/tts?text=" + text;
                mMediaPlayer = new MediaPlayer();
                if (shfile != null) {
                    FileInputStream fis = new FileInputStream(shfile);
                    mMediaPlayer.setDataSource(fis.getFD());
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            voiceAnimationStop(fayinFyIv);
                        }
                    });
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    playing = true;
                }
            } catch (IOException e) {
                playing = false;
                e.printStackTrace();
            }
        } else {
            stopPlayMy();
            TTSHelper.getInstance().setLangMode(1);
            TTSHelper.getInstance().speak(text);
        }
        // Closes the DataOperator opened at the start of this method; the synthesis thread does
        // not use it.
        dataOperator.destoryRealm();

    }

    /**
     * Taken from UploadHelper.getInstance(), the same source initData queries for pending uploads.
     */
    private UploadHelper mUploadHelper = UploadHelper.getInstance();

    /**
     * Queues this lid with its WAV path and registers this screen's listener before starting, so
     * the result for this lid is routed here.
     */
    private void upload() {
        mUploadHelper.addTask(lid, wavFilePath);
        mUploadHelper.setResultListener(mResultListener);
        mUploadHelper.upload();
    }

    /**
     * Results for other lids are ignored, because tasks for other items may go through the same
     * helper.
     */
    private UploadHelper.ResultListener mResultListener = new UploadHelper.ResultListener() {
        @Override
        public void onResult(long lid, String result) {
            if (TrActivity.this.lid == lid) {
                TrActivity.this.lid = lid;
                setResult(result);

                mBtnBg.setVisibility(View.INVISIBLE);
                mBtnCancel.setVisibility(View.INVISIBLE);
                mUpload.setVisibility(View.GONE);
                mUploadText.setVisibility(View.GONE);

                stopProgress();

                // Shows the score and its text; mFen stays INVISIBLE and keeps its space.
                mScore.setVisibility(View.VISIBLE);
                mScoreText.setVisibility(View.VISIBLE);
                mFen.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(String err) {

        }
    };


    /**
     * Drops any pending task for this lid and returns to the idle state.
     */
    private void cancel() {
        mUploadHelper.removeTask(lid);
        prepare();
    }

    /**
     * Sizes the ring as a square of the record layout's height minus 24dp and centres it. Example:
     * a 300px layout at density 2 gives 300 - 48 = 252px per side. This relies on the layout
     * having been measured, since getHeight() is 0 before that.
     */
    public void startProgress() {
        layout = (RelativeLayout) findViewById(R.id.record_layout);
        mProgress = (CircularProgressView) findViewById(R.id.progress_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mProgress.getLayoutParams();
        lp.width = layout.getHeight() - UIHelper.dp2px(this, 24);
        lp.height = lp.width;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mProgress.setLayoutParams(lp);
        mProgress.setVisibility(View.VISIBLE);
        mProgress.startAnimation();
    }

    /**
     * mProgress is assigned only in startProgress, so it is null until the first recording.
     */
    protected void stopProgress() {
        if (mProgress != null) {
            mProgress.resetAnimation();
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * A new RecordHelper is made per recording with key "tr"+lid and the user name, matching
     * wavFilePath. user must already be loaded by onStart.
     */
    protected void startRecord() {
        mRecordHelper = new RecordHelper(null, null, "tr" + String.valueOf(lid), user.getUname());
        mRecordHelper.startRecord();
    }

    /**
     * Null until startRecord has run once in this instance.
     */
    protected void stopRecord() {
        if (mRecordHelper != null) {
            mRecordHelper.clearRecord();
            mRecordHelper.stopRecord();
        }
    }

    /**
     * Releases the player and TTS, deletes the cached GZ audio, and closes the Realm if it is
     * still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayMy();
        if (filepaths != null) {
            File f = new File(filepaths);
            if (f.exists()) {
                f.delete();
                filepaths = null;
            }
        }

        if (dataOperator != null) {
            if (dataOperator.getRealm() != null && !dataOperator.getRealm().isClosed()) {
                dataOperator.getRealm().close();
            }
        }
    }

    /**
     * Group index equals the error count for 0 to 4; index 5 holds the messages for many errors.
     */
    private void initResultString() {
        errInfo = new ArrayList<ArrayList<String>>();
        ArrayList<String> err = new ArrayList<String>();

        err.add(new String("恭喜，您读的非常好，完全正确！"));
        err.add(new String("您读的太好了，全对了！"));
        errInfo.add(err);

        ArrayList<String> err1 = new ArrayList<String>();

        err1.add(new String("恭喜您，您的朗读很准确，只错了1个哦!"));
        err1.add(new String("您的朗读已经快接近完美了，加油！"));
        err1.add(new String("再加把油，马上就全对了哦！"));
        errInfo.add(err1);

        ArrayList<String> err2 = new ArrayList<String>();

        err2.add(new String("您读的很不错，继续加油！"));
        err2.add(new String("您的朗读只有2处错误，加油！"));
        errInfo.add(err2);

        ArrayList<String> err3 = new ArrayList<String>();

        err3.add(new String("您的朗读整体不错，请继续努力！"));
        err3.add(new String("您的朗读有3处错误，期待下次能全对！"));
        errInfo.add(err3);

        ArrayList<String> err4 = new ArrayList<String>();

        err4.add(new String("有4处错误哦，还需加油哦！"));
        err4.add(new String("您的朗读还有提高的空间哦!"));
        errInfo.add(err4);

        ArrayList<String> err5 = new ArrayList<String>();

        err5.add(new String("您的朗读错误偏多，还需要继续努力哦！"));
        err5.add(new String("您的朗读错误偏多，期待下次能更好哦"));
        errInfo.add(err5);
    }

    /**
     * Picks a random message from the group for errCount. Example: 1 picks one of the three
     * messages in group 1, and 7 falls to the last group. A negative count throws
     * IndexOutOfBoundsException.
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

    public void setResult(String result) {
    }

    /**
     * When a screen started with request 1024 returns RESULT_OK, this screen passes OK up and
     * closes too, so a chain of these screens unwinds together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (1024 == requestCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Plays the user's own WAV. The seek bar's maximum is the duration, and a Runnable copies the
     * current position every 20 ms while playing is true. On completion the player is released,
     * which clears playing and ends the updates. Any failure releases the player.
     */
    protected void playMy() {
        try {
            voiceAnimationStart(fayinWdIv);
            stopPlayMy();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(this, Uri.parse(wavFilePath));
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayMy();
                    voiceAnimationStop(fayinWdIv);
                }
            });
            mHandler = new Handler();
            update = new Runnable() {
                @Override
                public void run() {
                    if (playing) {
                        mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                        mHandler.postDelayed(update, 20);
                    }
                }
            };
            mHandler.postDelayed(update, 20);
            mSeekBar.setMax(mMediaPlayer.getDuration());
            // playing is set before start, so the first tick 20 ms later sees true and keeps
            // rescheduling.
            playing = true;
            mMediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            stopPlayMy();
        }
    }

    /**
     * Stops and releases the current player, swallowing any exception from a player in a bad
     * state. It also closes TTS and clears playing, which halts the seek-bar updates.
     */
    protected void stopPlayMy() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
            } catch (Exception ex) {
            }
        }
        TTSHelper.getInstance().close();
        playing = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes TTS so speech stops as the screen is left.
        TTSHelper.getInstance().close();
        finish();
    }
}
