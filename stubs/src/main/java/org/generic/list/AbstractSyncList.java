// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List whose operations are synchronised; iteration runs over a copy taken at its start.
 */
public abstract class AbstractSyncList<T> implements Iterable<T>
{
	private final List<T> elements = new ArrayList<>();

	public synchronized int size()
	{
		return elements.size();
	}

	public synchronized T get(final int i)
	{
		return elements.get(i);
	}

	public synchronized void add(final T e)
	{
		elements.add(e);
	}

	@Override
	public synchronized Iterator<T> iterator()
	{
		return new ArrayList<>(elements).iterator();
	}
}
