/*
 * Application entry point that sets up shared services and the app's storage folders before any
 * screen runs. onCreate publishes the instance through static accessors, then initialises Realm,
 * the TTS helper and the logger. It then picks a data root on external storage or internal files,
 * derives the record folder from it, passes that root to RecordHelper and creates the folders.
 * Other classes such as DataHelper read getAppDataPath from the same instance, so they rely on
 * onCreate having already run.
 */
package com.valdaria.localism.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.valdaria.localism.common.AccountHelper;
import com.valdaria.localism.common.RecordHelper;
import com.valdaria.localism.common.TTSHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

public class BaseApplication extends Application {
    private static Context context;
    private static BaseApplication sInstance;
    public static Context getContext(){
        // Returns the Application instance itself, so callers get an application-scoped Context.
        return sInstance;
    }
    public AccountHelper mAccountHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sInstance = this;
        mAccountHelper=AccountHelper.getInstance();

        // Realm.init must run before a RealmConfiguration is built and set as the default.
        Realm.init(context);
        TTSHelper.getInstance().init(context);
        RealmConfiguration config=new RealmConfiguration.Builder().build();
        Realm.setDefaultConfiguration(config);
        Logger.addLogAdapter(new AndroidLogAdapter());
        // Prefers external storage when it is mounted, and otherwise uses the app's private files
        // directory. Example: root /storage/emulated/0 gives /storage/emulated/0/valdaria_fyzst/.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
            appDataPath = Environment.getExternalStorageDirectory().getPath()+APP_PATH;
        } else {
            appDataPath =  context.getFilesDir().getAbsolutePath()+APP_PATH;
        }
        // Derived from appDataPath, which already ends in "/", so the result holds a doubled
        // slash; the path still resolves to the same folder.
        recordPath=appDataPath+"/record/";
        RecordHelper.setFilePath(appDataPath);
        createStoragePath();
    }
    private static  String APP_PATH="/valdaria_fyzst/";
    private  String appDataPath;
    private  String recordPath;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public String getAppDataPath() {
        return appDataPath;
    }
    public String getRecordPath() {
        return recordPath;
    }
    /**
     * mkdirs also creates missing parent folders; its result is ignored, so a failure goes
     * unnoticed here.
     */
    public void createStoragePath(String path) {
        File file = new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
    }

    /**
     * Creates the data root, the record folder and the data folder used by DataHelper.saveData.
     */
    public void createStoragePath() {
        createStoragePath(appDataPath);
        createStoragePath(recordPath);
        createStoragePath(appDataPath+ "/data/");
    }
}
