// Stand-in for Google Play services (not served here), written from its callers.
package com.google.android.gms.common.data;

import java.util.Iterator;
import java.util.List;

/** Loaded items; empty once released. */
public class DataBuffer<T> implements Iterable<T>
{
	private final List<T> mItems;

	protected DataBuffer(List<T> items)
	{
		mItems = items;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public T get(int position)
	{
		return mItems.get(position);
	}

	public void release()
	{
		mItems.clear();
	}

	@Override
	public Iterator<T> iterator()
	{
		return mItems.iterator();
	}
}
