/*
 * Handles the WeChat SDK login callback. onCreate builds the IWXAPI with LoginActivity's app id
 * and hands the launching intent to handleIntent, which calls onResp on this activity. On success,
 * the auth code from the response is sent to the login server. A cancel, or the server's answer,
 * is wrapped in a LoginEvent and posted on the default EventBus. The activity finishes in onResp
 * once the response is dispatched.
 */
package com.valdaria.localism.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.activity.login.LoginEvent;
import com.valdaria.localism.base.BaseActivity;
import com.valdaria.localism.common.APIUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/* **********************************************
 * @功能描述： 微信登陆回调页面
 ***********************************************
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    //微信登陆只需要获取到code去服务器换取token
    private IWXAPI api;
    /**
     * Set anew by each server callback before it is posted; cancel() uses its own local event
     * instead.
     */
    private LoginEvent msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, LoginActivity.APPID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only the cancel and success codes are handled; any other error code posts no event, and
        // the activity just finishes.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                cancel();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast relies on this response answering a SendAuth request.
                String code = ((SendAuth.Resp)baseResp).code;//返回验证,可以直接服务器,再服务器允许客户端也可以
                wxLogin(code);
                break;
        }
        finish();
    }

    /**
     * 微信取消登陆返回
     */
    private void cancel() {
        LoginEvent<String> msg = new LoginEvent<>();
        msg.setMsg("取消登陆");
        EventBus.getDefault().post(msg);
    }

    /**
     * 微信登陆调用服务器接口
     * @param code
     */
    private void wxLogin(String code) {
        Map<String,String> parms=new HashMap<>();
        // The auth code is the only parameter sent to the login endpoint.
        parms.put("code",code);
        APIUtils.createSubscribe("http://login.example:9001/user/wxLogin",parms,new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                Log.d("WXEntry", "onCompleted");
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d("WXEntry",  "Throwable");
                throwable.printStackTrace();
                // Failure events carry only a message; the success flag is set to true only in
                // onNext.
                msg = new LoginEvent();
                msg.setMsg("登录失败网络连接异常");
                finish();
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onNext(Object o) {
                Log.d("WXEntry", "wxlogin_info" + o);
                msg = new LoginEvent();
                msg.setMsg(o.toString());
                msg.setSuc(true);
                finish();
                EventBus.getDefault().post(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
