// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils
{
	public static void writeStringToFile(final String text, final String path) throws IOException
	{
		Files.writeString(Paths.get(path), text);
	}
}
