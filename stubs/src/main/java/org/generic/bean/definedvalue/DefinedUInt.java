// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.bean.definedvalue;

public class DefinedUInt extends DefinedValue<Integer>
{
	public DefinedUInt()
	{
	}

	public DefinedUInt(final int v)
	{
		super(v);
	}

	public DefinedUInt(final DefinedUInt src)
	{
		super(src);
	}
}
