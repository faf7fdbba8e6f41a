package org.renvivex.libvito2.pdb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivex.libvito2.misc.Vector3d;
import org.renvivex.libvito2.misc.VitoError;
import org.renvivex.libvito2.sequence.ChainSequence;
import org.generic.bean.definedvalue.DefinedUInt;
import org.generic.bean.definedvalue.DefinedValue;
import org.generic.string.StringUtils;

/**
 * Groups are iterated and indexed in the order they were added; each group's index in the chain
 * must equal its position in the list.
 */
public class PDBChain implements Iterable<PDBAtomGroup> {
  // private class fields
  private List<PDBAtomGroup> groups; // contiguous list of groups

  private char chainId;
  private PDBStructure parentStructure;

  private DefinedValue<ChainType> chainType;

  /**
   * Converted to degrees this gives a TAU of 500, outside every TAU range the structure tests
   * accept.
   */
  private final double NO_ANGLE = 500.0;
  /**
   * D2R is pi/180 and R2D is 180/pi.
   */
  private final double D2R = 0.01745329252;
  private final double R2D = 57.295779513;

  /**
   * Always use constructor with chain id.
   *
   * @param id chain id (identifies the chain in parent PDB structure)
   */
  public PDBChain(char id) {
    this.chainId = id;
    this.parentStructure = null;
    this.chainType = new DefinedValue<ChainType>();
    this.groups = new ArrayList<PDBAtomGroup>();
  }

  public enum ChainType {
    Protein,
    Hetero
  }

  public ChainType getType() {
    return chainType.getValue();
  }

  public void setType(ChainType type) {
    this.chainType.setValue(type);
  }

  /**
   * @param structure Parent PDB structure.
   */
  void setParentStructure(PDBStructure structure) {
    this.parentStructure = structure;
  }

  /** @return index of this chain in parent chain sorted structure */
  int getChainIndex() {
    // Requires setParentStructure to have been called first; while the parent is null this throws
    // NullPointerException.
    return this.parentStructure.getChainIndex(this).getValue();
  }

  /** @return ID of current chain: this id identifies the chain in parent structure */
  public char getChainId() {
    return chainId;
  }

  /*-------------------------*/
  /**
   * Add a group to this chain and sets the chain as parent of this group (the parent atom
   * group index is set accordingly to the current number of group of the chain).
   *
   * @param group
   */
  public void addGroup(PDBAtomGroup group) {
    group.setParentChain(this);
    // The index is taken before the add, so it equals the group's position in the list, e.g. the
    // fourth group added gets index 3.
    group.setIndexInParentChain(this.groups.size());
    groups.add(group);
  }

  /** @return number of groups of current chain */
  public int getGroupCount() {
    return groups.size();
  }

  /** Check atom group index, generate an error message if invalid */
  private void checkIndex(int i) throws VitoError {
    // Only the upper bound is checked; a negative i reaches groups.get, which throws
    // IndexOutOfBoundsException.
    if (i >= groups.size()) throw new VitoError("invalid group index " + i + " in chain");
    // TODO improve error handling
  }

  /*-------------------------*/

  /**
   * remove first nGroups groups of current chain
   *
   * @param nGroups
   * @return number of groups actually removed NB: the number of removed groups may be smaller than
   *     expected if the number of groups in the collection is too small
   */
  int removeFirstGroups(int nGroups) {
    int n = 0;
    // Stops early on an empty chain, so asking for 5 on a 3-group chain removes 3 and returns 3.
    for (n = 0; (n < nGroups) && (this.getGroupCount() > 0); n++) {
      groups.remove(0);
    }
    // renumber groups
    for (int j = this.getGroupCount() - 1; j >= 0; j--) {
      groups.get(j).setIndexInParentChain(j);
    }

    return n;
  }

  /**
   * As implied, delete last atom group of current collection
   *
   * <p>NB: it is up to user to check that updating atom serial is unnecessary at this time (should
   * be called before updating atom serial)
   */
  void removeLastGroup() {
    int n = getGroupCount();
    // Removing the tail leaves every other position unchanged; an empty chain is left as is.
    if (n == 0) return;
    // no need to reindex groups
    groups.remove(n - 1);
  }

  /*-------------------------*/

  /**
   * Returns i-th group of current collection
   *
   * @param i
   * @return group of index i
   * @throws VitoError
   */
  public PDBAtomGroup getGroup(int i) {
    checkIndex(i);
    return groups.get(i);
  }

