/*
 * Mutable long holder used as an out-parameter, such as the handle argument of TTSEngine.ttsInit.
 */
package com.ralvitra.tts.engine;

public class LongInt
{
     public long nValue;
}
