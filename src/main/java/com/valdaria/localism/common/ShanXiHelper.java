/*
 * Asks a remote speech server over ZmqClient to synthesize text with the language tag shaanxi and
 * saves the returned audio as test.wav under the app data path. The same path is returned whether
 * or not the request succeeded.
 */
package com.valdaria.localism.common;

import android.app.Activity;

import com.valdaria.localism.base.BaseApplication;

import java.io.FileOutputStream;

import org.json.JSONObject;

public class ShanXiHelper {

    public static String url = "tcp://server.example:11237";
    public static String DATA_PATH = "";

    public static String speakShaxi(String text, Activity activity) {
        DATA_PATH = BaseApplication.getInstance().getAppDataPath();
        try {
            JSONObject obj = new JSONObject();
            obj.put("text", text);
            obj.put("language", "shaanxi");

            byte[] bReq = obj.toString().getBytes("utf-8");
            int reqlen = bReq.length;

            // The request is the UTF-8 JSON followed by one NUL byte.
            byte[] req = new byte[reqlen + 1];
            System.arraycopy(bReq, 0, req, 0, reqlen);
            req[reqlen] = 0;

            ZmqClient zc = new ZmqClient();
            zc.connect(url);
            byte[] bret = zc.sendRecvMsg(req);
            int i;
            // The reply holds NUL-terminated JSON, then wavlen bytes of audio starting right after
            // the NUL, e.g. a NUL at index 20 puts the audio at index 21.
            for (i = 0; i < bret.length; i++) {
                if (bret[i] == 0) {
                    break;
                }
            }
            byte[] bstrret = new byte[i];
            System.arraycopy(bret, 0, bstrret, 0, i);
            String jsonStr = new String(bstrret);
            JSONObject jsonRet = new JSONObject(jsonStr);
            if (jsonRet.getInt("ret") == 0) {
                FileOutputStream os = new FileOutputStream(DATA_PATH + "/test.wav");
                os.write(bret, i + 1, jsonRet.getInt("wavlen"));
                os.close();
            } else {
                System.out.println(jsonRet.getString("strerr"));
            }
            zc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DATA_PATH + "/test.wav";
    }
}
