/*
 * Keeps a chain's residues as fragments, which are runs of consecutive residues placed at
 * alignment columns. Each fragment knows its start column, length and first index in the chain.
 * The fragments stay ordered and must not overlap. Indel insertion, deletion and moves shift
 * fragments, splitting one when an edit falls inside it and merging neighbours that end up
 * touching.
 */
package org.renvivex.libvito2.sequence;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.misc.VitoError;
import org.renvivex.libvito2.misc.VitoException;
import org.generic.bean.definedvalue.DefinedUInt;

/**
 * Map fragment from chain sequence to global alignment.
 */
public class ChainMapping {

	/**
	 * Ordered by alignment position; lookups and moves rely on this order.
	 */
	private List<FragmentMapping> fragments;

	/**
	 * parse sequence and fill the list of fragment.
	 * @param seq input chain sequence
	 */
	public ChainMapping(final ChainSequence seq) {
		parseSequence(seq);
	}

	/**
	 * Each run of non-'-' characters becomes a fragment whose chain index counts the residues
	 * before it. For "AB--CDE" this gives a fragment at column 0 of length 2 with chain index 0,
	 * and one at column 4 of length 3 with chain index 2.
	 */
	private void parseSequence(final ChainSequence seq) {
		fragments=new ArrayList<FragmentMapping>();
		int l=seq.getLength();
		int pdbIndex=0;
		int i=0;
		while (i<l) {
			if (seq.get(i)!='-') {
				int start=i;
				int len=0;
				while ((i<l) && (seq.get(i)!='-')) {
					i++; len++;
				}
				FragmentMapping fm=new FragmentMapping(start, len);
				fm.setIndexInChain(pdbIndex);
				fragments.add(fm);
				pdbIndex+=fm.getLength();
			} else i++;
		}
	}

	/**
	 * Only the upper bound is checked; VitoError is unchecked, since no throws clause declares it.
	 */
	private void checkIndex(final int index) {
		if (index>=fragments.size()) {
			throw new VitoError(String.format("invalid fragment index %d", index));
		}
	}

	int getFragmentMappingCount() {
		return fragments.size();
	}

	/**
	 * Unlike getIndexInChain, this throws instead of returning an undefined value when no fragment
	 * holds the index.
	 */
	DefinedUInt getIndexInAlignment(final int indexInChain) throws VitoException {
		FragmentMapping fm=null;
		for (int i=0; i<fragments.size(); i++) {
			fm=fragments.get(i);
			if (fm.hasIndexInChain(indexInChain)) {
				break;
			}
			fm=null;
		}
		if (fm==null) {
			throw new VitoException(String.format("cannot map PDB index %d to alignment", indexInChain));
		} else {
			return fm.toIndexInAlignment(indexInChain);
		}
	}

	public DefinedUInt getIndexInChain(final int indexInAlignment) {
		FragmentMapping fmap=null;
		for (int i=0; i<fragments.size(); i++) {
			FragmentMapping fm=fragments.get(i);
			if (fm.hasIndexInAlignment(indexInAlignment)) {
				fmap=fm;
				break;
			}
		}
		if (fmap==null) {
			return new DefinedUInt();
		} else {
			return fmap.toIndexInChain(indexInAlignment);
		}
	}

	/**
	 * The last column of the last fragment, inclusive: a fragment at 4 of length 3 gives 6;
	 * undefined when there are no fragments.
	 */
	public DefinedUInt getLastAlignmentIndex() {
		DefinedUInt res=new DefinedUInt();
		if (fragments.size()>0) {
			FragmentMapping last=fragments.get(fragments.size()-1);
			res.setValue(last.getIndexInAlignment()+last.getLength()-1);
		}
		return res;
	}

	private int spaceBetween(final int f1, final int f2) {
		checkIndex(f1);
		checkIndex(f2);
		return fragments.get(f1).spaceBetween( fragments.get(f2) );
	}

	private void checkFragments() throws VitoException {
		for (int i=0; i<fragments.size()-1; i++) {
			// A negative space means overlapping fragments; touching ones, as a split leaves them,
			// are valid.
			if (spaceBetween(i,i+1)<0) {
				throw new VitoException(
					String.format(
						"invalid fragments state : overlapping of %dth with its following neighbour",
						i));
			}
		}
	}

	private DefinedUInt findFragmentAt(final int indexInAlignment) {
		for (int i=fragments.size()-1; i>=0; i--) {
			FragmentMapping frag=fragments.get(i);
			if (frag.hasIndexInAlignment(indexInAlignment)) {
				return new DefinedUInt(i);
			}
		}
		return new DefinedUInt();
	}

