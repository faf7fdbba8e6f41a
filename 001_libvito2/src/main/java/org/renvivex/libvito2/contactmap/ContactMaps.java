/*
 * Builds one CB-CB contact map for each protein chain against itself and one for each pair of
 * distinct protein chains, skipping chains of any other type. The list is created by
 * computeContactMaps, so that method must run before the count or the getter is used, and each run
 * replaces the earlier list.
 */
package org.renvivex.libvito2.contactmap;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.pdb.PDBStructure;

public class ContactMaps {

	PDBStructure struct;
	private List<ContactMap> contactMaps;

	public ContactMaps(PDBStructure structure) {
		struct = structure;
	}

	public int getContactMapCount() {
		return contactMaps.size();
	}

	public ContactMap getContactMap(int i) throws VitoException {
		if (i >= contactMaps.size())
			throw new VitoException(String.format("invalid contact map index %d", i));
		return contactMaps.get(i);
	}

	public void computeContactMaps(String label) {

		contactMaps = new ArrayList<ContactMap>();

		// Maps are added chain by chain: for protein chains A, B and C the list is A/A, A/B, A/C,
		// B/B, B/C, C/C.
		for (int c = 0; c < struct.getChainCount(); ++c) {
			PDBChain chain1 = struct.getChain(c);
			if (chain1.getType() != PDBChain.ChainType.Protein)
				continue;
			{
				// compute self contact map for monomer
				CBCBContactMap ccmap = new CBCBContactMap(chain1, chain1);
				ccmap.compute(label + ", self mapping : ");
				ccmap.setComment("Monomeric PKB - chain " + chain1.getChainId());
				contactMaps.add(ccmap);
			}
			// compute cross contact maps for multimers
			for (int d = c + 1; d < struct.getChainCount(); ++d) {
				PDBChain chain2 = struct.getChain(d);
				if (chain2.getType() == PDBChain.ChainType.Protein) {
					CBCBContactMap ccmap = new CBCBContactMap(chain1, chain2);
					ccmap.compute(label + ", chain cross mapping : ");
					ccmap.setComment("Multimeric PKB - chain " + chain1.getChainId() + '/' + chain2.getChainId());
					contactMaps.add(ccmap);
				}
			}
		}
	}
}
