package com.valdaria.localism.activity.login;

/**
 * EventBus event with the WeChat login result: suc is true only when msg is the server reply.
 */
public class LoginEvent<T> {
    private T msg;
    private boolean suc;

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    @Override
    public String toString() {
        return "LoginEvent{msg=" + msg + ", suc=" + suc + "}";
    }
}
