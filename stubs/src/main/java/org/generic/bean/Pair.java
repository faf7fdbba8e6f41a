// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.bean;

public class Pair<L, R>
{
	private final L left;
	private final R right;

	public Pair(final L l, final R r)
	{
		left = l;
		right = r;
	}

	public L getLeft()
	{
		return left;
	}

	public R getRight()
	{
		return right;
	}
}
