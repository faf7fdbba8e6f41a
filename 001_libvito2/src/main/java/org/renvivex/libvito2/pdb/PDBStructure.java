/*
 * Holds a structure as an ordered list of chains, each a sequence of residue groups of atoms. It
 * offers lookups, trimming, a secondary-structure summary and PDB text output. The trimming
 * helpers remove groups from either end and drop any chain they empty, and removeEnds drives them
 * from cursors.
 */
package org.renvivex.libvito2.pdb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivex.libvito2.cursor.ArrayCursor;
import org.renvivex.libvito2.cursor.Cursor;
import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.misc.Vector3d;
import org.renvivex.libvito2.misc.VitoException;
import org.generic.bean.definedvalue.DefinedUInt;
import org.generic.file.FileUtils;

public class PDBStructure implements Iterable<PDBChain> {

	private List<PDBChain> chains = new ArrayList<>();

	private void logDebug(String message) {
		Logger.logDebug(message);
	}

	public int getResidueCount() {
		int res = 0;

		for (int i = this.getChainCount() - 1; i >= 0; i--)
			res += getChain(i).getGroupCount();

		return res;
	}

	/**
	 * Works across chain boundaries: chains of 3 and 5 groups with count 4 lose the whole first
	 * chain and one group of the second. The loop also stops when no chain is left, so the asserts
	 * expect min(count, initial total) removed. They rely on PDBChain.removeFirstGroups returning
	 * how many it actually removed.
	 */
	private void removeFirstGroups(int count) {
		int initialGroupCount = this.getResidueCount();
		int n = 0;
		int toRemove = count;

		while (n < count && getChainCount() > 0) {
			PDBChain firstChain = getChain(0);

			int removed = firstChain.removeFirstGroups(toRemove);
			n += removed;
			toRemove -= removed;
			if (firstChain.getGroupCount() == 0)
				removeChain(0);

		}

		int totalRemoved = count > initialGroupCount ? initialGroupCount : count;
		assert n == totalRemoved;
		assert toRemove == count - totalRemoved;

	}

	/**
	 * Does nothing on an empty structure.
	 */
	private void removeLastGroup() {
		int n = this.getChainCount();
		if (n == 0)
			return;

		PDBChain lastChain = getChain(n - 1);
		lastChain.removeLastGroup();

		if (lastChain.getGroupCount() == 0)
			removeChain(n - 1);

	}

	public int getChainCount() {
		return chains.size();
	}

	public void addChain(PDBChain chain) {
		chain.setParentStructure(this);
		chains.add(chain);
	}

	/**
	 * Only the upper bound is checked here, so a negative index fails in List.get instead. The
	 * failure is an Error, so catch blocks for Exception do not stop it.
	 */
	private void checkIndex(int i) {
		if (i >= chains.size())
			throw new Error("invalid chain index " + i + " in structure");
	}

	public PDBChain getChain(int i) {
		checkIndex(i);
		return chains.get(i);
	}

	/**
	 * Returns the first match, or an undefined value if none. IDs can repeat, since PDBIo may open
	 * several chains with one ID.
	 */
	public DefinedUInt getChainIndex(char chId) {
		DefinedUInt res = new DefinedUInt();
		int n = getChainCount();
		for (int c = 0; c < n; c++) {
			if (getChain(c).getChainId() == chId) {
				res.setValue(c);
				break;
			}
		}
		return res;
	}

	/**
	 * Matches by identity, not equals.
	 */
	DefinedUInt getChainIndex(PDBChain chain) {
		DefinedUInt res = new DefinedUInt();
		int n = getChainCount();
		for (int c = 0; c < n; c++) {
			if (chain == getChain(c)) {
				res.setValue(c);
				break;
			}
		}
		return res;

	}

	public DefinedUInt getChainIndexFromSeqNum(int seqNum) {
		DefinedUInt res = new DefinedUInt();
		int n = this.getChainCount();
		for (int c = 0; c < n; c++) {
			if (getChain(c).getGroupIndexFromSeqNum(seqNum).isDefined()) {
				res.setValue(c);
				break;
			}
		}
		return res;
	}

	private void removeChain(int index) {
		chains.remove(index);
	}

	/**
	 * Cursor index 0 selects the chain and index 1 the group within it.
	 */
	public PDBAtomGroup getResidue(Cursor cursor) {
		return getChain(cursor.getIndex(0).getValue()).getGroup(cursor.getIndex(1).getValue());
	}