	/**
	 * Splits only when the column lies strictly inside a fragment. For a fragment at 4 with chain
	 * index 2, splitting at 5 keeps one residue in the first part and starts the second part at
	 * column 5 with chain index 3. A column at a fragment's start, or in no fragment, leaves the
	 * list unchanged and returns false.
	 */
	boolean splitFragmentAt(final int indexInAlignment) {
		DefinedUInt fi=findFragmentAt(indexInAlignment);
		if (fi.isDefined()) {
			FragmentMapping f=fragments.get(fi.getValue());
			int len= indexInAlignment - f.getIndexInAlignment();
			if ((len!=0) && (len!=f.getLength())) {
				FragmentMapping newFrag=new FragmentMapping(
					indexInAlignment, f.getLastAlignmentIndex()-indexInAlignment);
				newFrag.setIndexInChain( f.getIndexInChain().getValue()+len );
				int it=fragments.indexOf(f);
				fragments.add(it+1, newFrag);
				f.setLength(len);
				return true;
			} else return false;
		} else return false;
	}

	boolean splitFragmentAfter(final int indexInAlignment) {
		return splitFragmentAt(indexInAlignment+1);
	}

	/**
	 * Sums the gaps between consecutive fragments, either from fragmentIndex to the last one or
	 * from the first one up to fragmentIndex.
	 */
	private int spaceUntilEnd(final int fragmentIndex, final boolean towardsEnd) {
		int res=0;
		if (towardsEnd) {
			for (int f=fragmentIndex; f<fragments.size()-1; f++) {
				res+= spaceBetween(f, f+1);
			}
		} else {
			for (int f=0; f<fragmentIndex; f++) {
				res+= spaceBetween(f, f+1);
			}
		}
		return res;
	}

	private void resolveOverlapping(final int fragmentIndex) throws VitoException {
		/* from index to last : if negative space, increase next fragment */
		for (int f=fragmentIndex; f<fragments.size()-1; f++) {
			int space=spaceBetween(f, f+1);
			if (space<0) {
				fragments.get(f+1).addToIndexInAlignment(-space);
			}
		}
		if (spaceUntilEnd(fragments.size()-1, true)<0) {
			throw new VitoException("internal error : fragment overlapping resolution");
		}
		/* from index to first : if negative space, increase preceding fragment */
		for (int f=fragmentIndex; f>0; f--) {
			int space=spaceBetween(f-1, f);
			if (space<0) {
				fragments.get(f-1).addToIndexInAlignment(-space);
			}
		}
		if (spaceUntilEnd(0, false)<0) {
			throw new VitoException("internal error : fragment overlapping resolution");
		}
	}

	private void logDebug(@SuppressWarnings("unused") final String m) {
	}

	private void moveFragment(
		final int fragmentIndex,
		final int indelCount,
		final boolean shiftAllAfter) throws VitoException {

		checkIndex(fragmentIndex);
		// A right move is always allowed. A left move needs enough free room: the first fragment
		// needs its own start column, and a later one needs the summed gaps before it. Without
		// that room the move is silently skipped.
		boolean canMove=false;
		FragmentMapping frag=fragments.get(fragmentIndex);
		if (indelCount>0) canMove=true;
		else if (indelCount<0) {
			if (fragmentIndex>0) {
				canMove= canMove || (spaceUntilEnd(fragmentIndex, false)>=-indelCount);
			}
			else {
				canMove= canMove || frag.getIndexInAlignment()>=-indelCount;
			}
		}
		if (canMove) {
			// Shifting all later fragments by the same amount keeps their spacing, so no overlap
			// resolution is needed.
			if (shiftAllAfter){
				logDebug(String.format("ChainMapping::moveFragment all ind=%d n=%d", fragmentIndex, indelCount));
				for (int i=fragmentIndex; i<fragments.size(); i++) {
					FragmentMapping frg=fragments.get(i);
					frg.addToIndexInAlignment(indelCount);
				}
			} else {
				logDebug(String.format("ChainMapping::moveFragment only ind=%d n=%d", fragmentIndex, indelCount));
				frag.addToIndexInAlignment(indelCount);
				resolveOverlapping(fragmentIndex);
			}
		}
	}

