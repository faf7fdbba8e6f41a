// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.file;

import java.io.File;

public class PathString
{
	private String path;

	public PathString(final String p)
	{
		path = p;
	}

	public boolean exists()
	{
		return toFile().exists();
	}

	public File toFile()
	{
		return new File(path);
	}

	/**
	 * The folder holding the path, "." for a bare file name.
	 */
	public String getLastDir()
	{
		final String parent = toFile().getParent();
		return parent == null ? "." : parent;
	}

	/**
	 * Removes the extension of the last path element, dot included, if it has one.
	 */
	public void removeFileExtension()
	{
		path = withoutExtension(path);
	}

	/**
	 * Replaces the extension of name, or adds one: ("1abc.ent", ".pdb") gives "1abc.pdb".
	 */
	public static String setFileExtension(final String name, final String ext)
	{
		return withoutExtension(name) + ext;
	}

	private static String withoutExtension(final String p)
	{
		final int dot = p.lastIndexOf('.');
		return dot > p.lastIndexOf(File.separatorChar) + 1 ? p.substring(0, dot) : p;
	}

	@Override
	public String toString()
	{
		return path;
	}
}
