/*
 * Wraps a native speech engine in an Android API that turns text into 16-bit mono PCM, which is
 * either written to an AudioTrack (speak) or handed to the listener's onData (synthesize). Text is
 * encoded as GBK and queued in textCache; a synthesis looper thread runs TTSEngine.ttsSynthesize,
 * whose input callback pulls queued text and whose output callback packs voice chunks into
 * voiceCache. A play looper thread drains voiceCache one message at a time and waits on
 * LockTts.playLock when it is empty. stopVoice shuts both threads down through a counter on
 * LockTts.stopLock, waiting until each has counted itself out. setLangMode, usually reached
 * through init, must succeed before speak or synthesize accept text.
 */
package com.ralvitra.tts;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ralvitra.tts.engine.ByteBuffer;
import com.ralvitra.tts.engine.ITTSInputTextProc;
import com.ralvitra.tts.engine.ITTSOutputVoiceProc;
import com.ralvitra.tts.engine.LongInt;
import com.ralvitra.tts.engine.TTSEngine;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentLinkedDeque;

public class TextToSpeech {

    //-----------------------常量定义-----------------------------
    /**
     * 语音合成器支持的所有的语言发音人参数
     */
    public final static int OKV_MANDARIN_MALE = 0; 	    //普通话男声
    public final static int OKV_MANDARIN_FEMALE = 1; 	//普通话女声
    public final static int OKV_CANTONESE_MALE = 2; 	//广东话男声
    public final static int OKV_CANTONESE_FEMALE = 3; 	//广东话女声       
    public final static int OKV_ENGLISH_MALE = 4; 		//英语男声
    public final static int OKV_ENGLISH_FEMALE = 5; 	//英语女声
    public final static int OKV_MANDARIN_ENGLISH_MALE =6; //普英混合男声
    public final static int OKV_MANDARIN_ENGLISH_FEMALE =7; //普英混合女声
    public final static int OKV_CANTONESE_ENGLISH_MALE =8;  //粤英混合男声
    public static final int OKV_CANTONESE_ENGLISH_FEMALE =9; //粤英混合女声
    /**
     * Also the length of the array from getSupportLang and the upper bound checked by getLangDesc.
     */
    public static final int OKV_MAX_LANGMODE_NUM =10; //定义最大语言发音人数

    /**
     * speak switches the instance to PLAY_MODE and synthesize to DATA_MODE; while a session in one
     * mode is running, calls for the other return false.
     */
    public static final int DATA_MODE = 1; // 文本合成音频数据模式
    public static final int PLAY_MODE = 0; // 合成语音动态播放模式
    
    public static final int QUEUE_FLUSH = 0; // 一组播放。
	public static final int QUEUE_ADD = 1; // 排队播放。
	public static final int QUEUE_RECYCLE = 2; // 循环播放。

    // 消息
    private static final int START_MSG = 0;  // 开始需要合成的文本消息。
    /**
     * START_MSG makes the play handler wait for the first voice chunk; PLAY_MSG carries one chunk
     * to play or deliver.
     */
    private static final int PLAY_MSG = 1; // 开始消息播放模块消息。

    //TTS语音库存放的位置
    private static final String cnMaleLib = "lib/mandarin/xiaoyan.dat"; //普通话男声库
    private static final String cnFemaleLib = "lib/mandarin/xiaoxu.dat"; //普通话女声库
    private static final String cantMaleLib = "lib/cantonese/xiaowang.dat"; //粤语男声库
    private static final String cantFemaleLib = "lib/cantonese/xiaowei.dat"; //粤语女声库
    private static final String enMaleLib = "lib/english/Jack.dat"; //英语男声库
    private static final String enFemaleLib = "lib/english/xiaoxu_Eng.dat"; //英语女声库

    //语言描述列表
    private static final String[] langModeDesc = {
             "普通话男声", "普通话女声",
             "粤语男声", "粤语女声",
             "英语男声", "英语女声",
             "中英混合男","中英混合女",
             "粤英混合男","粤英混合女"
    };

    //静音的特殊字符串
    private static final String silstring = "<&^*(Silence=";
    
  //停止语音合成标记符
  	private static volatile boolean stopVoiceWhenDial = false;
  	
  	/**
  	 * Message code the synthesis handler runs ttsSynthesize for; it has the same value as
  	 * START_MSG but goes to a different Handler.
  	 */
  	static int Syn_MSG = 0;

