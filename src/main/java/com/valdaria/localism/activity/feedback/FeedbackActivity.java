/*
 * Lets a user send feedback text, an optional phone number and up to four pictures, taken with the
 * camera or picked from the gallery. onStart themes the screen from the current user's schema and,
 * on the first start only, builds the picture grid through FeedbackAdapter. The grid and this
 * activity share one list of file paths: onActivityResult appends to it, and the adapter's remove
 * buttons shrink it. submit sends the text, the session id and that list through OKHttp.upload. On
 * a zero ret code it clears the form, deletes the compressed copies and shows a success dialog.
 */
package com.valdaria.localism.activity.feedback;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.orhanobut.logger.Logger;
import com.valdaria.localism.R;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.bean.NewLocalism;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.OKHttp;
import com.valdaria.localism.util.PopupWindowUtils;
import com.valdaria.localism.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FeedbackActivity extends BaseActivity {

    /**
     * These request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int PHOTOLISTCODE = 1;
    private static final int CAMERACODE = 2;
    @BindView(R.id.nav_bak_btn)
    ImageView navBakBtn;
    @BindView(R.id.advisor_edit_text)
    EditText contentet;
    @BindView(R.id.phone_et)
    EditText phoneEt;
    @BindView(R.id.gallery_recyler)
    RecyclerView galleryRecyler;
    @BindView(R.id.feed_back_bg)
    RelativeLayout feedBackBg;
    @BindView(R.id.submit)
    TextView submit;
    FeedbackAdapter adpter;
    /**
     * Set in intRec, so the camera option only works after the first onStart has run.
     */
    private String basePath;

    /**
     * The inflated root is kept because it is the anchor view passed to the bottom popup.
     */
    View view;

    PopupWindowUtils popub;
    private View camera;
    private View photo;
    private View cancel;
    /**
     * Stays null until the first onStart, which tests it to build the grid only once. The same
     * list object is handed to the adapter and to the upload.
     */
    private List<String> datas;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.ac_feedback,null);
        setContentView(view);
        ButterKnife.bind(this);

    }

    /**
     * Called from the first onStart only, so the images chosen survive the return from the camera
     * or gallery. A state of 1 to 3 picks the footer icon; other values keep the layout's default.
     */
    private void intRec(int state){
        datas = new ArrayList<>();
        adpter = new FeedbackAdapter(this);
        adpter.setDatas(datas);
        // Five columns per row, so four pictures plus the footer fill exactly one row.
        galleryRecyler.setLayoutManager(new GridLayoutManager(BaseApplication.getContext(),5));
        View footerView =LayoutInflater.from(BaseApplication.getContext()).inflate(R.layout.ac_gallery_item_footer,galleryRecyler,false);
        ImageView imageView = (ImageView)footerView.findViewById(R.id.image_theme);
        TextView countTv = (TextView)footerView.findViewById(R.id.count);
        switch (state){
            case NewLocalism.SCHEMA_SHANXI_GZ:
                imageView.setBackgroundResource(R.drawable.img_gz);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                imageView.setBackgroundResource(R.drawable.img_sh);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                imageView.setBackgroundResource(R.drawable.img_sb);
                break;
            default:
                break;
        }

        adpter.setFooterView(footerView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused above three: with 3 paths the picker opens and a fourth can be
                // added, while with 4 paths the toast appears instead.
                if(datas.size()>3){
                    Toast.makeText(FeedbackActivity.this,"不能超过4张图片",Toast.LENGTH_SHORT).show();
                }else{
                    selectPicType();
                }
            }
        });
        galleryRecyler.setAdapter(adpter);
        popub = new PopupWindowUtils(BaseApplication.getContext());
        // Camera shots go into a feedback folder under the shared Pictures directory.
        basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES ).getPath()+ File.separator+"feedback";
    }

    public void selectPicType(){

        popub.getPopupWondow(view,R.layout.basetools_popup_bottom);
        // The three buttons are looked up and wired only on the first call, while camera is still
        // null; later calls reuse those views.
        if(camera == null){
            camera = popub.findViewById(R.id.btn_camera_list);
            photo =  popub.findViewById(R.id.btn_photo_list);
            cancel =  popub.findViewById(R.id.btn_cancel);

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
    }
    /**
     * Holds the file the camera was told to write. The camera branch of onActivityResult reads
     * this field rather than the result intent.
     */
    private String tempPath;
    private void cameraList(){
        Log.w("cameraList", "cameraList");
        final Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File camra = new File(basePath);
        if(!camra.exists()){
            camra.mkdir();
        }
        // A per-second stamp gives each capture its own name, in the form IMG_yyyyMMdd_HHmmss.jpg
        // with the digits filled in.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        Logger.i("camra path: %s",camra.getPath());
        File finFile = new File(camra, "IMG_" + timeStamp + ".jpg");
        tempPath = finFile.getAbsolutePath();
        takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(finFile));
        popub.dismiss();
        startActivityForResult(takeIntent, CAMERACODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a cancelled pick or capture, adds nothing in
        // either branch.
        switch (requestCode){
            case  PHOTOLISTCODE:
                if(resultCode == RESULT_OK){
                    if(null!=data){
                        // A gallery result arrives as a content URI. It is turned into a file path
                        // because the adapter decodes from files and the upload takes paths.
                        String path = getRealPathFromURI(data.getData());
                        Logger.i("image path:%s",path);
                        datas.add(path);
                        adpter.setDatas(datas);
                        adpter.notifyDataSetChanged();
                        adpter.setCountTv();
                    }

                }
                break;
            case CAMERACODE:
                if(resultCode == RESULT_OK){

                    // The path was fixed before the capture started, so a successful result only
                    // needs it appended; the adapter already holds this same list.
                    datas.add(tempPath);
                    adpter.notifyDataSetChanged();
                    adpter.setCountTv();
                }
                break;

            default:
        }

    }

    /**
     * Asks the content resolver for the DATA column of the first row. A null URI gives null, and
     * when the query returns no cursor the URI's own path is used.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        if(contentUri!=null){
            String[] proj = {MediaStore.Images.ImageColumns.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if(cursor!=null){
                int column_index= cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                cursor.moveToFirst();
                res= cursor.getString(column_index);
                cursor.close();
            }else{
                res = contentUri.getPath();
            }
        }

        return res;
    }


    /**
     * Runs on every start, including the return from the camera or gallery, so the theme follows
     * the current user's schema each time. status starts at the first schema's colour, so an
     * unknown schema keeps the layout background but still gets that status bar colour. For
     * example, SCHEMA_SHANGHAI gives ico_sh and select_shanghai_bg.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onStart() {
        super.onStart();

        DataOperator dataOperator = new DataOperator(BaseApplication.getContext());

        int status = getResources().getColor(R.color.select_shanxi_gz_bg);
        switch (dataOperator.getCurrentUser().getSchema()){
            case NewLocalism.SCHEMA_SHANXI_GZ:
                feedBackBg.setBackground(getDrawable(R.drawable.ico_gz));
                status = getResources().getColor(R.color.select_shanxi_gz_bg);
                break;
            case NewLocalism.SCHEMA_SHANGHAI:
                feedBackBg.setBackground(getDrawable(R.drawable.ico_sh));
                status = getResources().getColor(R.color.select_shanghai_bg);
                break;
            case NewLocalism.SCHEMA_SHANXI_SB:
                feedBackBg.setBackground(getDrawable(R.drawable.ico_sb));
                status = getResources().getColor(R.color.select_shanxi_sb_bg);
                break;
            default:
                break;
        }
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(status);
        if (datas == null) {
            intRec(dataOperator.getCurrentUser().getSchema());
        }
        // The Realm behind this DataOperator is closed once both schema reads are done.
        dataOperator.closeRealm();

    }

    private void photoList(){
        Log.w("photoList", "photoList");

        // ACTION_PICK over the external images table lets the user choose one image; its content
        // URI comes back in onActivityResult.
        Intent photoIntent = new Intent(Intent.ACTION_PICK, null);
        photoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , "image/*");
        popub.dismiss();
        startActivityForResult(photoIntent, PHOTOLISTCODE);
    }


    @OnClick({R.id.submit, R.id.nav_bak_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_bak_btn:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    public void submit(){
        // The progress dialog is shown before validation, so the empty-content branch must close
        // it again.
        ProgressBar.showProgress(this,"中华典句","提交中...");
        String content = contentet.getText().toString();
        String phone = phoneEt.getText().toString();
        if(TextUtils.isEmpty(content)){
            ProgressBar.closeProgress();
            Toast.makeText(this,"反馈内容不能为空",Toast.LENGTH_SHORT).show();
        }else{
            DataOperator dataOperator = new DataOperator(BaseApplication.getContext());
            User user = dataOperator.getCurrentUser();
            // The session id is copied into parms here, before the Realm is destroyed below, so
            // the callbacks never touch the database.
            Map<String,String> parms = new HashMap<>();
            parms.put("sessid",user.getSessid());
            parms.put("content",content);
            if(!TextUtils.isEmpty(phone)) {
                parms.put("phone", phone);
            }

            // datas is the same list the grid shows, so the pictures on screen are the ones
            // uploaded.
            OKHttp.upload("/feedback/submit", datas, parms, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ProgressBar.closeProgress();
                    // callback runs on a background thread
                    FeedbackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FeedbackActivity.this,"反馈失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Logger.i("response {%s}",response);
                    if(response.isSuccessful()){
                        String ret = response.body().string();
                        Map<String,Object> msg = JSON.parseObject(ret,Map.class);
                        // ret is read as an Integer, and 0 is the only value treated as success;
                        // any other code shows the server's msg text.
                        Integer retCode =(Integer) msg.get("ret");
                        if(retCode == 0){
                            FeedbackActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contentet.setText("");
                                    phoneEt.setText("");
                                    // Removes the compressed copy of each picture, at
                                    // parent/COMPTESS_DIC/name, which is the path CompressTask
                                    // writes; the originals are left in place.
                                    for(String path:datas){
                                        File src = new File(path);
                                        File compressFile = new File(src.getParent()+File.separator+OKHttp.COMPTESS_DIC,src.getName());
                                        if(compressFile.exists()){
                                            compressFile.delete();
                                        }
                                    }
                                    // Clearing the shared list empties the grid as well, and the
                                    // counter then reads 图片(0/4).
                                    datas.clear();
                                    adpter.notifyDataSetChanged();
                                    adpter.setCountTv();
                                    FeedBackSucDialoag dialoag = new FeedBackSucDialoag();
                                    dialoag.show(getSupportFragmentManager(),"feedback");
                                }
                            });

                        }else{
                            FeedbackActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FeedbackActivity.this, msg.get("msg").toString(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }else{
                        // Only this branch closes the response explicitly; the success branch
                        // consumes the body with string(), which closes it.
                        response.close();
                        FeedbackActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FeedbackActivity.this,"反馈失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Reached after each of the branches above, so the dialog closes whether or
                    // not the server accepted the feedback.
                    ProgressBar.closeProgress();
                }
            });
            // Runs as soon as the request is queued, not when it finishes; the callbacks use only
            // values already copied into parms.
            dataOperator.destoryRealm();
        }
    }
}
