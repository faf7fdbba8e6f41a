// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.file;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

/**
 * Reads data compressed by Unix compress (.Z files).
 */
public class UncompressInputStream extends FilterInputStream
{
	public UncompressInputStream(final InputStream in) throws IOException
	{
		super(new ZCompressorInputStream(in));
	}
}
