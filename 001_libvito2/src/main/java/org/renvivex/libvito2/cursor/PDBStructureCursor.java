package org.renvivex.libvito2.cursor;

import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.generic.bean.definedvalue.DefinedChar;
import org.generic.bean.definedvalue.DefinedInteger;

public class PDBStructureCursor extends Cursor2d {

	/*
	 * each cursor handles both the chain id / residue sequence number and the position in the structure. when a cursor is
	 * built from a chain id and a residue sequence number, the position is searched in a pdb structure (see update()).
	 */
	private DefinedChar chainId;
	private DefinedInteger residueSeqNum;

	public PDBStructureCursor() {
		chainId = new DefinedChar();
		residueSeqNum = new DefinedInteger();
	}

	PDBStructureCursor(char chId, int seqNum) {
		// Cursor2d() leaves both positions undefined; update() fills them.
		chainId = new DefinedChar();
		chainId.setValue(chId);
		residueSeqNum = new DefinedInteger();
		residueSeqNum.setValue(seqNum);
	}

	public PDBStructureCursor(int chainIndex, int groupIndex) {
		// Position given; chain id and sequence number stay undefined until update().
		super(chainIndex, groupIndex);
		chainId = new DefinedChar();
		residueSeqNum = new DefinedInteger();
	}

	int getResidueSequenceNumber() {
		return residueSeqNum.getValue();
	}

	/**
	 * Discards its message, so the no-information case below is silent.
	 */
	private void logDebug(String m) {
	}

	// build (i) position from residue sequence number, or (ii) residue sequence number from position
	public void update(PDBStructure pdbStructure) {
		// The direction depends on which side is defined. When both sides or neither are defined,
		// nothing is changed.
		if (chainId.isDefined() && residueSeqNum.isDefined() && !isDefined()) {
			// Chain id gives the chain index, then the sequence number gives the group index
			// within that chain.
			int chainIndex = pdbStructure.getChainIndex(chainId.getValue()).getValue();
			PDBChain chain = pdbStructure.getChain(chainIndex);
			int resIndex = chain.getGroupIndexFromSeqNum(residueSeqNum.getValue()).getValue();
			set(chainIndex, resIndex);
		}
		else
			// update residue sequence number from chain sequence index and residue index
			if (isDefined() && !chainId.isDefined() && !residueSeqNum.isDefined()) {
				// Reverse direction: the group at the position gives the sequence number and chain
				// id.
				PDBChain chain = pdbStructure.getChain(getChainSequenceIndex().getValue());
				residueSeqNum.setValue(chain.getGroup(getResidueIndex().getValue()).getResidueSeq());
				chainId.setValue(chain.getChainId());
			}
			else
				logDebug("cannot update pdb file cursor : no information available");
	}

	public String toString() {
		return "chain=" + chainId.toString() + " resseq=" + residueSeqNum.toString() + " pos=" + super.toString();
	}
}
