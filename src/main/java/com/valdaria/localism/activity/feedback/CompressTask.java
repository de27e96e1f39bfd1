/*
 * Compresses image files off the main thread, then tells an optional listener that the work is
 * done. For each input path, doInBackground writes a compressed copy with the same file name into
 * a subfolder named by OKHttp.COMPTESS_DIC beside the original. onPostExecute passes the result,
 * which is always null, to the listener.
 */
package com.valdaria.localism.activity.feedback;

import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.valdaria.localism.util.ImageUtils;
import com.valdaria.localism.util.OKHttp;

import java.io.File;

public class CompressTask extends AsyncTask<String,Void, String> {
    private static CompressTask instance;

    private CompressListener onComressListener;

    private CompressTask(){

    }
    public static CompressTask getInstance(){
        synchronized(CompressTask.class){
            // This class never assigns instance, so each call builds a new task; an AsyncTask can
            // be executed only once, so a fresh task is needed per run.
            return instance!=null?instance:new CompressTask();
        }
    }

    @Override
    protected String doInBackground(String... parms) {

        for(int i=0;i<parms.length;i++){
                //压缩图片
            File fitem = new File(parms[i]);
            Logger.i("upload file name %s",fitem.getName());
            Logger.i("upload file path %s",fitem.getPath());
            Logger.i("upload file parent path %s",fitem.getParent());
            // For example, /a/b/x.jpg is copied to /a/b/<COMPTESS_DIC>/x.jpg, the same path the
            // feedback screen deletes after a successful submit.
            File compressFile = new File(fitem.getParent()+File.separator+OKHttp.COMPTESS_DIC);
            if(!compressFile.exists()){
                compressFile.mkdir();
            }
            File outpath = new File(compressFile.getPath(),fitem.getName());
            // An existing copy is kept, so a second run on the same file does no work.
            if(!outpath.exists()){
                ImageUtils.compressBmpToFile(fitem.getPath(),outpath);
            }

        }
        return null;
    }

    public CompressListener getOnComressListener() {
        return onComressListener;
    }

    public CompressTask setOnComressListener(CompressListener onComressListener) {
        this.onComressListener = onComressListener;
        return this;
    }

    @Override
    protected void onPostExecute(String s) {
        if(onComressListener!=null){
            onComressListener.onCompressEnd(s);
        }
    }

    public interface CompressListener{
            void  onCompressEnd(String ret);
    }
}
