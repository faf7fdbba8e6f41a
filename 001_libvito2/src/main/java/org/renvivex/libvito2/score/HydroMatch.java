/*
 * Scores how well two aligned residue strings agree in hydrophobicity. Each residue letter is put
 * into one of three classes, and the table score for the class pair at each column is added to a
 * total. Both strings must have the same nonzero length and hold only listed codes or '/';
 * otherwise matchingHydrophobicity throws VitoException.
 */
package org.renvivex.libvito2.score;

import org.renvivex.libvito2.misc.VitoException;

/** compute hydrophobicity matching score. */
public class HydroMatch {

	private String sequence1;
	private String sequence2;

	/**
	 * initialisation constructor.
	 * @param seq1 first sequence
	 * @param seq2 second sequence
	 */
	public HydroMatch(final String seq1,final String seq2) {
		sequence1=seq1;
		sequence2=seq2;
	}

	/**
	 * Indexed by the classes of the two residues: the same class scores 2, neighbouring classes 1,
	 * and classes 0 and 2 score 0, so a column of 'K' against 'L' adds 0.
	 */
	private static int[][] hydroMatchScore= {
		{ +2, + 1, 0 },
		{ +1, + 2, 1 },
		{ 0 , +1,  2 }
	};

	/**
	 * Built on first use by getHydroClasses and then shared by all instances; the gap signs '-'
	 * and '.' get classes 0 and 1 like residues.
	 */
	private static HydroClass[] hydroClasses;

	private HydroClass[] getHydroClasses() {
		if (hydroClasses==null) {
			hydroClasses=new HydroClass[] {
				new HydroClass('H',0),
				new HydroClass('N',0),
				new HydroClass('Q',0),
				new HydroClass('E',0),
				new HydroClass('D',0),
				new HydroClass('K',0),
				new HydroClass('R',0),
				new HydroClass('-',0),
				new HydroClass('G',1),
				new HydroClass('A',1),
				new HydroClass('P',1),
				new HydroClass('S',1),
				new HydroClass('T',1),
				new HydroClass('C',1),
				new HydroClass('.',1),
				new HydroClass('V',2),
				new HydroClass('I',2),
				new HydroClass('L',2),
				new HydroClass('M',2),
				new HydroClass('Y',2),
				new HydroClass('W',2),
				new HydroClass('F',2)
			};
		}
		return hydroClasses;
	}

	private class HydroClass {
		char aa;
		int  hclass;
		public HydroClass(char residue, int hydroClass) {
			aa=residue;
			hclass=hydroClass;
		}
	}

	/**
	 * Linear search of the table; any unlisted code, including lowercase letters and '/', throws.
	 */
	private int getHydroClass(final char res) throws VitoException {
		for (HydroClass hc: getHydroClasses()) {
			if (hc.aa==res) return hc.hclass;
		}
		throw new VitoException(
			String.format("getHydroClass() :  unknown residue code %c", res));
	}

	/**
	 * returns the total hydrophobicity matching score.
	 * @return score
	 * @throws VitoException
	 */
	public int matchingHydrophobicity() throws VitoException {
		int l1=sequence1.length();
		int l2=sequence2.length();
		if (l1!=l2) throw new VitoException(
			String.format("Hydrophobicity matching : non matching sequence lengths (%d <-> %d)\n",l1,l2)
		);
		if (l1==0) throw new VitoException("Hydrophobicity matching : invalid zero sequence length");
		int score=0;
		for (int i=0; i<l1; i++) {
			char res1=sequence1.charAt(i);
			char res2=sequence2.charAt(i);
			// A '/' in the first string marks an unscored column and must face '/' in the second;
			// a '/' only in the second string fails in getHydroClass.
			if (res1!='/') {
				int class1=getHydroClass(res1);
				int class2=getHydroClass(res2);
				score+= hydroMatchScore[class1][class2];
			} else {
				if (res2!='/') {
					throw new VitoException("Hydrophobicity matching : non matching sequence count");
				}
			}
		}
		return score;
	}


}
