/*
 * Java bindings for the native jxytts speech library. init loads the library, binds native IDs,
 * then calls ttsInit with an asset manager, two data file names and a LongInt handle holder. Every
 * other native method takes that handle as a plain long. Text-in and voice-out callbacks are
 * registered on the handle, and settings go through ttsSetParam, keyed by the PARAM_ constants.
 */
package com.ralvitra.tts.engine;

import android.content.res.AssetManager;

public class TTSEngine
{
    public final static int PARAM_READ_PITCH = 1;
    public final static int PARAM_READ_SPEED = 2;
    public final static int PARAM_READ_VOICE = 3;
    public final static int PARAM_CUT_BY_BACKSPACE = 4;
    public final static int PARAM_LANG_MODE = 5;
    
    public static final int TTS_ERR_NONE = 0;
    
    /**
     * Returns -1 if loading the library or initIDs throws, and otherwise returns ttsInit's result,
     * where TTS_ERR_NONE (0) is the only named code.
     */
    public static final int init(AssetManager ass, String strExeDataFileCn, String strExeDataFileEn, LongInt handle)
    {
        try
        {
            System.loadLibrary("jxytts");
            // initIDs is native, so it can only run after loadLibrary has succeeded.
            initIDs();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return -1;
        }    
        return ttsInit(ass, strExeDataFileCn, strExeDataFileEn, handle);
    } 

    private static native void initIDs();

    public static final native float ttsGetLibVersion();

    public static final native int ttsInit(AssetManager ass, String strExeDataFileCn, String strExeDataFileEn, LongInt handle);

    public static final native int ttsSetInputTextCB(long handle, ITTSInputTextProc callback );

    public static final native int ttsSetOutputVoiceCB(long handle, ITTSOutputVoiceProc callback);

    public static final native int ttsSynthesize(long handle);

    public static final native int ttsEnd(long handle);

    public static final native int ttsSynthStop(long handle);

    /**
     * The type argument takes one of the PARAM_ constants, from 1 to 5.
     */
    public static final native int ttsSetParam(long handle, int type, long val);
}
