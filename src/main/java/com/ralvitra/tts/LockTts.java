/*
 * Holds three static locks shared by every user of this class: two CountLock instances and one
 * plain monitor object, visible to the package and to subclasses.
 */
package com.ralvitra.tts;

public class LockTts {
    protected static final CountLock stopLock = new CountLock();
    protected static final CountLock playLock = new CountLock();
    protected static final Object TTSEnginLock= new Object();
}
