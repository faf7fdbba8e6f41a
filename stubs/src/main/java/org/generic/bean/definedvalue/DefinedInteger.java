// Stand-in for the outside org.generic library: only the members this project calls.
package org.generic.bean.definedvalue;

public class DefinedInteger extends DefinedValue<Integer>
{
	public DefinedInteger()
	{
	}
}
