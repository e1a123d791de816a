package com.quanonia.application;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads the central directory of an expansion (zip) file, so that a stored entry can be handed
 * out as a descriptor over its bytes inside the zip.
 */
public class ZipResourceFile
{
	private static final int END_SIGNATURE = 0x06054b50;
	private static final int ENTRY_SIGNATURE = 0x02014b50;
	private static final int LOCAL_HEADER_SIZE = 30;
	private static final int STORED = 0;

	private final File mFile;
	/** Entry name to { data offset, length } for stored entries. */
	private final HashMap<String, long[]> mEntries = new HashMap<String, long[]>();

	public ZipResourceFile(String zipFileName) throws IOException
	{
		mFile = new File(zipFileName);
		try (RandomAccessFile zip = new RandomAccessFile(mFile, "r"))
		{
			// The end record is at most 22 bytes plus a 64 KiB comment from the end of the file.
			long length = zip.length();
			int tail = (int) Math.min(length, 22 + 0xFFFF);
			ByteBuffer end = read(zip, length - tail, tail);
			int pos = tail - 22;
			while (pos >= 0 && end.getInt(pos) != END_SIGNATURE)
				pos--;
			if (pos < 0)
				throw new IOException("Not a zip file: " + zipFileName);
			int count = end.getShort(pos + 10) & 0xFFFF;
			long dirSize = end.getInt(pos + 12) & 0xFFFFFFFFL;
			long dirOffset = end.getInt(pos + 16) & 0xFFFFFFFFL;

			ByteBuffer dir = read(zip, dirOffset, (int) dirSize);
			int at = 0;
			for (int i = 0; i < count; i++)
			{
				if (dir.getInt(at) != ENTRY_SIGNATURE)
					throw new IOException("Bad central directory in " + zipFileName);
				int method = dir.getShort(at + 10) & 0xFFFF;
				long size = dir.getInt(at + 20) & 0xFFFFFFFFL;
				int nameLength = dir.getShort(at + 28) & 0xFFFF;
				int extraLength = dir.getShort(at + 30) & 0xFFFF;
				int commentLength = dir.getShort(at + 32) & 0xFFFF;
				long localOffset = dir.getInt(at + 42) & 0xFFFFFFFFL;
				String name = new String(dir.array(), at + 46, nameLength, StandardCharsets.UTF_8);
				if (method == STORED)
				{
					// The local header has its own name and extra lengths.
					ByteBuffer local = read(zip, localOffset, LOCAL_HEADER_SIZE);
					long data = localOffset + LOCAL_HEADER_SIZE + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
					mEntries.put(name, new long[] { data, size });
				}
				at += 46 + nameLength + extraLength + commentLength;
			}
		}
	}

	private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException
	{
		byte[] bytes = new byte[size];
		file.seek(offset);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * A descriptor over a stored entry's bytes, or null when the zip has no such stored entry.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		long[] entry = mEntries.get(assetPath);
		if (entry == null)
			return null;
		try
		{
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry[0], entry[1]);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