  /**
   * @param seq sequence number to be searched for
   * @return the index of the last group having residue sequence number seq (NB: insertion codes
   *     are ignored!)
   */
  public DefinedUInt getGroupIndexFromSeqNum(int seq) {
    DefinedUInt res = new DefinedUInt();

    // Scans from the end so that, when several groups share a sequence number, the last one wins.
    for (int i = this.getGroupCount() - 1; i >= 0; i--) {
      PDBAtomGroup g = getGroup(i);
      if (g.getResidueSeq() == seq) {
        res.setValue(i);
        break; // must want ONE residue only
      }
    }
    return res;
  }

  /**
   * @param seq
   * @return true if current chain contains a group with residue number equal to seq
   */
  public boolean hasResidueSeqNum(int seq) {
    DefinedUInt i = getGroupIndexFromSeqNum(seq);
    return (i.isDefined());
  }

  /**
   * @param seq
   * @return Residue name of group having seq as residue sequence number
   * @throws VitoError
   */
  public String getResidueName(int seq) {
    int i = getGroupIndexFromSeqNum(seq).getValue();
    return groups.get(i).getResidueName();
  }

  /** @return Amino Acid Sequence of current chain */
  private ChainSequence getSequence() {
    final StringBuilder res = new StringBuilder();

    int n = getGroupCount();
    for (int i = 0; i < n; i++) {
      res.append(getGroup(i).getResidueCode());
    }

    return new ChainSequence(res.toString());
  }

  @Override
  public String toString() {
    return this.toString(false);
  }

  /**
   * @param printSeq : true or false, print Amino Acid Sequence of current chain
   * @return String block corresponding to current chain
   */
  String toString(boolean printSeq) {
    StringBuilder sb = new StringBuilder();

    sb.append(this.getChainId());
    sb.append(' ');

    final int n = this.getGroupCount();
    // Counts and residue numbers are padded to width 4, e.g. "A   12 groups  (   1 .   12)".
    sb.append(StringUtils.leftPadString(String.valueOf(n), ' ', 4));
    sb.append(" groups");
    if (n > 0) {
      sb.append("  (");
      sb.append(
          StringUtils.leftPadString(String.valueOf(this.getGroup(0).getResidueSeq()), ' ', 4));
      sb.append(" . ");
      sb.append(
          StringUtils.leftPadString(
              String.valueOf(this.getGroup(this.getGroupCount() - 1).getResidueSeq()), ' ', 4));
      sb.append(")");
    }

    if (printSeq) {
      sb.append('\n');
      ChainSequence seq = this.getSequence();
      sb.append(seq);
    }

    return sb.toString();
  }

  /*---------------------------------------------*/

  /**
   * Calculates the valence angle formed by three consecutive atoms
   *
   * @param a1
   * @param a2
   * @param a3
   * @return valence angle formed by a1 - a2 - a3
   */
  private double atom_angle(PDBAtom a1, PDBAtom a2, PDBAtom a3) {
    Vector3d P2P1, P3P2, VP; // vecteurs position
    double ang; // valeur d'angle
    double np1np2; // produit de norme

    P2P1 = a2.getPosition().subNew(a1.getPosition());
    P3P2 = a3.getPosition().subNew(a2.getPosition());

    // One square root gives the product of the two bond lengths.
    np1np2 = Math.sqrt(P2P1.squareNorm() * P3P2.squareNorm());

    // Coincident atoms give zero length; the sentinel avoids dividing by zero.
    if (np1np2 == 0.0) {
      return NO_ANGLE * D2R;
    } // DANGER : NON ZERO !!

    VP = P2P1.crossProduct(P3P2);

    // asin only covers 0..pi/2. Adding the dot-product sign gives the full valence angle at a2,
    // e.g. collinear atoms give pi (180 degrees).
    ang = Math.asin(VP.norm() / np1np2);
    if (P2P1.dotProduct(P3P2) > 0) {
      ang = Math.PI - ang;
    }

    return ang;
  }