    //-----------------------变量定义-----------------------------
	private OnTTSListener onTTSListener; // TTS监听器
	private MyOKVoiceTTSInputTextProc inputTextProc = null;
	private MyOKVoiceTTSOutputVoiceProc outputVoiceProc = null;
	/**
	 * True while idle or once a stop was requested; setTextAndStartSynPlayThread clears it and
	 * stopVoice sets it again, and both engine callbacks and the play thread poll it to wind down.
	 */
	private boolean stopVoice = true; // 停止语音
	/**
	 * Set by the play thread when it handles a chunk with audio, cleared at the final chunk unless
	 * recycling and by stopVoice; onReadEnd receives its value.
	 */
	private boolean isSpeaking = false; // 当前是否正在合成文本。
	/**
	 * When true, the play thread queues currentText again after each final chunk instead of
	 * ending; stopVoice clears it.
	 */
	private boolean isRecycle = false; // 是否循环播放当前文本。
	/**
	 * Read by the play thread to choose between writing to the AudioTrack and calling onData.
	 */
	private int mode = PLAY_MODE; // 合成语音的模式。 0：播放模式(PLAY_MODE)；1：数据模式(DATA_MODE)
    /**
     * -1 means there is no engine; setLangMode stores the handle on success and unInit resets it.
     */
    private long handle = -1;  //TTS引擎句柄
    private int langMode = 0;
    private String cnLib = "";
    private String enLib = "";
    /**
     * Speed and volume are cached so setLangMode can apply them to each new engine handle; the
     * setters change them only when the engine accepts the value.
     */
    private int readSpeed = 10;
    private int volume = 10;
    private int pitch = 10;
    private boolean isInitSuccess = false; //TTS是否初始化成功
    private SynthesizeThread synthesizeThread = new SynthesizeThread(); // 语音合成线程，语音合成时使用。
	private PlayThread playThread = new PlayThread(); // 语音播放线程，语音播放时使用。
	// Both caches are filled and drained on different threads, so they are concurrent deques.
	ConcurrentLinkedDeque<byte[]> textCache = new ConcurrentLinkedDeque<byte[]>(); // 需要合成的文本缓存，用于缓存需要合成的文本。
	ConcurrentLinkedDeque<VoiceCache> voiceCache = new ConcurrentLinkedDeque<VoiceCache>(); // 待播放的语音缓存，用于缓存合成的语音。
	/**
	 * Accumulator for output chunks since the last flush into voiceCache; replaced by a fresh
	 * buffer after each flush and on stop.
	 */
	private ByteBuffer returnData = new ByteBuffer(); // 合成的语音缓存器，用于存放合成的语音。
	private String currentText; // 当前合成的文本。
	/**
	 * Number of chunks joined into returnData since the last flush; reaching MAX_COUNT forces a
	 * flush, and each flush or stop resets it to 0.
	 */
	int idx = 0; // 当前合成的语音所在的位置。
	/**
	 * Raised by the output callback when no more text is queued at a sentence end, and lowered
	 * once its wait on TTSEnginLock ends.
	 */
	public boolean waitForText = false;

    //音频设备变量
    private Context context;
    private AudioTrack audioTrack;
    private int iMinBufSize;

	/**
	 * 构造函数
	 * 
	 * @param listener
	 *            当前朗读状态监听器
	 */
	public TextToSpeech(Context context, OnTTSListener listener) {
		this.onTTSListener = listener;
		this.context = context;
		this.handle = -1;
		inputTextProc = new MyOKVoiceTTSInputTextProc();
		outputVoiceProc = new MyOKVoiceTTSOutputVoiceProc();
		this.isInitSuccess = false;
		// Each thread creates its Handler inside run(), so messageHandler and handler exist only
		// once that thread has passed Looper.prepare.
		playThread.start();
		synthesizeThread.start();
		this.stopVoice = true;

	}

	/**
	 * 初始化
	 *
	 * @param langMode
	 *            语言模式
	 * @param streamType
	 *            音频源
	 * @return 初始化成功返回0：音频初始化失败返回-1，否则返回引擎初始化的结果
	 */
	public int init(int langMode, int streamType) {
		int ret = 0;
		// The AudioTrack is built only once per instance; later calls reuse it and ignore
		// streamType.
		if (!initAudioTrack(streamType)) {
			if (this.onTTSListener != null) {
				// The listener is called on a new thread, not on the caller's thread.
				new Thread(new ErrorRunnable(OnTTSListener.ERROR_AUDIO_INIT_FAILED)).start();
			}

			ret = -1;
		} else {
			ret = this.setLangMode(langMode);
		}
		return ret;
	}

	/**
	 * 获得引擎支持的语言类型。
	 * 
	 * @return 返回引擎支持的语言类型的集合
	 */
	public int[] getSupportLang() {
		// Returns every mode id from 0 to OKV_MAX_LANGMODE_NUM - 1, that is {0, 1, ..., 9}.
		int modes[] = new int[OKV_MAX_LANGMODE_NUM];
		for (int i = 0; i < OKV_MAX_LANGMODE_NUM; i++) {
			modes[i] = i;
		}
		return modes;
	}

