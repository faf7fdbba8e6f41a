/*
 * Models one residue as an ordered list of atoms, plus a residue name, the sequence number from
 * the input, an optional parent chain, an index within that chain and a secondary-structure tag.
 * addAtom also sets each atom's parent link, which lets an atom's PDB line read the residue name,
 * chain id and sequence number from here; that, and getChainId, need the chain to be set. A static
 * map, built lazily, links three-letter residue names to one-letter codes in both directions.
 * generateFromResidueCode creates empty named atoms from a code, and getResidueAtomCount predicts
 * how many. buildCentroid derives a side-chain pseudo-atom from backbone and CB positions.
 */
package org.renvivex.libvito2.pdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.renvivex.libvito2.misc.Vector3d;
import org.renvivex.libvito2.misc.VitoException;
import org.generic.bean.definedvalue.DefinedUInt;

/**
 * <PDBAtomGroup>
 */
public class PDBAtomGroup implements Iterable<PDBAtom>
{
	/**
	 * Starts with no chain, no atoms, no residue name, an undefined chain index and Coil
	 * structure.
	 */
	public PDBAtomGroup(int seqNum)
	{
		this.fileResidueSeq = seqNum;
		this.parentChain = null;
		this.secondaryStructure = SecondaryStructure.Coil;
		this.indexInParentChain = new DefinedUInt();
		atoms = new ArrayList<>();
	}

	// methods

	public int getResidueSeq()
	{
		return fileResidueSeq;
	}

	void setResidueSeq(int seq)
	{
		fileResidueSeq = seq;
	}

	char getChainId()
	{
		return parentChain.getChainId();
	}

	public int getChainIndex()
	{
		return parentChain.getChainIndex();
	}

	void setParentChain(PDBChain chain)
	{
		this.parentChain = chain;
	}

	static boolean init = false;
	static Map<String, Character> residueCodes;

	/**
	 * Filled on the first call and reused afterwards; it covers the twenty standard residues plus
	 * PYL and SEC.
	 */
	static Map<String, Character> getResidueCodes()
	{
		if(!init)
		{
			init = true;
			residueCodes = new HashMap<>();
			residueCodes.put("ALA", 'A');
			residueCodes.put("CYS", 'C');
			residueCodes.put("ASP", 'D');
			residueCodes.put("GLU", 'E');
			residueCodes.put("PHE", 'F');
			residueCodes.put("GLY", 'G');
			residueCodes.put("HIS", 'H');
			residueCodes.put("ILE", 'I');
			residueCodes.put("LYS", 'K');
			residueCodes.put("LEU", 'L');
			residueCodes.put("MET", 'M');
			residueCodes.put("ASN", 'N');
			residueCodes.put("PRO", 'P');
			residueCodes.put("GLN", 'Q');
			residueCodes.put("ARG", 'R');
			residueCodes.put("SER", 'S');
			residueCodes.put("THR", 'T');
			residueCodes.put("VAL", 'V');
			residueCodes.put("TRP", 'W');
			residueCodes.put("TYR", 'Y');

			// other letter codes (O, U)
			residueCodes.put("PYL", 'O'); // pyrrolysine
			residueCodes.put("SEC", 'U'); // selenocysteine
		}
		return residueCodes;
	}

	/**
	 * Reverse lookup by a linear scan of the map, e.g. 'F' returns "PHE". Any code not in the map,
	 * including '.', throws.
	 */
	static String residueCodeToString(char code) throws VitoException
	{
		Map<String, Character> nameMap = getResidueCodes();
		for(String k : nameMap.keySet())
			if(nameMap.get(k) == code)
				return k;
		throw new VitoException("no residue with code '" + code + "'");
	}

	/**
	 * Only these seven names count, and matching is exact and case-sensitive.
	 */
	public boolean isHeteroResidue()
	{
		return residueName.equals("CME") || residueName.equals("MSE") ||
				residueName.equals("SEP") || // Phosphoserine
				residueName.equals("TPO") || // Phosphothreonine
				residueName.equals("CSO") ||
				residueName.equals("PTR") || // Phosphotyrosine
				residueName.equals("LLP"); // LysinePyridoxal-5-phosphate
	}

