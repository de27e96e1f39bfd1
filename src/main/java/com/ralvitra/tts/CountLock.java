package com.ralvitra.tts;

/**
 * Monitor (synchronized / wait / notify) that carries a counter; callers hold the monitor while
 * they read or change the value.
 */
public class CountLock {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