    /**
     * 设置语言模式
     * @param langMode ：取正整数 0，...OKV_MAX_LANGMODE_NUM
     * @return 成功返回0：无效的模式返回-1，否则返回引擎初始化的结果
     */
    public int setLangMode(int langMode){
        // Reinitialising is skipped only when an engine exists and the mode is unchanged; after a
        // failed init (handle -1) the same mode is tried again.
        if(handle != -1 && this.langMode == langMode)
            return 0;
        int ret = -1;

        // Mandarin and Cantonese modes load one Chinese library and leave enLib empty; English and
        // mixed modes load a Chinese and an English library, and the paths are asset paths opened
        // through the Context's AssetManager.
        cnLib = "";
        enLib = "";

        switch (langMode) {
            case OKV_MANDARIN_MALE:
                cnLib = TextToSpeech.cnMaleLib;
                break;
            case OKV_MANDARIN_FEMALE:
                cnLib = TextToSpeech.cnFemaleLib;
                break;
            case OKV_CANTONESE_MALE:
                cnLib = TextToSpeech.cantMaleLib;
                break;
            case OKV_CANTONESE_FEMALE:
                cnLib = TextToSpeech.cantFemaleLib;
                break;
            case OKV_ENGLISH_MALE:
                cnLib = TextToSpeech.cnMaleLib;
                enLib = TextToSpeech.enMaleLib;
                break;
            case OKV_ENGLISH_FEMALE:
                cnLib = TextToSpeech.cnFemaleLib;
                enLib = TextToSpeech.enFemaleLib;
                break;
            case OKV_MANDARIN_ENGLISH_MALE:
                cnLib = TextToSpeech.cnMaleLib;
                enLib = TextToSpeech.enMaleLib;
                break;
            case OKV_MANDARIN_ENGLISH_FEMALE:
                cnLib = TextToSpeech.cnFemaleLib;
                enLib = TextToSpeech.enFemaleLib;
                break;
            case OKV_CANTONESE_ENGLISH_MALE:
                cnLib = TextToSpeech.cantMaleLib;
                enLib = TextToSpeech.enMaleLib;
                break;
            case OKV_CANTONESE_ENGLISH_FEMALE:
                cnLib = TextToSpeech.cantFemaleLib;
                enLib = TextToSpeech.enFemaleLib;
                break;
            // Unknown modes return -1 before anything is stopped or released, so the current
            // engine stays in use.
            default:
                return -1;
        }
        // Speech in progress is stopped first, so the synthesis thread has left ttsSynthesize before
        // the old handle is ended and a new one is created. A failed init then leaves no engine
        // (handle -1, isInitSuccess false), and speak() reports ERROR_TTS_INIT_FAILED.
        if (this.isInitSuccess) {
            this.stopVoice();
        }
        unInit(); //先反初始化
        LongInt h = new LongInt();
        AssetManager asset = this.context.getAssets();
        ret = TTSEngine.init(asset, cnLib, enLib, h);
        if (ret == TTSEngine.TTS_ERR_NONE) {
            // The engine returns its handle through the LongInt out-parameter.
            this.handle = h.nValue;
            this.langMode = langMode;
            this.isInitSuccess = true;
            // Maps the public mode to the engine's language code: both Mandarin modes keep the
            // array default 0, Cantonese gets 1, English 2, Mandarin-English 3 and
            // Cantonese-English 4; for example OKV_ENGLISH_FEMALE (5) sends 2.
            int[] tmp_mode = new int[OKV_MAX_LANGMODE_NUM];
            tmp_mode[OKV_CANTONESE_MALE] = 1;
            tmp_mode[OKV_CANTONESE_FEMALE] = 1;
            tmp_mode[OKV_ENGLISH_MALE] = 2;
            tmp_mode[OKV_ENGLISH_FEMALE] = 2;
            tmp_mode[OKV_MANDARIN_ENGLISH_MALE] = 3;
            tmp_mode[OKV_MANDARIN_ENGLISH_FEMALE] = 3;
            tmp_mode[OKV_CANTONESE_ENGLISH_MALE] = 4;
            tmp_mode[OKV_CANTONESE_ENGLISH_FEMALE] = 4;
            TTSEngine.ttsSetParam(handle, TTSEngine.PARAM_LANG_MODE,  tmp_mode[langMode]);
            //设置参数
            TTSEngine.ttsSetParam(handle, TTSEngine.PARAM_READ_SPEED,  this.readSpeed);
            TTSEngine.ttsSetParam(handle, TTSEngine.PARAM_READ_VOICE,  this.volume);
            TTSEngine.ttsSetParam(handle, 6, 1L);

            // 设置TTS引擎的文本流回调
            TTSEngine.ttsSetInputTextCB(handle, inputTextProc);
            // 设置TTS引擎的语音回调
            TTSEngine.ttsSetOutputVoiceCB(handle, outputVoiceProc);
        }else{
            this.handle = -1;
            this.isInitSuccess = false;
        }
        return ret;
    }

    /**
     * 获取语言模式
     * @return 返回当前的语言模式
     */
    public int getLangMode(){
        return this.langMode;
    }

    /**
     * 获得当前设定的语速。
     * @return 返回语速值。
     */
    public int getSpeed() {
    	return readSpeed;
    }
    /**
	 * 获得当前设定的音量
	 * 
	 * @return 返回音量值。
	 */
    public int getVolume() {
		return volume;
	}

    /**
     * 获取当前语言描述
     * @param langMode 语言模式
     * @return 返回当前语言的描述字符串
     */
    public String getLangDesc(int langMode){
        // Out-of-range modes such as -1 or 10 get a fixed notice string rather than an exception.
        return (langMode >=0 && langMode <OKV_MAX_LANGMODE_NUM) ? langModeDesc[langMode]:"不支持的语言模式！";
    }

    /**
     * 调整语速。
     * @param speed 语速
     * @return 调整成功返回0，否则返回引擎的错误值。
     */
    public int setSpeed(int speed){
        // The engine is called even when handle is -1; readSpeed changes only on TTS_ERR_NONE, so
        // getSpeed reports the last accepted value.
        int ret = TTSEngine.ttsSetParam(handle, TTSEngine.PARAM_READ_SPEED,  speed);
        if(ret == TTSEngine.TTS_ERR_NONE) {
            this.readSpeed = speed;
        }
        return ret;
    }