	/**
	 * removeEnds(firstResidue, lastResidue)
	 * let firstResidue and lastResidue be cursors pointing to residues in the structure
	 * this function removes all residues before firstResidue and after
	 * lastResidue.
	 * after calling this function, the structure should have residues going from the 
	 * location pointed by firstResidue to the one pointed by lastResidue.
	 */
	public void removeEnds(ArrayCursor firstResidue, ArrayCursor lastResidue) {
		logDebug("\nbefore removeEnds\n" + toString(false));
		logDebug(String.format("first=%s last=%s", firstResidue.toString(), lastResidue.toString()));

		// First, remove residues that are after lastResidue (easy enough)
		while (!lastResidue.isLast()) {
			// The loop body never touches lastResidue, so it ends only when the cursor, reading
			// this structure's current contents, reports being last. Trailing groups go first
			// because removing them leaves firstResidue's position unchanged for the distance
			// computed next.
			removeLastGroup();
		}

		logDebug("############");
		ArrayCursor first = firstResidue.createFirst();
		// The distance from the first residue counts the groups ahead of firstResidue, e.g. 2 when
		// it points at the third residue.
		int n = first.distance(firstResidue).getValue();
		removeFirstGroups(n);

		logDebug("after removeEnds debut\n" + toString(false));
		logDebug(String.format("first=%s last=%s", first.toString(), lastResidue.toString()));

	}

	/**
	 * getSecondaryPredFrom3D()
	 * 
	 * @return the string formatted as follow: with H, E or C indicating if the residue is in a helix, strand or coil
	 *         plus '/' characters between chains.
	 */
	public String getSecondaryPredFrom3D() {
		StringBuilder res = new StringBuilder();
		logDebug("getSecondaryPredFrom3D " + toString(true));

		boolean first = true;

		for (int c = 0; c < getChainCount(); c++) {
			PDBChain chain = getChain(c);

			// Hetero chains add nothing, not even a '/'. Protein chains of 3 and 2 groups could
			// give HHC/EC.
			if (chain.getType() == PDBChain.ChainType.Protein) {

				chain.assignSecondaryStructure();

				if (!first)
					res.append('/');

				for (int g = 0; g < chain.getGroupCount(); g++) {
					PDBAtomGroup grp = chain.getGroup(g);

					switch (grp.getSecondaryStructure()) {
						case Alpha:
							res.append('H');
							break;

						case Beta:
							res.append('E');
							break;

						case Coil:
							res.append('C');
							break;

					}
				}

				first = false;
			}
		}

		return res.toString();
	}

	public void writeToPDBFile(String filename, boolean removeUndefined) throws VitoException, IOException {
		String pdbLines = toPDB('\n', removeUndefined);

		FileUtils.writeStringToFile(pdbLines, filename);

		long fileSize = new File(filename).length();
		Logger.logDebug(
				String.format("wrote PDB model (%d residues) to %s (%d bytes)", getResidueCount(), filename, fileSize));

	}

	public void invalidatePDBCoordinates() {
		for (PDBChain c : chains) {
			c.invalidatePDBCoordinates();
		}
	}

	public StringBuilder toPDBsb(char lineSep, boolean removeUndefined) throws VitoException {

		StringBuilder res = new StringBuilder();

		for (PDBChain chain : chains) {

			switch (chain.getType()) {
				case Protein:
				case Hetero:
					for (PDBAtomGroup grp : chain) {

						for (PDBAtom atom : grp) {

							// On any failure other than AssertionError, a VitoException is raised
							// unless removeUndefined is set. In that case the atom's line is left
							// out.
							try {
								res.append(atom.getPdbLineSB());
								res.append(lineSep);
							}

							catch (AssertionError e) {
								throw e;
							}

							catch (Throwable t) {

								if (!removeUndefined)

									throw new VitoException("error converting to PDB : " + t.getMessage());

							}
						}
					}
					break;

				default:
					throw new VitoException("error writing PDB file : unhandled '" + chain.getType() + "' chain type");

			}
		}

		return res;

	}

	public String toPDB(char lineSep, boolean removeUndefined) throws VitoException {

		return toPDBsb(lineSep, removeUndefined).toString();

	}

	public List<Vector3d> getAtomsPosition() {
		List<Vector3d> res = new ArrayList<>();
		for (PDBChain c : chains) {
			c.getAtomsPosition(res);
		}

		return res;

	}

	public void removeEmptyChains(String messageHeader) {

		// Removing through the iterator avoids the ConcurrentModificationException that
		// chains.remove would raise inside the loop.
		for (Iterator<PDBChain> it=this.iterator();it.hasNext();) {
			PDBChain c = it.next();
			if (c.getGroupCount() == 0) {
				Logger.logWarning(messageHeader + " : removing empty chain " + c.getChainId() + "/" + c.getType()
						+ " (probably no valid residue found in this chain)");
				// supprimer la chaine
				it.remove();
			}
		}

	}

	@Override
	public Iterator<PDBChain> iterator() {
		// Returns the live list iterator, so its remove changes this structure.
		return chains.iterator();
	}

	public String toString(boolean printSeq) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getChainCount());
		sb.append(" chain(s) ");

		for (int i = 0; i < this.getChainCount(); i++) {
			sb.append('\n');
			sb.append(this.getChain(i).toString(printSeq));
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		return toString(true);
	}

}
