/*
 * Drives a hold-to-talk screen. Pressing the m2l layout starts a recording through RecordHelper.
 * Releasing it stops the recorder, queues the WAV file with the shared UploadHelper, and shows the
 * recognizing layout. An upload result whose lid matches opens TrActivity with the recognized
 * message. The touch listener, m2l, uploading and the result listener share schema, lid and
 * mRecordHelper, so m2l must run on press before uploading runs on release. The list shows the
 * first two HuyiItem entries stored in Realm for the user's schema, and the button background
 * follows that schema.
 */
package com.valdaria.localism.fragment.translate;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.TrActivity;
import com.valdaria.localism.activity.search.NewSearchActivity;
import com.valdaria.localism.base.BaseFragment;
import com.valdaria.localism.bean.HuYi;
import com.valdaria.localism.bean.HuyiItem;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.common.RecordHelper;
import com.valdaria.localism.common.UIHelper;
import com.valdaria.localism.common.UploadHelper;
import com.valdaria.localism.util.DataOperator;

import io.realm.Realm;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrFragment extends BaseFragment {

  public static final int SHANGHAIHUA = 1;
  public static final int YUEYU = 0;
  public static final int SHANXIHUA = 2;

  public static final int MY_FAV = 1;
  public static final int MY_HIS = 0;


  /**
   * These views are filled by ButterKnife.bind in onCreateView and are null before it.
   */
  @BindView(R.id.tr_result_view)
  RecyclerView mResult;

  @BindView(R.id.tr_m2l_txt)
  TextView mM2l;

  @BindView(R.id.tr_normal_layout)
  LinearLayout mNormalLayout;

  @BindView(R.id.tr_recording)
  LinearLayout mRecordLayout;

  @BindView(R.id.tr_recognize)
  LinearLayout mRecognizeLayout;

  @BindView(R.id.tr_m2l)
  LinearLayout mM2lLayout;

  @BindView(R.id.tr_finish)
  LinearLayout mFinish;

  @BindView(R.id.tr_cancel)
  LinearLayout mCancel;



  /**
   * A new helper is created on each startRecord. stopRecord and upload use whichever was created
   * last.
   */
  RecordHelper mRecordHelper;
  protected RelativeLayout layout;

  protected LinearLayoutManager mLayoutManager;

  CircularProgressView mProgress;

  List<NewLocalism> list;
  List<String> resultList;
  private Realm mRealm;
  private DataOperator dataOperator;

  TrAdatper adatper;

  /**
   * Holds the WAV path of the recording most recently queued by upload.
   */
  String wavFilePath;

  /**
   * This id goes into the recording file name and the upload task. m2l sets it to 1 for the
   * recording schemas, and onResult drops results tagged with any other id.
   */
  long lid = 0;
  /**
   * Copied from the user in m2l. uploading reads this copy, so a release acts on the schema seen
   * at press time.
   */
  int schema = 0;

  private UploadHelper mUploadHelper = UploadHelper.getInstance();
  /**
   * Attached to the shared helper in upload. Results are routed back to this fragment through it.
   */
  private UploadHelper.ResultListener mResultListener = new UploadHelper.ResultListener() {
    @Override
    public void onResult(long lid, String result) {
      // A result for another lid is ignored. The screen then stays on the recognizing layout until
      // a matching result or an error arrives.
      if(TrFragment.this.lid == lid) {
        setTextResult(result);
        normal();
      }
    }

    @Override
    public void onError(String error) {
      // A failed upload ends like a missing answer: the message shows and the layout goes back.
      Toast.makeText(getContext(), "查询失败，请检查网络是否畅通！", Toast.LENGTH_SHORT).show();
      normal();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // With a null root, the layout_ attributes on the layout's root view are not applied from the
    // container.
    View view = inflater.inflate(R.layout.fg_tr, null);
    ButterKnife.bind(this, view);
    // The progress view is looked up by hand because it is not among the ButterKnife fields.
    mProgress = (CircularProgressView) view.findViewById(R.id.progress_view);

    // This must be set before initRecycler and the touch listener, since both read the current
    // user's schema from it.
    dataOperator = new DataOperator(getContext());

    initRecycler();

    mM2lLayout.setOnTouchListener(new View.OnTouchListener() {

      @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        boolean result = true;
        Drawable d = null;
        // DOWN shows the pressed background and starts recording; UP restores the normal one and
        // uploads, CANCEL restores it and only stops the recorder. Other actions are not consumed.
        switch (event.getAction()){
          case MotionEvent.ACTION_DOWN:
            // A schema with no case here, such as SCHEMA_YUEYU, leaves d null. setBackground(null)
            // then removes the background.
            switch (dataOperator.getCurrentUser().getSchema()){
              case NewLocalism.SCHEMA_SHANXI_GZ: d = getContext().getResources().getDrawable(R.drawable.button_loc_gz); break;
              case NewLocalism.SCHEMA_SHANGHAI: d= getContext().getResources().getDrawable(R.drawable.button_loc); break;
              case NewLocalism.SCHEMA_SHANXI_SB: d= getContext().getResources().getDrawable(R.drawable.button_loc_sb); break;
            }
            mM2lLayout.setBackground(d);
            // Depending on the schema, this either starts a recording or opens the search screen.
            m2l();
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
            switch (dataOperator.getCurrentUser().getSchema()){
              case NewLocalism.SCHEMA_SHANXI_GZ: d = getContext().getResources().getDrawable(R.drawable.button_gz); break;
              case NewLocalism.SCHEMA_SHANGHAI: d= getContext().getResources().getDrawable(R.drawable.button); break;
              case NewLocalism.SCHEMA_SHANXI_SB: d= getContext().getResources().getDrawable(R.drawable.button_sb); break;
            }

            mM2lLayout.setBackground(d);
            if (event.getAction() == MotionEvent.ACTION_UP) {
              uploading();
            } else {
              // After a cancel no upload task is queued. The recorder is only stopped if one
              // exists.
              stopRecord();
            }
            break;
          default: result = false; break;
        }
        return result;
      }

    });
    return view;
  }
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

  }
  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onStart() {
    super.onStart();
    // The adapter and background are rebuilt on every start, so a schema changed elsewhere shows
    // when the screen returns.
    initRecycler();
    Drawable d = null;
    switch (dataOperator.getCurrentUser().getSchema()){
      case NewLocalism.SCHEMA_SHANXI_GZ: d = getContext().getResources().getDrawable(R.drawable.button_gz); break;
      case NewLocalism.SCHEMA_SHANGHAI: d= getContext().getResources().getDrawable(R.drawable.button); break;
      case NewLocalism.SCHEMA_SHANXI_SB: d= getContext().getResources().getDrawable(R.drawable.button_sb); break;
    }
    mM2lLayout.setBackground(d);

  }


  /**
   * Builds a new vertical layout manager and adapter on each call. Its data is the txt list of the
   * first HuYi record whose scheme equals the user's schema, cut to items 0 and 1. That list must
   * hold at least two items, or subList throws.
   */
  protected void initRecycler() {
    mLayoutManager = new LinearLayoutManager(getContext());
    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mResult.setLayoutManager(mLayoutManager);
     adatper = new TrAdatper();
    List<HuyiItem> data = dataOperator.getRealm().where(HuYi.class)
            .equalTo("scheme", dataOperator.getCurrentUser().getSchema()).findFirst().getTxt().subList(0, 2);
    adatper.setDatas(data);
    mResult.setAdapter(adatper);
  }

  /**
   * Takes a fresh DataOperator and copies the user's schema into schema. SCHEMA_YUEYU,
   * SCHEMA_SHANXI_GZ and SCHEMA_SHANGHAI set lid to 1 and start recording. SCHEMA_SHANXI_SB opens
   * NewSearchActivity without recording. Any other value does nothing.
   */
  private void m2l(){
    dataOperator = new DataOperator(getContext());
    mRealm = dataOperator.getRealm();
    User user = dataOperator.getCurrentUser();
    schema = user.getSchema();
    switch (schema){
      case NewLocalism.SCHEMA_YUEYU:
      case NewLocalism.SCHEMA_SHANXI_GZ:
      case NewLocalism.SCHEMA_SHANGHAI: lid = 1; recording(); break;
      case NewLocalism.SCHEMA_SHANXI_SB: NewSearchActivity.start(getContext());break;
    }
    // This runs after the schema and user are read, so the fields set above keep their values.
    dataOperator.destoryRealm();

  }
  /**
   * Shows only the idle layout, hiding the recording and recognizing layouts.
   */
  private void normal(){
    mRecordLayout.setVisibility(View.GONE);
    mNormalLayout.setVisibility(View.VISIBLE);
    mRecognizeLayout.setVisibility(View.GONE);
  }
  private void recording(){
    startRecord();
  }
    /**
     * Only the three recording schemas switch to the recognizing layout, stop the recorder and
     * upload. For SCHEMA_SHANXI_SB, which never started a recording, a release changes nothing.
     */
    private void uploading(){
    switch (schema) {
      case NewLocalism.SCHEMA_YUEYU:
      case NewLocalism.SCHEMA_SHANXI_GZ:
      case NewLocalism.SCHEMA_SHANGHAI:
        mRecordLayout.setVisibility(View.GONE);
        mNormalLayout.setVisibility(View.GONE);
        mRecognizeLayout.setVisibility(View.VISIBLE);
        // The recorder is stopped before upload reads its WAV path.
        stopRecord();
        upload();
        break;
    }

  }
  /**
   * Returns to the idle layout and removes upload task 1, the lid m2l assigns.
   */
  private void canceloadIng(){
    mRecordLayout.setVisibility(View.GONE);
    mNormalLayout.setVisibility(View.VISIBLE);
    mRecognizeLayout.setVisibility(View.GONE);
    cancel();
  }
  /**
   * The task is keyed by lid, so onResult can match the answer to it. The listener is attached
   * before upload() runs the queue.
   */
  private void upload(){
    wavFilePath = mRecordHelper.getWavPath();
    mUploadHelper.addTask(lid, wavFilePath);
    Log.i("上传录音的lid="   , "" + lid);

    mUploadHelper.setResultListener(mResultListener);
    mUploadHelper.upload();
  }

  private void cancel(){
    mUploadHelper.removeTask(1);
  }







  /**
   * 开始显示转圈动画
   */
  public void startProgress() {

    // The spinner is made square, with its side equal to the layout height minus 24dp, and
    // centred. For example, a 200px layout at density 2 loses 48px, giving a 152 by 152 spinner.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mProgress.getLayoutParams();
    lp.width = layout.getHeight() - UIHelper.dp2px(getActivity(), 24);
    lp.height = lp.width;
    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    mProgress.setLayoutParams(lp);
    mProgress.setVisibility(View.VISIBLE);
    mProgress.startAnimation();
  }

  /**
   * 停止显示转圈动画
   */
  protected void stopProgress() {
    // The null check lets this run before onCreateView has set mProgress.
    if (mProgress != null) {
      mProgress.resetAnimation();
      mProgress.setVisibility(View.GONE);
    }
  }


  /**
   * 开始录音
   */
  protected void startRecord() {
    User user = dataOperator.getCurrentUser();
    // The file name is "tr" plus lid, so lid 1 gives "tr1", and it is tied to the user's name.
    mRecordHelper = new RecordHelper(null, null,
            "tr" + String.valueOf(lid), user.getUname());
    mRecordHelper.startRecord();
  }

  /**
   * 停止录音
   */
  protected void stopRecord() {


    // With no helper yet, for example after a CANCEL that came before any recording, this does
    // nothing.
    if(mRecordHelper != null) {
      mRecordHelper.clearRecord();
      mRecordHelper.stopRecord();

    }

  }

  /**
   * Treats ret 0 as success. The message then becomes the only entry of resultList and is passed
   * with lid to TrActivity; for example, {"ret":0,"message":"abc"} with lid 1 calls
   * TrActivity.start(activity, 1, "abc"). Any other ret shows a toast. Malformed JSON only prints
   * a stack trace, and a null result shows a toast.
   */
  public void setTextResult(String result) {

    if (result != null) {
      try {
        JSONObject jsonObject = new JSONObject(result);
        int ret = jsonObject.getInt("ret");
        if (ret == 0) {
          if (resultList != null) {
            resultList.clear();
          } else {
            resultList = new LinkedList<>();
          }
          resultList.add(jsonObject.getString("message"));
          TrActivity.start(getActivity(),lid,jsonObject.getString("message"));
        } else {
          Toast.makeText(getContext(), "识别失败", Toast.LENGTH_SHORT).show();

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      Toast.makeText(getContext(), "查询失败，请检查网络是否畅通！", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Here success is ret 1, unlike setTextResult. Each string in the data array is parsed as an int
   * id and looked up in mRealm, the Realm taken in the last m2l, filtered by the user's schema.
   * For example, ["12","7"] adds the matches for ids 12 and 7. A missing match adds null. A
   * non-numeric id throws NumberFormatException, which the JSONException handler does not catch.
   */
  public void setResult(String result) {

    if (result != null) {
      try {
        JSONObject jsonObject = new JSONObject(result);
        dataOperator = new DataOperator(getContext());
        if (jsonObject.getInt("ret") == 1) {
          if (list != null) {
            list.clear();
          } else {
            list = new LinkedList<>();

          }
          JSONArray jsonArray = jsonObject.getJSONArray("data");

          for (int i = 0; i < jsonArray.length(); i++) {
            NewLocalism newLocalism = mRealm.where(NewLocalism.class).equalTo("id", Integer.parseInt(jsonArray.getString(i)))
                    .equalTo("schema", (dataOperator.getCurrentUser().getSchema())).findFirst();
            list.add(newLocalism);
          }
        } else {
          Toast.makeText(getContext(), "查询失败，请检查网络是否畅通！", Toast.LENGTH_SHORT).show();
        }
        // This runs only when parsing reaches it. A JSONException skips it and is swallowed.
        dataOperator.destoryRealm();


      } catch (JSONException e) {
      }
    } else {
      Toast.makeText(getContext(), "查询失败，请检查网络是否畅通！", Toast.LENGTH_SHORT).show();
    }

  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    // The Realm is closed only when the operator still returns one.
    if(dataOperator.getRealm() != null) {
      dataOperator.getRealm().close();
    }
  }

}
