// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.bean.definedvalue;

public class DefinedBoolean extends DefinedValue<Boolean>
{
	public DefinedBoolean()
	{
	}

	public DefinedBoolean(final boolean v)
	{
		super(v);
	}
}
