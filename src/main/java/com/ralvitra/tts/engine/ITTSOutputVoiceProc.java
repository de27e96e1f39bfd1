/*
 * Callback interface receiving a timing value, a ByteBuffer of voice bytes and its length, and
 * returning an int status.
 */
package com.ralvitra.tts.engine;

public interface ITTSOutputVoiceProc
{
    public int callBackProc(long timeVSpecial, ByteBuffer arrVoice, long nVoiceLenOutput);
}