    /**
     * 调整TTS播放的音量
     * @param volume 音量，调整成功返回0，否则返回引擎的错误值。
     */
    public int setVolume(int volume){
        // As with setSpeed, the cached volume follows only values the engine accepted.
        int ret = TTSEngine.ttsSetParam(handle, TTSEngine.PARAM_READ_VOICE, volume);
        if (ret == TTSEngine.TTS_ERR_NONE) {
            this.volume = volume;
        }
        return ret;
    }

    /**
	 * 设置TTS监听器
	 * 
	 * @param onTTSListener
	 *            TTS监听器
	 */
	public void setOnTTSListener(OnTTSListener onTTSListener) {
		this.onTTSListener = onTTSListener;
	}

	/**
	 * 停止播放。
	 */
	public void stopPlay() {
		// Stops any running speech, then calls onStop on a separate thread.
		this.stopPlay(OnTTSListener.ERROR_TTS_INIT_FAILED);
	}
	
	/**
	 * 暂停语音——电话时暂停播放，防止干扰通话
	 */
	public void pauseAudio(){
		// The flag is static, so it pauses every instance: the play handler pauses the AudioTrack
		// and polls every 200 ms until restartAudio clears it; stopVoice also clears it.
		stopVoiceWhenDial = true;
	}
	
	
	/**
	 * 重新开启语音
	 */
	public void restartAudio(){
		stopVoiceWhenDial = false;
	}
	
	/**
	 * 判断是否正在讲话。
	 * @return 如果正在将话则返回true，否则返回false。
	 */
	public boolean isSpeaking() {
		return this.isSpeaking;
	}
	
