/*
 * Supplies a cursor's dimension count and each dimension's size at its position.
 */
package org.renvivex.libvito2.cursor;

import org.generic.bean.definedvalue.DefinedUInt;

public interface ArrayInfo {
	int getDimensionCount();

	DefinedUInt getDimensionSize(ArrayCursor cursor, int dimension);
}
