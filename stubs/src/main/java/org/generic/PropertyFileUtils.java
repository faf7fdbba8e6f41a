// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyFileUtils
{
	/**
	 * Loads the class-path resource name into props; a missing resource throws
	 * FileNotFoundException. The last argument, false at every call here, is not interpreted.
	 */
	public static void loadPropertyFile(final String name, final Properties props, final ClassLoader cl,
			final boolean flag) throws IOException
	{
		try(InputStream is = cl.getResourceAsStream(name)) {
			if(is == null)
				throw new FileNotFoundException(name);
			props.load(is);
		}
	}
}
