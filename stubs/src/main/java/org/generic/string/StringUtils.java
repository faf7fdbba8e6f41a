// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.string;

public class StringUtils
{
	/**
	 * Pads s on the left with c up to len characters; a longer s is returned as is.
	 */
	public static String leftPadString(final String s, final char c, final int len)
	{
		final StringBuilder sb = new StringBuilder();
		for(int i = s.length(); i < len; i++)
			sb.append(c);
		return sb.append(s).toString();
	}

	/**
	 * True for an optional '-' followed by digits that fit an int; "+10" is not an integer here.
	 */
	public static boolean isInteger(final String s)
	{
		if(s.startsWith("+"))
			return false;
		try {
			Integer.parseInt(s);
			return true;
		} catch(NumberFormatException e) {
			return false;
		}
	}

	public static String getLineSeparator()
	{
		return System.lineSeparator();
	}
}