	String getResidueName()
	{
		return residueName;
	}

	/**
	 * A code outside the map throws before assignment, so the previous name stays in place.
	 */
	public void setResidueName(char resCode) throws VitoException
	{
		residueName = residueCodeToString(resCode);
	}

	void setResidueName(String name)
	{
		residueName = name;
	}

	public DefinedUInt getIndexInParentChain()
	{
		return indexInParentChain;
	}

	void setIndexInParentChain(int i)
	{
		indexInParentChain.setValue(i);
	}

	/**
	 * Names not in the map, such as MSE, give '.'.
	 */
	char getResidueCode()
	{
		Map<String, Character> codeMap = getResidueCodes();
		Character res = codeMap.get(residueName);
		if(res == null)
			return '.'; // undefined residue ?
		else return res;
	}

	public int getAtomCount()
	{
		return atoms.size();
	}

	public PDBAtom getAtom(int i)
	{
		return atoms.get(i);
	}

	public void addAtom(PDBAtom atom)
	{
		atom.setParentGroup(this);
		atoms.add(atom);
	}

	/**
	 * Scans from the end, so when names repeat the atom added last is returned; returns null when
	 * nothing matches.
	 */
	public PDBAtom findAtom(String name)
	{
		for(int i = atoms.size() - 1; i >= 0; i--)
		{
			PDBAtom res = atoms.get(i);
			if(res.getAtomName().equals(name))
				return res;
		}
		return null;
	}

	/**
	 * Requires each of CA, N, C and O to be present with a fully defined position.
	 */
	boolean hasCompleteBackbone()
	{
		PDBAtom at;
		at = findAtom("CA");
		if(at == null || !at.getPosition().isDefined())
			return false;
		at = findAtom("N");
		if(at == null || !at.getPosition().isDefined())
			return false;
		at = findAtom("C");
		if(at == null || !at.getPosition().isDefined())
			return false;
		at = findAtom("O");
		if(at == null || !at.getPosition().isDefined())
			return false;
		return true;
	}

	/**
	 * Target distance from CA to the centroid built by buildCentroid.
	 */
	private final double DIS_PMF = 2.4;

	/**
	 * Builds a new atom placed at the side-chain centroid position, at DIS_PMF
	 * from the alpha carbon.
	 */
	public PDBAtom buildCentroid() throws Exception
	{
		final PDBAtom ca = findAtom("CA");
		if(ca == null)
		{
			throw (new Exception("cannot build centroid : no alpha carbon found in group " + toString()));
		}
		final PDBAtom cb = findAtom("CB");
		Vector3d newpos;

		if(cb == null)
		{ // no CB, probably a glycine, create a CB-like atom
			// Without CB, the offset is a fixed mix of u (CA→N), v2 and w (the normal of the
			// N-CA-C plane), scaled by 2.4/1.54 ≈ 1.56. These vectors are not normalised, so the
			// offset length depends on the bond lengths.
			final double sc1 = -0.36;
			final double sc2 = 0.26;
			final double sc3 = 0.58;
			final PDBAtom cc = findAtom("C");
			final PDBAtom nh = findAtom("N");
			if(cc == null || nh == null)
			{
				throw (new Exception("cannot build centroid : no C/N atom found in group"));
			}
			final Vector3d u = nh.getPosition().subNew(ca.getPosition());
			final Vector3d v = cc.getPosition().subNew(ca.getPosition());
			final Vector3d w = u.crossProduct(v);
			// v2 lies in the N-CA-C plane, perpendicular to u.
			final Vector3d v2 = u.crossProduct(w);
			double dist = DIS_PMF / 1.54; // get to the average
											// distance CA-CB
			final Vector3d tmp = u.mulNew(sc1);
			tmp.add(v2.mulNew(sc2));
			tmp.add(w.mulNew(sc3));
			tmp.mul(dist);
			newpos = ca.getPosition().addNew(tmp);
		}
		else
		{ // Ca - Cb vector
			double dist = ca.squareDist(cb);
			// A near-zero squared distance is rejected because the next step divides by its root.
			if(Math.abs(dist) < 1e-3)
			{
				throw (new Exception("cannot build centroid : CA and CB are too close in group"));
			}
			// Example: with CB 1.53 from CA, the factor is 2.4/1.53 ≈ 1.57, so the centroid lies
			// 2.4 from CA along CA→CB.
			dist = DIS_PMF / Math.sqrt(dist);
			final Vector3d tmp = cb.getPosition().subNew(ca.getPosition());
			tmp.mul(dist);
			newpos = ca.getPosition().addNew(tmp);
		}

		// The result carries only a position: it has no name, record type or parent, and it is not
		// added to this group.
		final PDBAtom res = new PDBAtom();
		res.getPosition().set(newpos);
		return res;
	}

