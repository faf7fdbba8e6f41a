/*
 * Locates a residue in a PDB file by a model id plus a structure cursor that holds the chain and
 * residue.
 */
package org.renvivex.libvito2.cursor;

import org.generic.bean.definedvalue.DefinedUInt;

public class PDBFileCursor {
	private DefinedUInt modelId;
	private PDBStructureCursor structureCursor;

	public PDBFileCursor() {
		modelId = new DefinedUInt();
		structureCursor = new PDBStructureCursor();
	}

	public PDBFileCursor(int mid, char chainId, int residueSeqNum) {
		this.modelId = new DefinedUInt();
		modelId.setValue(mid);
		structureCursor = new PDBStructureCursor(chainId, residueSeqNum);
	}

	/**
	 * Stores structCursor itself, so later updates made to it through the caller show here.
	 */
	public PDBFileCursor(int mid, PDBStructureCursor structCursor) {
		this.modelId = new DefinedUInt();
		modelId.setValue(mid);
		this.structureCursor = structCursor;
	}

	/**
	 * A cursor made from a chain id and a sequence number stays undefined until
	 * PDBStructureCursor.update resolves its indices.
	 */
	public boolean isDefined() {
		return modelId.isDefined() && structureCursor.isDefined();
	}

	public DefinedUInt getModelId() {
		return modelId;
	}

	public PDBStructureCursor getPDBStructureCursor() {
		return structureCursor;
	}

	public int getResidueSequenceNumber() {
		return structureCursor.getResidueSequenceNumber();
	}

	public String toString() {
		return "modelid=" + modelId.toString() + " " + structureCursor.toString();
	}
}
