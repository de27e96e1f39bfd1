/*
 * Callback interface that receives a ByteBuffer and a LongInt length holder and returns an int
 * status.
 */
package com.ralvitra.tts.engine;

public interface ITTSInputTextProc
{
    public int callBackProc(ByteBuffer text, LongInt textLenInput);
}
