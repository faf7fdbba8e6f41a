// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.bean.definedvalue;

import java.util.Objects;

/**
 * A value that may be undefined. Reading an undefined value throws IllegalStateException.
 */
public class DefinedValue<T>
{
	private T value;
	private boolean defined;

	public DefinedValue()
	{
	}

	public DefinedValue(final T v)
	{
		setValue(v);
	}

	public DefinedValue(final DefinedValue<T> src)
	{
		set(src);
	}

	public boolean isDefined()
	{
		return defined;
	}

	public T getValue()
	{
		if(!defined)
			throw new IllegalStateException("undefined value");
		return value;
	}

	public void setValue(final T v)
	{
		value = v;
		defined = true;
	}

	public void set(final DefinedValue<T> src)
	{
		value = src.value;
		defined = src.defined;
	}

	public void undefine()
	{
		value = null;
		defined = false;
	}

	/**
	 * Against another DefinedValue, equal when both are undefined or both hold equal values;
	 * against any other object, equal when this value is defined and equals it.
	 */
	@Override
	public boolean equals(final Object o)
	{
		if(o instanceof DefinedValue) {
			final DefinedValue<?> d = (DefinedValue<?>) o;
			return defined == d.defined && Objects.equals(value, d.value);
		}
		return defined && Objects.equals(value, o);
	}

	@Override
	public String toString()
	{
		return defined ? String.valueOf(value) : "undef";
	}
}
