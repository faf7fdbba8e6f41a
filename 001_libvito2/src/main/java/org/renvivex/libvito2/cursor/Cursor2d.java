/*
 * Fixes the cursor at two indices and names them, with helpers to set, compare and step the
 * residue index.
 */
package org.renvivex.libvito2.cursor;

import org.generic.bean.definedvalue.DefinedUInt;

public class Cursor2d extends Cursor {

	// local referential : (chain sequence position), (residue seq position)
	public Cursor2d() {
		super(2);
	}

	public Cursor2d(int chainIndex, int resIndex) {
		super(2);
		set(chainIndex, resIndex);
	}

	/**
	 * The implicit super() leaves zero dimensions; set(rhs) then copies both indices into fresh
	 * objects.
	 */
	Cursor2d(Cursor2d rhs) {
		set(rhs);
	}

	@Override
	protected Cursor2d clone() {
		return new Cursor2d(this);
	}

	Cursor2d nextResidue() {
		// Needs both indices defined; it returns a new cursor one residue further, with no check
		// against the chain length.
		return new Cursor2d(getChainSequenceIndex().getValue(), getResidueIndex().getValue() + 1);
	}

	public DefinedUInt getChainSequenceIndex() {
		return getIndex(0);
	}

	public DefinedUInt getResidueIndex() {
		return getIndex(1);
	}

	public void set(int chainIndex, int resIndex) {
		getIndex(0).setValue(chainIndex);
		getIndex(1).setValue(resIndex);
	}

	public boolean equals(int chainIndex, int resIndex) {
		return (getChainSequenceIndex().equals(chainIndex) && (getResidueIndex().equals(resIndex)));
	}
}
