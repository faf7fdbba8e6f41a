package org.renvivex.libvito2.contactmap;

import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.pdb.PDBAtom;
import org.renvivex.libvito2.pdb.PDBAtomGroup;
import org.renvivex.libvito2.pdb.PDBChain;

public class CBCBContactMap extends ContactMap {

	CBCBContactMap(PDBChain ch1, PDBChain ch2) {
		super(ch1, ch2);
	}

	// compute contact map based on centroided CB atoms
	// warning : if apply to the same pair of chains, self contacts are not mapped (i.e. contact(g,g) is not mapped)
	void compute(String label) {
		int s1 = chain1.getGroupCount();
		int s2 = chain2.getGroupCount();

		int totalContactCount = 0;
		int LawrenceBryantExcluded = 0;
		int centroid1Failures = 0;
		int centroid2Failures = 0;
		int distanceFailures = 0;

		for (int i = 0; i < s1; ++i) {
			PDBAtomGroup group1 = chain1.getGroup(i);

			// Within one chain only pairs with j > i are visited, so each pair is seen once and a
			// group is never paired with itself; between two chains every pair is visited.
			for (int j = (chain1 == chain2) ? i + 1 : 0; j < s2; ++j) {
				PDBAtomGroup group2 = chain2.getGroup(j);
				// Counts every visited pair, including those excluded or failing below.
				++totalContactCount;

				// Lawrence / Bryant criterion : within a chain, residues closer than 5 in sequence are excluded
				if ((chain1 == chain2) && (Math.abs(group1.getResidueSeq() - group2.getResidueSeq()) < 5)) {
					++LawrenceBryantExcluded;
					continue;
				}

				PDBAtom pdbatom1 = null, pdbatom2 = null;
				boolean ok = true;
				try {
					pdbatom1 = group1.buildCentroid();
				}
				catch (Exception e) {
					ok = false;
					// An exception without a message still marks the pair as failed, but nothing
					// is logged.
					if (e.getMessage() != null)
						Logger.logWarning(String.format("ignoring invalid group in contact map computation : %s", e.getMessage()));
				}
				try {
					// The second centroid is built only if the first one succeeded. A failed first
					// centroid is counted here only.
					if (ok)
						pdbatom2 = group2.buildCentroid();
					else
						++centroid1Failures;
				}
				catch (Exception e) {
					ok = false;
					if (e.getMessage() != null)
						Logger.logWarning(String.format("ignoring invalid group in contact map computation : %s", e.getMessage()));
				}

				if (ok) {
					double sqDist = pdbatom1.squareDist(pdbatom2);

					// keep only contacts with 4 <= d <= 10 angstroms (compared on squared distances)
					if ((sqDist < 16.0) || (sqDist > 100.0)) {
						++distanceFailures;
						continue;
					}

					// add new contact
					Contact cbcb = new Contact(group1, group2);
					// Stores the real distance, which also sets the discrete distance class of the
					// contact.
					cbcb.setDistance(Math.sqrt(sqDist));
					addContact(cbcb);
				}
				else {
					if (pdbatom1 != null)
						++centroid2Failures;
					continue;
				}
			}
		}

		// A null label gives an empty prefix.
		Logger.logDebug((label == null ? "" : label) + "contact map between '" + chain1.toString() + "' and '" + chain2.toString() + "' :");
		Logger.logDebug(String.valueOf(totalContactCount) + " total contact(s)");
		Logger.logDebug(String.valueOf(LawrenceBryantExcluded) + " contact(s) excluded due to Lawrence/Bryant criterion");
		Logger.logDebug(String.valueOf(centroid1Failures) + " contact(s) failed to build centroid #1");
		Logger.logDebug(String.valueOf(centroid2Failures) + " contact(s) failed to build centroid #2");
		Logger.logDebug(String.valueOf(distanceFailures) + " contact(s) excluded because of distance (not 4 < d < 10)");
		Logger.logDebug(String.valueOf(contacts.size()) + " valid contact(s)");
	}
}