	/**
	 * Only the name is set, so position and the other fields stay undefined until filled.
	 */
	void generateAtom(String atomName)
	{
		final PDBAtom at = new PDBAtom();
		at.setAtomName(atomName);
		addAtom(at);
	}

	/**
	 * The order N, C, O, CA fixes the first four atom indices; it differs from the N, CA, C, O
	 * order in PDBAtom's sample records.
	 */
	void generateBackBone()
	{
		generateAtom("N");
		generateAtom("C");
		generateAtom("O");
		generateAtom("CA");
	}

	/**
	 * Backbone and CB are added before the code is checked. An unknown code throws after four or
	 * five atoms are already in the group, and that includes O and U, which the name map accepts.
	 */
	void generateFromResidueCode(char resCode) throws VitoException
	{
		generateBackBone();

		if(resCode != 'G') generateAtom("CB");

		switch(resCode)
		{

			case 'A': // Alanine
			case 'G': // Glycine
				break;

			case 'C': // Cysteine
				generateAtom("SG");
				break;

			case 'D': // Aspartic acid
				generateAtom("CG");
				generateAtom("OD1");
				generateAtom("OD2");
				break;

			case 'E': // Glutamic acid
				generateAtom("CG");
				generateAtom("CD");
				generateAtom("OE1");
				generateAtom("OE2");
				break;

			case 'F': // Phenylalanine
				generateAtom("CG");
				generateAtom("CD1");
				generateAtom("CD2");
				generateAtom("CE1");
				generateAtom("CE2");
				generateAtom("CZ");
				break;

			case 'H': // Histidine
				generateAtom("CG");
				generateAtom("ND1");
				generateAtom("CD2");
				generateAtom("NE2");
				generateAtom("CE1");
				break;

			case 'I': // Isoleucine
				generateAtom("CG1");
				generateAtom("CG2");
				generateAtom("CD1");
				break;

			case 'K': // Lysine
				generateAtom("CG");
				generateAtom("CD");
				generateAtom("CE");
				generateAtom("NZ");
				break;

			case 'L': // Leucine
				generateAtom("CG");
				generateAtom("CD1");
				generateAtom("CD2");
				break;

			case 'M': // Methionine
				generateAtom("CG");
				generateAtom("SD");
				generateAtom("CE");
				break;

			case 'N': // Asparagine
				generateAtom("CG");
				generateAtom("OD1");
				generateAtom("ND2");
				break;

			case 'P': // Proline
				generateAtom("CG");
				generateAtom("CD");
				break;

			case 'Q': // Glutamine
				generateAtom("CG");
				generateAtom("CD");
				generateAtom("OE1");
				generateAtom("NE2");
				break;

			case 'R': // Arginine
				generateAtom("CG");
				generateAtom("CD");
				generateAtom("NE");
				generateAtom("CZ");
				generateAtom("NH1");
				generateAtom("NH2");
				break;

			case 'S': // Serine
				generateAtom("OG");
				break;

			case 'T': // Threonine
				generateAtom("OG1");
				generateAtom("CG2");
				break;

			case 'V': // Valine
				generateAtom("CG1");
				generateAtom("CG2");
				break;

			case 'W': // 	Tryptophan
				generateAtom("CG");
				generateAtom("CD1");
				generateAtom("NE1");
				generateAtom("CD2");
				generateAtom("CE2");
				generateAtom("CE3");
				generateAtom("CZ2");
				generateAtom("CZ3");
				generateAtom("CH2");
				break;

			case 'Y': // 	Tyrosine
				generateAtom("CG");
				generateAtom("CD1");
				generateAtom("CD2");
				generateAtom("CE1");
				generateAtom("CE2");
				generateAtom("CZ");
				generateAtom("OH");
				break;

			default:
				throw (new VitoException("unknown residue code '" + resCode + "'"));
		}
	}

