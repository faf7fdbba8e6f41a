/*
 * Computes knowledge-based threading energies. Contact maps are built from the template structure,
 * and each contact's two residues are mapped to alignment columns through the template entry. The
 * residues that every threaded entry has at those columns are scored with ThreadingMatrix. Per
 * contact the score is averaged over the entries, and per map these averages are summed into one
 * PKBScore.
 */
package org.renvivex.libvito2.score;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.align.AlignEntry;
import org.renvivex.libvito2.align.AlignEntryPIR;
import org.renvivex.libvito2.contactmap.Contact;
import org.renvivex.libvito2.contactmap.ContactMap;
import org.renvivex.libvito2.contactmap.ContactMaps;
import org.renvivex.libvito2.cursor.Cursor2d;
import org.renvivex.libvito2.cursor.PDBStructureCursor;
import org.renvivex.libvito2.misc.VitoException;
import org.renvivex.libvito2.pdb.PDBStructure;
import org.generic.bean.definedvalue.DefinedDouble;

/** threading scores. */
public class Threading {

	private static PKBScore singleThreading(
		final AlignEntryPIR entry,
		final ContactMap contactMap,
		final List<AlignEntry> threadingList) throws VitoException {

		// Only contacts that are mapped and free of gaps in every entry are counted and add to the
		// energy.
		int validContactCount=0;
		double totalEnergy=0.0;
		try {
			PDBStructureCursor c1;
			PDBStructureCursor c2;
			for (int c=0; c<contactMap.getContactCount(); c++) {
				Contact ct=contactMap.getContact(c);

				int res1ChainIndex=ct.getGroup1().getChainIndex();
				int res2ChainIndex=ct.getGroup2().getChainIndex();

				int res1IndexInChain=ct.getGroup1().getIndexInParentChain().getValue();
				int res2IndexInChain=ct.getGroup2().getIndexInParentChain().getValue();

				c1=new PDBStructureCursor(res1ChainIndex, res1IndexInChain);
				c2=new PDBStructureCursor(res2ChainIndex, res2IndexInChain);

				// Any VitoException raised inside this block, whether from mapping or from reading
				// residues, drops only the current contact.
				try {
					// Template contacts are mapped through the template entry; a residue that
					// cannot be mapped throws and the contact is skipped by the catch below.
					Cursor2d ac1=entry.getSequenceMapping().mapPdbToEntry(c1);
					Cursor2d ac2=entry.getSequenceMapping().mapPdbToEntry(c2);

					DefinedDouble contactEnergy=new DefinedDouble();
					int n=0;

					for (int e=0; e<threadingList.size(); e++) {
						AlignEntry ent=threadingList.get(e);

						char res1=ent.getResidueCode(ac1);
						char res2=ent.getResidueCode(ac2);

						// One gap in any entry discards the whole contact, not just that entry's
						// share.
						if ((res1=='-') || (res1=='.') || (res2=='-') || (res2=='.')) {
							contactEnergy.undefine();
							break;
						} else {
							// Letters become indices from 'A', so 'C' is 2; i3 is the contact's
							// distance index, and the energy is each residue's MATH term plus the
							// MATB pair term.
							int i1=res1-'A';
							int i2=res2-'A';
							int i3=ct.getIDistance().getValue();
							int v= ThreadingMatrix.MATH[i1][i3]
							     + ThreadingMatrix.MATH[i2][i3]
							     + ThreadingMatrix.MATB[i1][i2][i3];
							if (!contactEnergy.isDefined()) {
								contactEnergy.setValue(0.0);
							}
							contactEnergy.add(v);
						}

						n++;
					}

					// Dividing by n averages over the entries; for example, three entries scoring
					// 4, 6 and 8 add 6 to totalEnergy.
					if (contactEnergy.isDefined()) {
						assert n==threadingList.size();
						contactEnergy.div(n);
						totalEnergy+= contactEnergy.getValue();
						validContactCount++;
					}

				} catch (VitoException e) { /* unmapped residue : skip */}

			}
			PKBScore res= new PKBScore();
			res.setEnergy(totalEnergy);
			res.setContactCount(validContactCount);
			res.setComment( contactMap.getComment() );
			return res;
		} catch (VitoException e) { throw e; }
	}

	/**
	 * computes all threading scores.
	 * @param template
	 * @param model
	 * @param threadingList
	 * @return a list of PKB, one entry per contact map in template
	 * @throws VitoException
	 */
	public static List<PKBScore> computeThreadingScores(
			final AlignEntryPIR template,
			final AlignEntryPIR model,
			final List<AlignEntry> threadingList) throws VitoException {

		List<PKBScore> res=new ArrayList<PKBScore>();

		/* compute contact maps from template */
		PDBStructure templStructure=template.getStructure();
		ContactMaps templContactMaps=new ContactMaps(templStructure);
		templContactMaps.computeContactMaps(template.getProteinCode());

		/* perform all the potential threading for a model, considering a set of alignments */
		for (int i=0; i<templContactMaps.getContactMapCount(); i++) {
			ContactMap templContactMap=templContactMaps.getContactMap(i);
			PKBScore score=singleThreading(template, templContactMap, threadingList);
			// The model only supplies this residue count, the same for every map; the energies
			// come from the template and the entries.
			score.setResidueCount( model.getTotalDefinedResidueCount() );
			res.add(score);
		}

		return res;
	}

}
