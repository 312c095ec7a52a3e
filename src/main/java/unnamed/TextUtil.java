/*
 * Cuts a string into every piece between separators, empty pieces kept.
 */
package unnamed;

import java.util.Vector;

public final class TextUtil
{

	/**
	 * Splits text at each separator: "1,,2" gives "1", "" and "2".
	 */
	public static String[] split(String text, String separator)
	{
		Vector parts = new Vector();
		int start = 0;
		int end;
		while((end = text.indexOf(separator, start)) >= 0)
		{
			parts.addElement(text.substring(start, end));
			start = end + separator.length();
		}
		// The text after the last separator is always added, so text without the separator gives a
		// one-element array holding itself.
		parts.addElement(text.substring(start));
		String result[] = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