	enum SecondaryStructure
	{
		Coil,
		Alpha,
		Beta
	}

	SecondaryStructure getSecondaryStructure()
	{
		return secondaryStructure;
	}

	void setSecondaryStructure(SecondaryStructure sec)
	{
		secondaryStructure = sec;
	}

	/**
	 * Appends the atoms' own position objects rather than copies, so changing an entry moves that
	 * atom.
	 */
	void getAtomsPosition(List<Vector3d> v)
	{
		for(PDBAtom a : atoms)
			v.add(a.getPosition());
	}

	/**
	 * Must stay in step with generateFromResidueCode: 4 backbone atoms, plus CB except for
	 * glycine, plus the side-chain atoms. For example, 'F' gives 5 + 6 = 11 and 'G' gives 4.
	 */
	public static int getResidueAtomCount(char resCode) throws VitoException
	{
		int res = resCode == 'G' ? 4 : 5;
		switch(resCode)
		{
			case 'A': // Alanine
			case 'G': // Glycine
				break;

			case 'C': // Cysteine
				res++;
				break;

			case 'D': // Aspartic acid
				res += 3;
				break;

			case 'E': // Glutamic acid
				res += 4;
				break;

			case 'F': // Phenylalanine
				res += 6;
				break;

			case 'H': // Histidine
				res += 5;
				break;

			case 'I': // Isoleucine
				res += 3;
				break;

			case 'K': // Lysine
				res += 4;
				break;

			case 'L': // Leucine
				res += 3;
				break;

			case 'M': // Methionine
				res += 3;
				break;

			case 'N': // Asparagine
				res += 3;
				break;

			case 'P': // Proline
				res += 2;
				break;

			case 'Q': // Glutamine
				res += 4;
				break;

			case 'R': // Arginine
				res += 6;
				break;

			case 'S': // Serine
				res++;
				break;

			case 'T': // Threonine
				res += 2;
				break;

			case 'V': // Valine
				res += 2;
				break;

			case 'W': // 	Tryptophan
				res += 9;
				break;

			case 'Y': // 	Tyrosine
				res += 7;
				break;

			default:
				throw (new VitoException(String.format("unknown residue code '%c'", resCode)));
		}
		return res;
	}

	// members
	private List<PDBAtom> atoms;
	private int fileResidueSeq; // sequence number in the input data
	private PDBChain parentChain; // null if not associated

	private DefinedUInt indexInParentChain;
	private String residueName;
	private SecondaryStructure secondaryStructure;

	@Override
	public Iterator<PDBAtom> iterator()
	{
		return atoms.iterator();
	}

	/**
	 * The chain shows as '?' when unset; with displayAtoms, each atom's name and position follows
	 * on its own line.
	 */
	String toString(boolean displayAtoms)
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(residueName);
		sb.append(" chain ");
		sb.append(parentChain == null ? '?' : parentChain.getChainId());
		sb.append('/');
		sb.append(fileResidueSeq);
		sb.append(" (");
		sb.append(getAtomCount());
		sb.append(" atoms)");
		if(displayAtoms)
		{
			final int n = atoms.size();
			for(int i = 0; i < n; i++)
			{
				sb.append('\n');
				sb.append(atoms.get(i).toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Flags every atom's cached line so that its coordinate columns are rewritten from the current
	 * position on the next line request. Call this after moving atoms.
	 */
	public void invalidatePDBCoordinates()
	{
		for(final PDBAtom a : atoms)
			a.validatePDBCoordinates(false);
	}

	@Override
	public String toString()
	{
		return toString(false);
	}
}
