// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of folders in which files are looked up.
 */
public class SearchPath
{
	private final List<String> folders = new ArrayList<>();

	public void appendPath(final String folder)
	{
		folders.add(folder);
	}

	/**
	 * The file named name in the first folder that holds it.
	 */
	public PathString findPath(final String name) throws FileNotFoundException
	{
		for(final String folder : folders) {
			final File f = new File(folder, name);
			if(f.exists())
				return new PathString(f.getPath());
		}
		throw new FileNotFoundException(name + " not found in " + this);
	}

	@Override
	public String toString()
	{
		return folders.toString();
	}
}
