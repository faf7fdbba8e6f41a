// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.bean.definedvalue;

/**
 * The arithmetic methods change the value in place and need it defined.
 */
public class DefinedDouble extends DefinedValue<Double>
{
	public DefinedDouble()
	{
	}

	public DefinedDouble(final DefinedDouble src)
	{
		super(src);
	}

	public void add(final double v)
	{
		setValue(getValue() + v);
	}

	public void sub(final double v)
	{
		setValue(getValue() - v);
	}

	public void mul(final double v)
	{
		setValue(getValue() * v);
	}

	public void div(final double v)
	{
		setValue(getValue() / v);
	}
}