	/**
	 * 判断TTS是否存在暂停状态
	 * @return
	 */
	public boolean isPaused() {
		return stopVoiceWhenDial;
	}
	
	
	/**
	 * 设置音调
	 *
	 * @param value
	 *            音调大小
	 */
	public boolean setPitch(int value) {
		boolean ret = false;
		// Without an engine this returns false and leaves pitch as it was; pitch is stored only
		// when the engine accepts the value.
		if (this.handle != -1) {
			int tmpRet = TTSEngine.ttsSetParam(this.handle, TTSEngine.PARAM_READ_PITCH, value);
			if (tmpRet == TTSEngine.TTS_ERR_NONE) {
				ret = true;
				pitch = value;
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * 获得当前TTS的音调值
	 *
	 * @return 音调值
	 */
	public int getPitch() {
		return this.pitch;
	}

	/**
	 * 设置引擎的RdReturn参数
	 *
	 * @param value
	 *            参数值
	 */
	public boolean setRdReturn(int value) {
		boolean ret = false;
		if (this.handle != -1) {
			// The result of ttsSetParam is not checked, so true only means an engine exists.
			TTSEngine.ttsSetParam(this.handle, TTSEngine.PARAM_CUT_BY_BACKSPACE, value);
			ret = true;
		}
		return ret;
	}
	/**
	 * 关闭服务，释放资源
	 */
	public void shutdown() {
		// When speech is running, stopVoice waits for both worker threads to count out before the
		// track is released and the loopers are quit; the engine is then stopped and ended.
		this.stopVoice();
		if (this.audioTrack != null) {
			this.audioTrack.release();
		}
		// Quitting the loopers ends both worker threads, so neither handler processes messages
		// afterwards.
		this.playThread.messageHandler.getLooper().quit();
		this.synthesizeThread.handler.getLooper().quit();
		if (this.handle != -1) {
			TTSEngine.ttsSynthStop(this.handle);
			TTSEngine.ttsEnd(this.handle);			
		}
	}

	/**
	 * Calls onStop on whichever thread runs it; callers start it on a new Thread.
	 */
	class StopRunnable implements Runnable {
		private final int method;

		public StopRunnable(int method) {
			this.method = method;
		}

		@Override
		public void run() {
			onTTSListener.onStop();
		}
	}

	/**
	 * Delivers one OnTTSListener.ERROR_* code to onError on whichever thread runs it.
	 */
	class ErrorRunnable implements Runnable {
		private final int method;

		public ErrorRunnable(int method) {
			this.method = method;
		}

		@Override
		public void run() {
			onTTSListener.onError(this.method);
		}

	}


	private void stopPlay(int method) {
		this.stopVoice();
		if (this.onTTSListener != null)
			new Thread(new StopRunnable(method)).start();
	}

    /**
     * Returns 0 when an engine was stopped and ended, -1 when there was none.
     */
    private int unInit(){
        int ret = -1;
        if( this.handle != -1) {
            TTSEngine.ttsSynthStop(this.handle);
            TTSEngine.ttsEnd(this.handle);
            this.handle = -1;
            ret = 0;
        }
        return ret;
    }
    
    /**
     * Creates a streaming mono 16-bit PCM track at 16000 Hz with the buffer size from
     * getMinBufferSize; an exception from the constructor becomes false, which init reports as
     * ERROR_AUDIO_INIT_FAILED.
     */
    private boolean initAudioTrack(int streamType) {
		boolean flag = true;
		if (audioTrack == null) {
			iMinBufSize = AudioTrack.getMinBufferSize(32000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			try {
				audioTrack = new AudioTrack(streamType, 16000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, iMinBufSize,
						AudioTrack.MODE_STREAM);
			} catch (Exception e) {
				flag = false;
			}
		}
		return flag;
	}
    
	private void stopVoice() {
		if (!this.isInitSuccess) { // 如果语音合成器初始化失败，不能播放任何语音。
			if (this.onTTSListener != null) {
				new Thread(new ErrorRunnable(OnTTSListener.ERROR_TTS_INIT_FAILED)).start();
			}
		} else {
			// Only a running session is stopped; when stopVoice is already true nothing happens.
			if (!stopVoice) {
				if (this.handle != -1) {
					// Halting the engine lets ttsSynthesize return so the synthesis thread can
					// count itself out.
					TTSEngine.ttsSynthStop(this.handle);
				}
				if (stopVoiceWhenDial) {
					stopVoiceWhenDial = false;
				}
				// The flags change while stopLock is held, and the play thread checks stopVoice
				// under the same lock before counting itself, so the count cannot start before the
				// stop is visible.
				synchronized (LockTts.stopLock) {
					try {
						isRecycle = false;
						stopVoice = true;
						// Wakes the output callback if it is parked waiting for more text.
						synchronized (LockTts.TTSEnginLock) {
							LockTts.TTSEnginLock.notify(); // 释放
						}
						// Wakes the play thread if it is parked on an empty voiceCache.
						synchronized (LockTts.playLock) {
							LockTts.playLock.notify(); // 释放
						}
						if (audioTrack != null) {
							audioTrack.stop();
							audioTrack.flush();
						}
						isSpeaking = false;
						// Fresh deques discard all pending text and voice chunks.
						textCache = new ConcurrentLinkedDeque<byte[]>();
						voiceCache = new ConcurrentLinkedDeque<VoiceCache>();
						boolean canStopOK = false;
						// The counter starts at 0: the synthesis handler adds 1 when ttsSynthesize
						// returns and the play handler adds 1 when it sees the stop, so 2 means
						// both are done; wait releases stopLock so they can increment it.
						LockTts.stopLock.setValue(0);
						while (!canStopOK) {
							// 等待合成线程和播放线程都确认停止（计数达到2）。
							LockTts.stopLock.wait();
							if (LockTts.stopLock.getValue() == 2) {
								canStopOK = true;
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Payload of a PLAY_MSG: one chunk of PCM plus whether it ends a sentence.
	 */
	private class PlayMessage {
		ByteBuffer byteBuffer;
		boolean finalMsg = false;
	}

	/**
	 * One chunk queued by the output callback; end is true for the chunk that closes a sentence.
	 */
	private class VoiceCache {
		public VoiceCache(byte[] cache, boolean end) {
			this.cache = cache;
			this.end = end;
		}

		public byte[] cache;
		public boolean end;
	}

	/**
	 * Looper thread that plays or delivers voice chunks; each handled message posts the next one
	 * itself, forming a chain that ends on a stop or when no chunk follows.
	 */
	private class PlayThread extends Thread {
		public Handler messageHandler;

		@Override
		public void run() {
			Looper.prepare();
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// While paused for a call, in play mode the track is paused and this thread
					// sleeps in 200 ms steps until restartAudio.
					while(stopVoiceWhenDial){
						if (mode == PLAY_MODE) {
							if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED)
							{
							audioTrack.pause();
							}
						}
						SystemClock.sleep(200);
					}
					// A START_MSG spins until the synthesis side queues the first chunk, or until
					// a stop is requested, in which case this thread counts itself as stopped.
					if (msg.what != PLAY_MSG) { // 启动消息：等待语音缓存中出现数据。
						while (voiceCache == null || voiceCache.size() == 0) {
							synchronized (LockTts.stopLock) {
								if (stopVoice) { // 已经被要求停止啦，赶紧停。
									LockTts.stopLock.setValue(LockTts.stopLock.getValue() + 1); // +1,整体+2,可了。
									LockTts.stopLock.notify();
									return;
								}
							}
						}
						if (voiceCache != null && voiceCache.size() > 0) {
							sendPlayMessage();
						}
						return;
					}
					// play() is called only when the track is not already playing, which also
					// resumes it after a call pause.
					if (mode == PLAY_MODE) {
						if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
						{
						audioTrack.play();
						}
					}
					PlayMessage returnData = (PlayMessage) msg.obj;
					// In DATA_MODE the chunk goes to onData on this play thread instead of to the
					// track.
					if (returnData.byteBuffer.arrBytes != null) {
						isSpeaking = true;
						if (mode == PLAY_MODE) {
							audioTrack.write(returnData.byteBuffer.arrBytes, 0,
									returnData.byteBuffer.arrBytes.length);
						} else {
							if (onTTSListener != null) {
								onTTSListener.onData(returnData.byteBuffer.arrBytes);
							}
						}
					}
					// A final chunk with nothing else queued means the sentence stream is done:
					// either speech ends, or in recycle mode currentText is queued again and the
					// output callback, waiting for text, is woken.
					if ((voiceCache == null || voiceCache.size() == 0) && returnData.finalMsg) {// 已经达到最后的文本啦，需要最后一次回调。
						if (!isRecycle) { // 如果当前不是来源于循环播放的话。将合成状态设置为合成完成。
							isSpeaking = false;
						} else { // 如果当前来源于循环播放的话。则继续合成当前文本。
							try {
								inputTextProc.setInputByte(currentText.getBytes("GBK"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							synchronized (LockTts.TTSEnginLock) {
								// 通知合成线程继续工作。
								LockTts.TTSEnginLock.notify();
							}
						}
					}
					// Checking stopVoice under playLock means a stop either is seen here or its
					// notify on playLock reaches the wait below, since stopVoice needs this lock
					// to notify.
					synchronized (LockTts.playLock) {
						if (!stopVoice) { // 未被要求停止时才回调和等待。
							if (returnData.finalMsg) { // 已经达到最后的文本啦，需要最后一次回调。
								// onReadEnd runs on a new thread after stopVoice, because
								// stopVoice waits for this play thread to count itself out and
								// would block forever if called on it directly.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// 播放完成后，停止播放，释放资源。
										stopVoice();
										if (onTTSListener != null) {
											onTTSListener.onReadEnd(isSpeaking);
										}
									}
								}).start();
							}
							// Parks until the output callback queues another chunk or a stop
							// notifies.
							if (voiceCache == null || voiceCache.size() == 0) {
								try {
									LockTts.playLock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// After a stop this thread adds its 1 to the counter and ends the chain,
					// leaving any later chunks unplayed.
					synchronized (LockTts.stopLock) {
						if (stopVoice) { // 已经被要求停止啦，赶紧停。
							LockTts.stopLock.setValue(LockTts.stopLock.getValue() + 1); // +1,整体+2,可了。
							LockTts.stopLock.notify();
							return;
						}
					}
					if (voiceCache != null && voiceCache.size() > 0) {
						sendPlayMessage();
					}
				}
			};
			Looper.loop();
		}


		/**
		 * Removes the oldest chunk and posts it as a PLAY_MSG; both callers first check that
		 * voiceCache is not empty, since removeFirst throws on an empty deque.
		 */
		public void sendPlayMessage() {
			VoiceCache entry = voiceCache.removeFirst();
			Message message = new Message();
			message.what = PLAY_MSG;
			PlayMessage pm = new PlayMessage();
			pm.finalMsg = entry.end;
			ByteBuffer bb = new ByteBuffer();
			bb.arrBytes = entry.cache;
			pm.byteBuffer = bb;
			message.obj = pm;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * 合成并播放语音。
	 * 
	 * @param text
	 *            需要合成的文本。
	 * @param queueMode
	 *            可以是TextToSpeech.QUEUE_FLUSH 或 TextToSpeech.QUEUE_ADD，其他值回调ERROR_NOSUCHMODE。
	 *            TextToSpeech.QUEUE_FLUSH
	 *            如果一个合成引擎正在合成时此时强行发一条播送的话，它会将当前合成任务直接停止。与当前合成的完成程度无关。
	 *            TextToSpeech.QUEUE_ADD 如果一个合成引擎正在合成时此时又有一条播送的请求。新的文本排在当前文本之后合成。
	 * @return 请求被接受返回true，否则返回false。
	 */
	public boolean speak(String text, int queueMode) throws NullPointerException {
		boolean accepted = false;

		// While a DATA_MODE session runs, speak returns false without any callback.
		if (this.mode == DATA_MODE && !this.stopVoice) {
			return accepted;
		}
		if (!this.isInitSuccess) {
			// TTS未初始化时不允许合成语音
			if (this.onTTSListener != null) {
				new Thread(new ErrorRunnable(OnTTSListener.ERROR_TTS_INIT_FAILED)).start();
			}
			accepted = false;
		} else {
			// A null text is reported to the listener and also thrown to the caller.
			if (text == null) {
				if (this.onTTSListener != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							onTTSListener.onError(OnTTSListener.ERROR_TEXTNULL);
						}

					}).start();
				}

				throw new NullPointerException("input Text can't be null");
			} else { // 设置当前的文本。
				// currentText is what recycle playback queues again after each final chunk.
				this.currentText = text;
				if (queueMode == QUEUE_FLUSH || queueMode == QUEUE_ADD) { // 普通模式。
					if ((this.isRecycle) && (QUEUE_ADD == queueMode)) { // 正在循环播放时排队的文本被放弃。
						accepted = false;
					} else if (QUEUE_RECYCLE == queueMode) { // 当前的合成任务应该被立即停止。立即开始循环播放动作。
						this.stopVoice();
						this.isRecycle = true;
						this.setTextAndStartSynPlayThread(text);
						accepted = true;
					} else {
						// Nothing is running, so the text is queued and both threads are started
						// again.
						if (this.stopVoice) { // 原来的语音已经合成完成啦，需要统统重新再来一次
							this.setTextAndStartSynPlayThread(text);
						} else {
							if (queueMode == QUEUE_FLUSH) {
								// 停止前一句话，重新开始新的话。
								this.stopVoice();
								this.setTextAndStartSynPlayThread(text);
							} else {
								// 将当前文本提交给TTSEngine合成，等待线程的唤醒。
								try {
									// QUEUE_ADD during speech appends the GBK bytes to textCache
									// and wakes the output callback parked after the current
									// sentence, so the engine's input callback can take the new
									// text.
									inputTextProc.setInputByte(text.getBytes("GBK"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								synchronized (LockTts.TTSEnginLock) {
									// 唤醒等待新文本的语音回调。
									LockTts.TTSEnginLock.notify();
								}
							}
						}
						this.mode = PLAY_MODE;
						accepted = true;
					}
				} else {
					// Any queueMode other than QUEUE_FLUSH or QUEUE_ADD ends here and the call
					// returns false.
					if (this.onTTSListener != null) {
						new Thread(new ErrorRunnable(OnTTSListener.ERROR_NOSUCHMODE)).start();
					}
				}
			}
		}
		return accepted;
	}

	/**
	 * 合成语音数据，数据通过OnTTSListener.onData回调。
	 * 
	 * @param text
	 *            需要合成的文本。
	 * @param queueMode
	 *            可以是TextToSpeech.QUEUE_FLUSH 或 TextToSpeech.QUEUE_ADD，其他值回调ERROR_NOSUCHMODE。
	 *            TextToSpeech.QUEUE_FLUSH
	 *            如果一个合成引擎正在合成时此时强行发一条播送的话，它会将当前合成任务直接停止。与当前合成的完成程度无关。
	 *            TextToSpeech.QUEUE_ADD 如果一个合成引擎正在合成时此时又有一条播送的请求。新的文本排在当前文本之后合成。
	 * @return 请求被接受返回true，否则返回false。
	 */
	public boolean synthesize(String text, int queueMode) throws NullPointerException {
		// Follows the same queue rules as speak, but chunks go to onData, and a running PLAY_MODE
		// session makes it return false.
		boolean accepted = false;

		if (this.mode == PLAY_MODE && !this.stopVoice) {
			return accepted;
		}
		if (!this.isInitSuccess) {
			// TTS未初始化时不允许合成语音
			if (this.onTTSListener != null) {
				new Thread(new ErrorRunnable(OnTTSListener.ERROR_TTS_INIT_FAILED)).start();
			}
			accepted = false;
		} else {
			if (text == null) {
				if (this.onTTSListener != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							onTTSListener.onError(OnTTSListener.ERROR_TEXTNULL);
						}

					}).start();
				}

				throw new NullPointerException("input Text can't be null");
			} else { // 设置当前的文本。
				this.currentText = text;
				if (queueMode == QUEUE_FLUSH || queueMode == QUEUE_ADD) { // 普通模式。
					if ((this.isRecycle) && (QUEUE_ADD == queueMode)) { // 正在循环播放时排队的文本被放弃。
						accepted = false;
					} else if (QUEUE_RECYCLE == queueMode) { // 当前的合成任务应该被立即停止。立即开始循环播放动作。
						this.stopVoice();
						this.isRecycle = true;
						this.setTextAndStartSynPlayThread(text);
						accepted = true;
					} else {
						if (this.stopVoice) { // 原来的语音已经合成完成啦，需要统统重新再来一次
							this.setTextAndStartSynPlayThread(text);
						} else {
							if (queueMode == QUEUE_FLUSH) {
								// 停止前一句话，重新开始新的话。
								this.stopVoice();
								this.setTextAndStartSynPlayThread(text);
							} else {
								// 将当前文本提交给TTSEngine合成，等待线程的唤醒。
								try {
									inputTextProc.setInputByte(text.getBytes("GBK"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								synchronized (LockTts.TTSEnginLock) {
									// 唤醒等待新文本的语音回调。
									LockTts.TTSEnginLock.notify();
								}
							}
						}
						this.mode = DATA_MODE;
						accepted = true;
					}
				} else {
					if (this.onTTSListener != null) {
						new Thread(new ErrorRunnable(OnTTSListener.ERROR_NOSUCHMODE)).start();
					}
				}
			}
		}
		return accepted;
	}

	/**
	 * 静音一段时间。
	 *
	 * @param duration
	 *            静音时长。
	 * @param queueMode
	 *            是否播放方式，分为TextToSpeech.QUEUE_FLUSH TextToSpeech.QUEUE_ADD
	 *            TextToSpeech.QUEUE_RECYCLE.
	 */
	public void playSilence(long duration, int queueMode) {
		// Sends a marker string through speak, so duration 500 gives "<&^*(Silence=500"; queueMode
		// follows speak's rules.
		this.speak(silstring + duration, queueMode);
	}

	private void setTextAndStartSynPlayThread(String text) {
		// stopVoice is cleared before the text is queued and the threads are messaged, so neither
		// engine callback stops the engine on sight.
		this.stopVoice = false;
		try {
			inputTextProc.setInputByte(text.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// Syn_MSG starts ttsSynthesize on the synthesis thread; START_MSG makes the play thread
		// wait for the first chunk.
		synthesizeThread.handler.sendEmptyMessage(Syn_MSG);
		playThread.messageHandler.sendEmptyMessage(START_MSG);
	}

	// 合成线程，接收到消息后执行语音合成。
	private class SynthesizeThread extends Thread {
		public Handler handler;

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Util.androidLog("start syn"+isInitSuccess);
					if (msg.what == Syn_MSG) {														
						TTSEngine.ttsSynthesize(handle);						
					}
					Util.androidLog("end syn");
					// This is the synthesis side's share of the two increments stopVoice waits
					// for.
					synchronized (LockTts.stopLock) {
						// 合成结束，停止计数+1并通知等待的停止操作。
						LockTts.stopLock.setValue(LockTts.stopLock.getValue() + 1);
						LockTts.stopLock.notify();
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * TextToSpeech的监听器
	 *
	 */
	public interface OnTTSListener {
		static final int ERROR_TTS_INIT_FAILED = 0;	// TTS初始化失败
		static final int ERROR_NOSUCHMODE = 1;	// 无效的模式
		static final int ERROR_TEXTNULL = 2;	// 文本为空，或未赋值
		static final int ERROR_AUDIO_INIT_FAILED = 3;	// 音频设备初始化失败

		/**
		 * 错误回调
		 *
		 * @param method
		 *            错误码,
		 *            ERROR_NOSUCHMODE,ERROR_TEXTNULL,ERROR_TTS_INIT_FAILED,ERROR_AUDIO_INIT_FAILED.
		 */
		void onError(int method);

		/**
		 * 语音发送完毕回调
		 *
		 * @param isSpeaking
		 *            是否处于合成状态。（true：还在处理合成的语音；false：已经没有合成）
		 */
		void onReadEnd(boolean isSpeaking);

		/**
		 * 停止发声回调
		 */
		void onStop();

		/**
		 * 获取语音数据
		 *
		 * @param data
		 *            数据
		 */
		void onData(byte[] data);

	}

	/**
	 * Feeds queued GBK text to the engine: setInputByte appends to textCache and callBackProc
	 * hands out the oldest entry.
	 */
	private class MyOKVoiceTTSInputTextProc implements ITTSInputTextProc {
		public void setInputByte(byte[] inputByte) {
			System.out.println("setInputByte"+inputByte);
			// 提交到文本列表
			textCache.add(inputByte);
		}

		@Override
		public int callBackProc(ByteBuffer pText, LongInt piSize) {
			System.out.println("OKVoiceTtsCallBackProc1:"+pText.arrBytes+" piSize:"+piSize);
			//转换为返回值
			if (stopVoice) {
				TTSEngine.ttsSynthStop(handle);
			} else {
				try {
					// An empty textCache makes removeFirst throw; the engine is then stopped and
					// piSize is left unset.
					byte[] cache = textCache.removeFirst();
					pText.arrBytes = cache;
				} catch (Exception e) {
					// 防止回调返回java内部错误，回调ttsSynthStop，使TTS直接退出
					TTSEngine.ttsSynthStop(handle);
                    e.printStackTrace();
					return 0;
				}
				// The size reported back is the byte count of the GBK text.
				piSize.nValue = pText.arrBytes.length;// 返回实际的数据个数
			}
			return 0;
		}

	}

	private class MyOKVoiceTTSOutputVoiceProc implements ITTSOutputVoiceProc {
		/**
		 * Number of engine chunks joined before one entry is queued for playback.
		 */
		int MAX_COUNT = 8;

		@Override
		public int callBackProc(long iOutputFormat, ByteBuffer pVoiceData,
                                long iVoiceSize) {
			// All work happens under TTSEnginLock, the same lock the end-of-sentence wait uses;
			// speak, recycle playback and stopVoice notify it to wake this callback.
			synchronized (LockTts.TTSEnginLock) {
				if (stopVoice) {
					TTSEngine.ttsSynthStop(handle);
					returnData = new ByteBuffer();
					idx = 0; // 分段取消
				} else {
					// A size of 0 closes a sentence and flushes what was joined with end set; for
					// example 19 chunks and then 0 yield entries of 8, 8 and 3 chunks, only the
					// last marked end.
					if (iVoiceSize == 0) {// 表示句尾
						idx = 0; // 分段取消
						if (returnData.arrBytes != null) {
							voiceCache.add(new VoiceCache(
									returnData.arrBytes.clone(), true));
						} else {
							// A sentence with no leftover audio still needs an end marker, so four
							// zero bytes, two silent 16-bit samples, are queued.
							voiceCache.add(new VoiceCache(new byte[4], true));
						}
						synchronized (LockTts.playLock) {
							if (textCache == null || textCache.size() == 0) {
								waitForText = true;
							}
							LockTts.playLock.notify();// 告诉播放线程有东西睡(play)到队列中去
						}
						returnData = new ByteBuffer();

						// 文本已全部合成完，等待新的文本
						if (textCache == null || textCache.size() == 0) {
							try {
								waitForText = true;
								LockTts.TTSEnginLock.wait();
								waitForText = false;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						idx++;
						// 将语音数据拼接到已缓存的语音数据后面
						returnData.arrBytes = Util.join(returnData.arrBytes,
								pVoiceData.arrBytes);
						if (MAX_COUNT == idx) {
							idx = 0; // 分段取消

							if (returnData.arrBytes != null) {

								// A copy is queued and the accumulator restarts, so later joins
								// never touch a queued entry.
								voiceCache.add(new VoiceCache(returnData.arrBytes
										.clone(), false));
								synchronized (LockTts.playLock) {
									LockTts.playLock.notify();// 告诉播放线程有东西睡(play)到队列中去
								}
							}
							returnData = new ByteBuffer();
						}
					}
				}
			}
			return 0;
		}
	}
}
