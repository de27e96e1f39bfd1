/*
 * Keeps a single queue of recordings, each an id and a WAV path, and uploads them one at a time
 * over NetUtil. addTask queues, upload starts the head task in an UploadTask when none is running,
 * and that task's onPostExecute resets the current id and calls upload again, so the queue drains
 * by itself. removeTask does not dequeue; it only makes the task for that id drop its result.
 */
package com.valdaria.localism.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadHelper {
    public static final int STATUS_IDEA = 0;
    public static final int STATUS_UPLOADING = 1;
    private String serverUrl = "tcp://server.example:11235";
    private int mStatus = STATUS_IDEA;
    private String result;
    /**
     * -1 means no upload is running; upload sets it and onPostExecute resets it.
     */
    private long lid = -1L;
    private String wavPath;
    /**
     * mTasks and mTasksWavPath are parallel: the same index holds one task's id and path, so both
     * are added and removed together.
     */
    private List<Long> mTasks = new ArrayList<>();
    private List<String> mTasksWavPath = new ArrayList<>();
    // Added to on the UI thread and read by the upload task's background thread.
    private List<Long> mCancels = Collections.synchronizedList(new ArrayList<Long>());

    protected ResultListener mResultListener;

    private UploadHelper() {
    }

    public static UploadHelper getInstance() {
        return UploadHolder.INSTANCE;
    }


    public boolean isUploading(long lid) {
        return this.lid == lid || mTasks.contains(lid);
    }

    public boolean isUploading() {
        return mStatus == STATUS_UPLOADING;
    }

    public void addTask(long lid, String wavPath) {
        // An id that is already running or queued is ignored, so it is not uploaded twice.
        if (this.lid != lid && !mTasks.contains(lid)) {
            mTasks.add(lid);
            mTasksWavPath.add(wavPath);
        }
    }

    public void removeTask(long lid) {
        mCancels.add(lid);
    }

    public void upload() {
        if (!isUploading() && !mTasks.isEmpty()) {
            lid = mTasks.get(0);
            mTasks.remove(0);
            wavPath = mTasksWavPath.get(0);
            mTasksWavPath.remove(0);
            mStatus = STATUS_UPLOADING;
            new UploadTask().execute(lid);
        }
    }

    public void setResultListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    public void removeResultListener() {
        mResultListener = null;
    }

    private byte[] copyByteArray(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }


    /**
     * The payload is the language name, a NUL byte, then the file's bytes: for id 1, mandarin
     * takes 8 bytes, the NUL is at index 8 and the file starts at 9; other ids send an empty name,
     * so the payload starts with the NUL. Returns the reply as a string, or null when reading the
     * file or the exchange fails.
     */
    public String sendData(long id, String wavFileName) {
        byte[] data = null;
        try {
            FileInputStream input = new FileInputStream(wavFileName);
            int len = input.available();
            data = new byte[len + 1];
            input.read(data, 1, len);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        NetUtil zc = new NetUtil();
        try {
            zc.connect(serverUrl);
            String value = "";
            if (id == 0) {
                value = "cantonese";
            } else if (id == 1) {
                value = "mandarin";
            }
            Log.i("传递的参数=", value);

            byte[] ps = value.getBytes();
            byte[] out = copyByteArray(ps, data);
            out[ps.length] = 0;
            byte[] ret = zc.sendRecvMsg(out);
            if (ret != null) {
                return new String(ret);
            }
        } catch (Exception e) {
            return null;
        } finally {
            zc.close();
        }

        return null;
    }

    public interface ResultListener {
        void onResult(long lid, String result);

        void onError(String message);
    }

    public class UploadTask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Long... params) {
            result = sendData(lid, wavPath);
            // The check comes after the exchange, so a cancelled upload still runs but its result
            // is not reported; the mark is removed once used.
            if (mCancels.contains(params[0])) {
                mCancels.remove(params[0]);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mResultListener != null && result) {
                mResultListener.onResult(lid, UploadHelper.this.result);
            }
            mStatus = STATUS_IDEA;
            lid = -1L;
            wavPath = "";
            upload();
        }
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class UploadHolder {
        private static final UploadHelper INSTANCE = new UploadHelper();
    }

}