  /**
   * Calculates the dihedral angle formed between 4 consecutive atoms
   *
   * @param a1
   * @param a2
   * @param a3
   * @param a4
   * @return dihedral angle formed by a1 a2 a3 a4
   */
  private double atom_dihed(PDBAtom a1, PDBAtom a2, PDBAtom a3, PDBAtom a4) {
    Vector3d P2P1, P3P2, P4P3, VP1, VP2, VP;

    double dihed, np1np2;

    P2P1 = a2.getPosition().subNew(a1.getPosition());
    P3P2 = a3.getPosition().subNew(a2.getPosition());
    P4P3 = a4.getPosition().subNew(a3.getPosition());

    VP1 = P2P1.crossProduct(P3P2);
    VP2 = P3P2.crossProduct(P4P3);

    np1np2 = Math.sqrt(VP1.squareNorm() * VP2.squareNorm());

    // Collinear triples have a zero cross product; -pi/2 becomes an ALPHA of -90, outside every
    // ALPHA range in test_consa and test_consb.
    if (np1np2 == 0.0) {
      return -1.5707963268;
    } // DANGER : NON ZERO !!

    // acos gives 0..pi; the sign comes from which side of the middle bond the normals turn.
    dihed = Math.acos(VP1.dotProduct(VP2) / np1np2);

    VP = VP1.crossProduct(VP2);

    if (VP.dotProduct(P3P2) < 0) {
      dihed = -dihed;
    }

    return dihed;
  }

  /**
   * Generates an array of internal coordinates for current chain:
   *
   * <p>D2 : distance between CA of residues i-i+1 D3 : distance between CA of residues i-i+2 TAU :
   * valence angle between CA of residues i-i+1-i+2 D4 : distance between CA of residues i-i+3
   * ALPHA : dihedral angle between CA of residues i-i+1-i+2-i+3 D5 : distance between CA of
   * residues i-i+4
   *
   * @return an array of internal coordinates representing current chain (in currente state of PDB
   *     coordinates)
   */
  private InternalCoord[] analyse_coor_int() {

    PDBAtom ca4, ca3;

    PDBAtom ca_1, ca, ca1, ca2;

    final int nres = getGroupCount();
    // Entries never filled keep all fields at 0.0, and zero lies outside every TV range used
    // below. So index 0, the last two residues and residues lacking a CA never match.
    final InternalCoord[] coin = new InternalCoord[nres];
    for (int i = 0; i < coin.length; i++) coin[i] = new InternalCoord();

    // Each entry n needs residues n-1 through n+2; all distances are measured from the CA of
    // residue n-1.
    for (int n = 1; n < nres - 2; n++) {
      // TODO refactoring needed : ugly & error-prone...
      ca4 = null;
      ca3 = null;

      ca_1 = getGroup(n - 1).findAtom("CA");
      ca = getGroup(n).findAtom("CA");
      ca1 = getGroup(n + 1).findAtom("CA");
      ca2 = getGroup(n + 2).findAtom("CA");

      if (null == ca_1
          || null == ca
          || null == ca1
          || null == ca2
          || !ca_1.getPosition().isDefined()
          || !ca.getPosition().isDefined()
          || !ca1.getPosition().isDefined()
          || !ca2.getPosition().isDefined()) {
        continue;
      }

      // distance CA distIntraCA - TAU
      coin[n].D2 = ca_1.getPosition().distance(ca1.getPosition());
      coin[n].D3 = ca_1.getPosition().distance(ca2.getPosition());

      // atom_angle calcule l'angle form par ca_1 - ca - ca1 note en degr
      coin[n].TAU = R2D * atom_angle(ca_1, ca, ca1);

      // A missing CA at n+3 leaves ALPHA, D4 and D5 at zero, even though ALPHA does not use that
      // atom.
      if (n < nres - 3) {
        ca3 = getGroup(n + 3).findAtom("CA");
        if (null == ca3 || !ca3.getPosition().isDefined()) {
          continue;
        }

        coin[n].D4 = ca_1.getPosition().distance(ca3.getPosition());
        coin[n].ALPHA = R2D * atom_dihed(ca_1, ca, ca1, ca2);
      }

      if (n < nres - 4) {
        ca4 = getGroup(n + 4).findAtom("CA");
        if (null == ca4 || !ca4.getPosition().isDefined()) {
          continue;
        }

        coin[n].D5 = ca_1.getPosition().distance(ca4.getPosition());
      }

      // Newest -> Newer
      ca_1 = ca;
      ca = ca1;
      ca1 = ca2;
      ca2 = ca3;
      ca3 = ca4;
      ca4 = null;
    }

    return coin;
  }

  /*----------------------------------*/
  // CONSTANTES POUR L'IDENTIFICATION DES
  // ELEMENTS DE STRUCTURES

