package shared.support.text.util;

public class StringUtils
{
	/**
	 * A builder already holding both strings, for callers that append more.
	 */
	public static StringBuilder concat(String first, String second)
	{
		return new StringBuilder(first).append(second);
	}
}
