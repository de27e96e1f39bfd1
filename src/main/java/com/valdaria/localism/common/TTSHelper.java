package com.valdaria.localism.common;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.orhanobut.logger.Logger;
import com.valdaria.localism.base.BaseApplication;

import java.util.HashMap;
import java.util.Locale;

/**
 * A lazily created singleton. state is 0 when no engine is ready, 1 for the com.ralvitra engine and 2
 * for the system TextToSpeech.
 */
public class TTSHelper {
    private TextToSpeech sysTts;
    private com.ralvitra.tts.TextToSpeech tts;
    private SpeakEndListener speakEndListener;
    private static final int QUEUE_FLUSH = 0x0;
    private String wavFilePath = "";
    private static String filepath;
    private int state = 0;
    private static TTSHelper INSTANCE = null;

    private TTSHelper() {

    }

    public static TTSHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TTSHelper();
        }
        return INSTANCE;
    }

    public com.ralvitra.tts.TextToSpeech getTts() {
        return tts;
    }

    /**
     * filepath is refreshed on every call, and the method returns early once an engine is ready.
     * The com.ralvitra engine is tried first. If its init returns nonzero, the system engine is used,
     * and that one reports readiness later in onInit, so canSpeak can be false right after init.
     */
    public void init(Context activity) {
        filepath = BaseApplication.getInstance().getAppDataPath();
        if(state > 0) {
            return;
        }
        // A system engine left from an earlier init is shut down before a new one replaces it.
        if(sysTts != null) {
            sysTts.shutdown();
        }

        tts = new com.ralvitra.tts.TextToSpeech(activity, new com.ralvitra.tts.TextToSpeech.OnTTSListener() {

            @Override
            public void onError(int errorCode) {
                Logger.i("onError %d", errorCode);
                if(speakEndListener != null) {
                    speakEndListener.onError();
                }
            }

            @Override
            public void onData(byte[] audioData) {
            }

            @Override
            public void onReadEnd(boolean success) {
                Logger.i("onReadEnd %b", success);
                if(speakEndListener != null) {
                    speakEndListener.onComp();
                }
            }

            @Override
            public void onStop() {
                Logger.i("onStop ");
            }
        });

        if (tts.init(com.ralvitra.tts.TextToSpeech.OKV_MANDARIN_MALE, AudioManager.STREAM_MUSIC) == 0) {
            state = 1;
        } else {
            state = 0;
            sysTts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if(status == TextToSpeech.SUCCESS) {
                        state = 2;
                        // state becomes 2 first and drops back to 0 when Chinese (China) is
                        // unavailable.
                        int result = sysTts.setLanguage(Locale.CHINA);
                        if (result != TextToSpeech.LANG_AVAILABLE
                                && result != TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            state = 0;
                        }
                        sysTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {

                            }

                            @Override
                            public void onDone(String s) {
                                if(speakEndListener != null) {
                                    speakEndListener.onComp();
                                }
                            }

                            // Any utterance error or stop sets state to 0. This disables speak,
                            // and it lets the next init build a new engine.
                            @Override
                            public void onError(String s) {
                                state = 0;
                            }

                            @Override
                            public void onError(String utteranceId, int errorCode) {
                                super.onError(utteranceId, errorCode);
                            }

                            @Override
                            public void onStop(String utteranceId, boolean interrupted) {
                                super.onStop(utteranceId, interrupted);
                                state = 0;
                            }
                        });
                    } else {
                        state = 0;
                    }
                }
            });
        }
    }

    /**
     * Only affects the com.ralvitra engine. Any nonzero lang maps to mode 1, whereas setLangModes
     * passes the value unchanged.
     */
    public void setLangMode(int lang) {
        if(state == 1) {
            if (lang == 0) {
                tts.setLangMode(com.ralvitra.tts.TextToSpeech.OKV_MANDARIN_MALE);
            } else {
                tts.setLangMode(com.ralvitra.tts.TextToSpeech.OKV_MANDARIN_FEMALE);
            }
        }
    }

    public void setLangModes(int lang) {
        if(state == 1) {
            tts.setLangMode(lang);
        }
    }

    public boolean canSpeak() {
        return state > 0;
    }

    /**
     * Silently does nothing while state is 0. QUEUE_FLUSH equals TextToSpeech.QUEUE_FLUSH, so
     * pending speech is dropped. The utterance id lets the progress listener receive onDone.
     */
    public void speak(String text) {
        if(state == 1) {
            tts.speak(text, QUEUE_FLUSH);
        } else if(state == 2) {
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "0000001");
            sysTts.speak(text, QUEUE_FLUSH, hashmap);
        }

    }

    public SpeakEndListener getSpeakEndListener() {
        return speakEndListener;
    }

    public void setSpeakEndListener(SpeakEndListener speakEndListener) {
        this.speakEndListener = speakEndListener;
    }

    /**
     * Stops playback of both engines; the system engine stays bound for the next speak.
     */
    public void close() {
        if(tts != null) {
            tts.stopPlay();
        }
        if(sysTts != null) {
            sysTts.stop();
        }
        if(tts != null && tts.isSpeaking()) {
            tts.stopPlay();
        }
    }

    public interface SpeakEndListener {
        void onError();
        void onComp();
    }
}