  // CONSA ALPHA - TAU - D4 - D5
  // CONSB ALPHA - TAU - D2 - D3
  //                     D4  D5
  private static boolean TV(double value, double lower, double upper) {
    // Both bounds are exclusive.
    return value < upper && value > lower;
  }

  /*------------------------------------*/
  /**
   * Tests if residues n-1 n n+1 can be an alpha-helix.
   *
   * @param coin
   * @param n
   * @return true if residues n-1 n n+1 can be an alpha-helix; false otherwise.
   */
  private static boolean test_consa(InternalCoord[] coin, int n) {
    // Angles are in degrees and distances in PDB coordinate units. Either an ALPHA/TAU pair or the
    // D4/D5 pair is enough.
    return (TV(coin[n].ALPHA, 25.0, 75.0) && TV(coin[n].TAU, 79.0, 100.0))
        || (TV(coin[n].ALPHA, 38.0, 64.0) && TV(coin[n].TAU, 77.0, 106.0))
        || (TV(coin[n].D4, 4.75, 5.55) && TV(coin[n].D5, 5.75, 6.45));
    // TODO pas d'erreur ?? verifier i -2 ou i-1 ??
  }

  /**
   * Tests if residues n-1 n n+1 can be an beta-sheet conformation.
   *
   * @param coin
   * @param n
   * @return true if residues n-1 n n+1 can be an beta-sheet conformation; false otherwise.
   */
  private static boolean test_consb(InternalCoord coin[], int n) {
    // The ALPHA ranges wrap around +/-180 degrees.
    return ((TV(coin[n].ALPHA, -180.0, -150.0) || TV(coin[n].ALPHA, 165, 180.0))
            && TV(coin[n].TAU, 105.0, 145.0))
        || ((TV(coin[n].ALPHA, -180.0, -110.0) || TV(coin[n].ALPHA, 140.0, 180.0))
            && TV(coin[n].TAU, 120.0, 146.0))
        || (TV(coin[n].D3, 9.0, 10.9) && TV(coin[n].D2, 6.0, 7.5));
  }

  /** Counts CA contacts between residues n..n+2 and candidate residues elsewhere in the chain. */
  private boolean test_feuillet(InternalCoord coin[], int nres, int n) {
    int j, i;
    PDBAtomGroup grpi, grpj;
    PDBAtom cai, caj;
    final PDBAtomGroup grp = getGroup(n);
    final PDBAtom ca = grp.findAtom("CA");

    int SBETA = 0;

    // Without a CA on residue n no contact is counted.
    if (null == ca) {
      return false;
    }

    for (i = 0; (i < 3) && (n + i < nres); i++) {
      grpi = getGroup(n + i);
      // Partners are taken only from j <= n-3 and j >= n+3, so residues n-2..n+2 never count
      // against the window.
      for (j = 0; (j < nres) && (j < n - 2); j++) {
        grpj = getGroup(j);
        if (TV(coin[j].TAU, 117.0, 145.0) || test_consa(coin, j)) {
          cai = grpi.findAtom("CA");
          caj = grpj.findAtom("CA");
          if (null == cai || null == caj) continue;

          if (TV(cai.getPosition().distance(caj.getPosition()), 4.25, 5.25)) SBETA++;
        }
      }
      if (n + 3 < nres)
        for (j = n + 3; j < nres; j++) {
          if (TV(coin[j].TAU, 117.0, 145.0) || test_consa(coin, j)) {
            grpj = getGroup(j);
            cai = grpi.findAtom("CA");
            caj = grpj.findAtom("CA");
            if (null == cai || null == caj) continue;

            if (TV(cai.getPosition().distance(caj.getPosition()), 4.25, 5.25)) SBETA++;
          }
        }
    } // for n+i
    // At least five CA pairs between 4.25 and 5.25 apart are needed.
    return (SBETA > 4);
  }

  /*-------------------------*/

  /**
   * Internal Coordinate : ALPHA (dihedral angle CA-CA-CA-CA) TAU (valence angle CA-CA-CA) D2
   * (distance between CA of residues i-i+1) D3 (distance between CA of residues i-i+2) D4 (distance
   * between CA of residues i-i+3) D5 (distance between CA of residues i-i+4)
   */
  private class InternalCoord {

    public double ALPHA;
    public double TAU;
    public double D2;
    public double D3;
    public double D4;
    public double D5;
  };

  /*-------------------------*/

