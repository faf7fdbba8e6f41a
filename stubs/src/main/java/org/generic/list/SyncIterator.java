// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.list;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of a list for which isElementIterable holds.
 */
public class SyncIterator<T> implements Iterator<T>
{
	protected AbstractSyncList<T> list;
	private int lastIndex = -1;
	private int returnedCount;

	public SyncIterator(final AbstractSyncList<T> l)
	{
		list = l;
	}

	protected boolean isElementIterable(final int i)
	{
		return i < list.size();
	}

	private int nextIterableIndex()
	{
		int i = lastIndex + 1;
		while(i < list.size() && !isElementIterable(i))
			i++;
		return i;
	}

	@Override
	public boolean hasNext()
	{
		return nextIterableIndex() < list.size();
	}

	@Override
	public T next()
	{
		final int i = nextIterableIndex();
		if(i >= list.size())
			throw new NoSuchElementException();
		lastIndex = i;
		returnedCount++;
		return list.get(i);
	}

	/**
	 * True when the element last returned by next is the first one iterated.
	 */
	public boolean isFirst()
	{
		return returnedCount == 1;
	}
}
