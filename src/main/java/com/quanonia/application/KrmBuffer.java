package com.quanonia.application;

/**
 * Bytes read from the bluetooth link for native code: buffer has room for bytes bytes, of which
 * the first used were filled by the last read.
 */
public class KrmBuffer
{
	public byte[] buffer;
	public int bytes;
	public int used = 0;

	public KrmBuffer(int size)
	{
		buffer = new byte[size];
		bytes = size;
	}
}
