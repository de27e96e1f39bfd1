/*
 * Mutable holder for a byte array, so a callback can read or replace the array through a public
 * field.
 */
package com.ralvitra.tts.engine;

public class ByteBuffer
{
     public byte[] arrBytes;
}
