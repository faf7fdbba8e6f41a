// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.bean.definedvalue;

public class DefinedChar extends DefinedValue<Character>
{
	public DefinedChar()
	{
	}

	public DefinedChar(final char v)
	{
		super(v);
	}

	public DefinedChar(final DefinedChar src)
	{
		super(src);
	}
}
