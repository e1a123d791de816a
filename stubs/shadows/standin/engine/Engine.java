/*
 * Stand-in for the game's native engine, libbrutalblade.so (a whole engine and renderer, not
 * rebuilt here). Robolectric shadows in this folder implement the engine's native methods: each
 * call is recorded here with its arguments, and answers so that the Java side goes on.
 */
package standin.engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine
{
	/** The audio thread calls the engine without end, so the record keeps the latest calls only. */
	private static final int LIMIT = 5000;

	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return name + Arrays.deepToString(args);
		}
	}

	private static final ArrayDeque<Call> sCalls = new ArrayDeque<Call>();

	private Engine()
	{
	}

	static synchronized void record(String name, Object... args)
	{
		if (sCalls.size() == LIMIT)
			sCalls.removeFirst();
		sCalls.addLast(new Call(name, args));
	}

	/** The arguments of each recorded call of that name, oldest first. */
	public static synchronized List<Object[]> calls(String name)
	{
		List<Object[]> result = new ArrayList<Object[]>();
		for (Call call : sCalls)
			if (call.name.equals(name))
				result.add(call.args);
		return result;
	}

	/** The arguments of the latest call of that name, or null when there was none. */
	public static synchronized Object[] last(String name)
	{
		List<Object[]> all = calls(name);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	public static synchronized List<Call> all()
	{
		return new ArrayList<Call>(sCalls);
	}

	public static synchronized void clear()
	{
		sCalls.clear();
	}
}
