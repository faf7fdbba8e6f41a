package org.renvivex.vito2.console.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads the application's classes from the jar it is started from and runs a main class.
 */
public class JarClassLoader extends ClassLoader
{
	public JarClassLoader()
	{
		super(JarClassLoader.class.getClassLoader());
	}

	/**
	 * Runs the static main of the named class with the given arguments; an exception thrown by
	 * main is rethrown as is.
	 */
	public void invokeMain(String className, String[] args) throws Throwable
	{
		Method main = loadClass(className).getMethod("main", String[].class);
		try {
			main.invoke(null, (Object) args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
