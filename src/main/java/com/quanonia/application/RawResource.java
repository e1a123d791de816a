package com.quanonia.application;

import java.io.FileDescriptor;

/**
 * A resource opened for native code: status 0 means found, with len bytes at offset in jfd;
 * status 1 means not found.
 */
public class RawResource
{
	public int status;
	public long len;
	public long offset;
	public FileDescriptor jfd;
}
