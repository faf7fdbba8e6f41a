package org.renvivex.libvito2.score;

/**
 * STAND-IN for the knowledge-based threading potentials, which cannot be had: these are not the
 * real tables. Rows are residue letters less 'A', the last index the contact's distance class
 * 0..5 (Contact.dfunc), weighted W = 6, 5, 4, 3, 2, 1 so that closer contacts weigh more.
 * MATH[a][d] = -round(KD(a) * W[d]) from the Kyte-Doolittle hydropathy: buried hydrophobic
 * residues lower the energy, polar ones raise it. MATB[a][b][d] = 5 * q(a) * q(b) * W[d], with
 * charge q = +1 for K and R, -1 for D and E, 0 otherwise: opposite charges in contact lower the
 * energy, like charges raise it. Letters that are not one of the 20 residues stay 0.
 */
public class ThreadingMatrix {

	public static final int[][] MATH=new int[26][6];
	public static final int[][][] MATB=new int[26][26][6];

	static {
		final int[] w={6, 5, 4, 3, 2, 1};
		final String residues="ARNDCQEGHILKMFPSTWYV";
		final double[] kd={1.8, -4.5, -3.5, -3.5, 2.5, -3.5, -3.5, -0.4, -3.2, 4.5,
				3.8, -3.9, 1.9, 2.8, -1.6, -0.8, -0.7, -0.9, -1.3, 4.2};
		final String charged="KRDE";
		final int[] q={1, 1, -1, -1};
		for (int d=0; d<w.length; d++) {
			for (int r=0; r<residues.length(); r++) {
				MATH[residues.charAt(r)-'A'][d]=(int) -Math.round(kd[r]*w[d]);
			}
			for (int a=0; a<charged.length(); a++) {
				for (int b=0; b<charged.length(); b++) {
					MATB[charged.charAt(a)-'A'][charged.charAt(b)-'A'][d]=5*q[a]*q[b]*w[d];
				}
			}
		}
	}
}