  /**
   * Assigns secondary structure to atom groups of current chain according to the "classical"
   * Alpha-helix and Beta-sheet internal coordinates.
   */
  void assignSecondaryStructure() {
    double aai, aas;

    /* tests d'increments pour l'apllication de l'algo
    DEFAULT adoucissant bonnes performances avec tolerance defaut
    */
    aai = 79;
    aas = 99;

    int n, nres;
    nres = getGroupCount();

    int j;

    /*----------------------------------*/

    // INITIALISE SECONDARY STRUCTURE
    for (j = nres - 1; j >= 0; j--) {
      // Resets every group first so assignments from an earlier call do not survive.
      getGroup(j).setSecondaryStructure(PDBAtomGroup.SecondaryStructure.Coil);
    }

    final InternalCoord[] coin = analyse_coor_int();
    PDBAtomGroup grp, ogrp;

    for (j = 1; j < nres - 2; j++) {

      ogrp = getGroup(j - 1);

      // n ends on the first index where the helix test fails.
      for (n = j; (n < nres - 2) && (test_consa(coin, n)); n++) ;
      // n = indice sur le dernier résidu

      if ((n < nres - 1) && TV(coin[n].D4, 4.8, 5.45) && TV(coin[n].TAU, aai, aas)) {
        n++;
      }

      // construire l'alpha helice si l'helice comporte au moins 5 residus
      if ((n - j) > 4) {

        // PREMIER RESIDU
        if (TV(coin[j - 1].D4, 4.75, 5.45) && TV(coin[j - 1].TAU, aai, aas)) {
          ogrp.setSecondaryStructure(PDBAtomGroup.SecondaryStructure.Alpha);
        }

        // j is advanced to n, so after the outer j++ the search resumes past the helix.
        for (; (j < (nres - 2)) && j < n; j++) {
          getGroup(j).setSecondaryStructure(PDBAtomGroup.SecondaryStructure.Alpha);
        }

        // DERNIER RESIDU
        if (TV(coin[j].D4, 4.75, 5.45) && TV(coin[j].TAU, aai, aas)) {
          getGroup(j).setSecondaryStructure(PDBAtomGroup.SecondaryStructure.Alpha);
        }
      }
    } // for

    /*--------------------ENFIN----------------------*/

    /* Recherche des BRINS */

    for (j = 1; j < nres - 2; j++) {

      ogrp = getGroup(j - 1);
      grp = getGroup(j);

      // TESTER LE BRIN n-1
      if (grp.getSecondaryStructure() == PDBAtomGroup.SecondaryStructure.Alpha) {
        continue;
      }

      // The run grows while test_consb holds.
      for (n = j; (n < nres - 2) && test_consb(coin, n); n++) ;

      // prendre une autre conformation ?
      if ((n < nres - 1) && TV(coin[n].D2, 6.1, 7.3) && TV(coin[n].TAU, 117.0, 149.0)) {
        n++;
      }

      // construire le brin si le brin comporte au moins 4 residus ou alors 3
      // residus dans le cas d'une interaction avec un feuillet
      if ((n - j > 3) || ((n - j == 3) && test_feuillet(coin, nres, j))) {

        // PREMIER RESIDU
        if (TV(coin[j - 1].D2, 6.35, 7.35)) {
          ogrp.setSecondaryStructure(PDBAtomGroup.SecondaryStructure.Beta);
        }

        for (; (j < (nres - 2)) && j < n; j++) {
          getGroup(j).setSecondaryStructure(PDBAtomGroup.SecondaryStructure.Beta);
        }

        // DERNIER RESIDU
        if (TV(coin[j].D2, 6.35, 7.3) && TV(coin[j].TAU, 118.0, 145.0)) {
          getGroup(j).setSecondaryStructure(PDBAtomGroup.SecondaryStructure.Beta);
        }
      }
    } // for
  }

  /**
   * Appends the positions of all atoms contained in this chain to collection v passed as argument.
   *
   * @param v vector to which atoms positions will be added
   */
  void getAtomsPosition(List<Vector3d> v) {
    // Positions are appended; v is not cleared.
    for (PDBAtomGroup g : groups) {
      g.getAtomsPosition(v);
    }
  }

  /** Invalidates coordinates of all atoms of current chain. */
  public void invalidatePDBCoordinates() {
    for (PDBAtomGroup g : groups) {
      g.invalidatePDBCoordinates();
    }
  }

  @Override
  public Iterator<PDBAtomGroup> iterator() {
    return groups.iterator();
  }
}
