/*
 * Shows a splash screen with one of three background images chosen at random, then routes the user
 * once the app data is ready. When OnRequestStorage receives 1, DataHelper.reset runs. Its
 * completion or its error schedules start 200 ms later. start reads the current user through
 * DataOperator, opens MainActivity for a user in state 1 and LoginActivity otherwise, then closes
 * the Realm and finishes the splash.
 */
package com.valdaria.localism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.localism.R;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.bean.DataHelper;
import com.valdaria.localism.bean.User;
import com.valdaria.localism.util.DataOperator;

import java.io.File;
import java.util.Random;

import rx.Subscriber;

public class WelcomeActivity extends BaseActivity {

    private static final String dataPath = BaseApplication.getInstance().getAppDataPath()+ File.separator+"data//data.txt";
    @BindView(R.id.bg_iv)
    ImageView bg;

    private DataOperator dataOperator;
    private  int [] bgs = {R.drawable.shanpingyixxhdpi, R.drawable.shanpingerxxhdpi,R.drawable.shanpingsanxxhdpi};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before any content is added, so it must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar

        setContentView(R.layout.ac_welcome);
        ButterKnife.bind(this);
        Random rd = new Random();
        // With three entries, nextInt(bgs.length) yields 0, 1 or 2, so any of the drawables can
        // appear; adding an image to bgs needs no other change.
        bg.setImageResource(bgs[rd.nextInt(bgs.length)]);
    }

    @Override
    protected void OnRequestStorage(int requestStorage) {
        // Any other value leaves the splash on screen, because nothing else starts the routing.
        if(requestStorage==1) {
            initModel();
        }
    }

    private int mFlag = 0;
    private DataHelper mDataHelper;
    private void initModel() {
        mDataHelper = new DataHelper(this);
        // Routing starts from onCompleted, and also from onError (after printing the trace), so a
        // failed reset does not leave the splash screen up.
        mDataHelper.reset(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                startWait();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                startWait();
            }

            @Override
            public void onNext(Boolean needLoadData) {
            }
        });

    }

    private void startWait(){
        // The Handler binds to the looper of the thread that calls startWait, and the Runnable
        // fires on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        },200);
    }

    private synchronized void start() {
        Log.i("welcomactivity","start:11111 ");
        dataOperator = new DataOperator(getApplicationContext());
        User user = dataOperator.getCurrentUser(false);
        // A null user, or any state other than 1, goes to the login screen.
        if(null!=user&&user.getState()==1){
            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        }else{
            //usr login
            startActivity(new Intent(WelcomeActivity.this,LoginActivity.class));
        }
        // The Realm is closed only after the user has been read and checked.
        dataOperator.closeRealm();
        finish();
    }


    @Override
    protected boolean isBarTint() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDataHelper = null;
    }
}
