/*
 * Starts the console application by loading its main class by name through a JarClassLoader, and
 * prints the stack trace of anything it throws.
 */
package org.renvivex.vito2.console;

import org.renvivex.vito2.console.util.JarClassLoader;

public class ApplicationLauncher
{
	public static void main(String[] args)
	{
		JarClassLoader jcl = new JarClassLoader();
		try {
			jcl.invokeMain("org.renvivex.vito2.console.Vito2ConsoleMain", args);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