	/**
	 * The index is not advanced after a merge, so three touching fragments collapse into one; the
	 * merged fragment keeps the first one's chain index.
	 */
	private void mergeFragments() {
		int f=0;
		while (f<fragments.size()-1) {
			if (spaceBetween(f, f+1)==0) {
				FragmentMapping f1=fragments.get(f);
				FragmentMapping f2=fragments.get(f+1);
				f1.setLength( f1.getLength()+f2.getLength() );
				fragments.remove(f+1);
			} else f++;
		}
	}

	/**
	 * Returns the first fragment starting at or after the column. It is undefined when the last
	 * fragment starts before the column, and 0 when every fragment starts at or after it.
	 */
	private DefinedUInt findFragmentAfter(final int indexInAlignment) {
		int max=fragments.size()-1;
		int i;
		for (i=max; i>=0; i--) {
			FragmentMapping frag=fragments.get(i);
			if (frag.getIndexInAlignment()<indexInAlignment) break;
		}
		if (i!=max) {
			return new DefinedUInt(i+1);
		} else return new DefinedUInt();
	}

	/**
	 * Inside a fragment, the split makes only the residues from the column onward move; at a
	 * fragment's start the whole fragment moves. In a gap, the next fragment moves, and with none
	 * after it nothing moves.
	 */
	void insertIndel(
		final int indexInAlignment,
		final int indelCount,
		final boolean shiftAllAfter) throws VitoException {

		if (indelCount==0) {
			throw new VitoException("cannot insert 0 indel in fragment");
		} else {
			checkFragments();
			DefinedUInt fi=findFragmentAt(indexInAlignment);
			if (fi.isDefined() ) {
				if (splitFragmentAt(indexInAlignment)) {
					moveFragment(fi.getValue()+1, indelCount, shiftAllAfter);
				} else {
					moveFragment(fi.getValue(), indelCount, shiftAllAfter);
				}
			} else {
				fi=findFragmentAfter(indexInAlignment);
				if (fi.isDefined()) {
					moveFragment(fi.getValue(), indelCount, shiftAllAfter);
				}
			}
			mergeFragments();
		}
	}

	/**
	 * A deletion moves the containing or next fragment left by indelCount, without splitting; a
	 * zero count is not rejected here.
	 */
	public void deleteIndel(
		final int indexInAlignment,
		final int indelCount,
		final boolean shiftAllAfter) throws VitoException {

		checkFragments();
		DefinedUInt fi=findFragmentAt(indexInAlignment);
		if (!fi.isDefined()) fi=findFragmentAfter(indexInAlignment);
		if (fi.isDefined()) {
			moveFragment(fi.getValue(), -indelCount, shiftAllAfter);
		}
		mergeFragments();
	}

	/**
	 * move fragment to next fragment.
	 * @param indexInAlignment
	 * @return number of position moved
	 * @throws VitoException
	 */
	int moveFragmentToNext(final int indexInAlignment) throws VitoException {
		DefinedUInt fi=findFragmentAt(indexInAlignment);
		if (!fi.isDefined()) fi=findFragmentAfter(indexInAlignment);
		if (fi.isDefined()) {
			int f=fi.getValue();
			if (f<fragments.size()-1) {
				int n= spaceBetween(f, f+1);
				moveFragment(f, n, false);
				mergeFragments();
				return n;
			}
		}
		mergeFragments();
		return 0;
	}

	/**
	 * Returns the last fragment that starts before the column; undefined when the first fragment
	 * already starts at or after it.
	 */
	private DefinedUInt findFragmentBefore(final int indexInAlignment) {
		int i;
		for (i=0; i<fragments.size(); i++) {
			FragmentMapping frag=fragments.get(i);
			if (frag.getIndexInAlignment()>=indexInAlignment) break;
		}
		if (i>0) {
			return new DefinedUInt(i-1);
		} else return new DefinedUInt();
	}

	/**
	 * move fragment to previous fragment.
	 * @param indexInAlignment
	 * @return number of position moved
	 * @throws VitoException
	 */
	int moveFragmentToPrevious(final int indexInAlignment) throws VitoException {
		DefinedUInt fi=findFragmentAt(indexInAlignment);
		if (!fi.isDefined()) fi=findFragmentBefore(indexInAlignment);
		if (fi.isDefined()) {
			int f=fi.getValue();
			if (f>0) {
				int n= spaceBetween(f-1, f);
				moveFragment(f, -n, false);
				mergeFragments();
				return n;
			}
		}
		mergeFragments();
		return 0;
	}

	@Override
	public String toString() {
		return fragments.toString();
	}
}
