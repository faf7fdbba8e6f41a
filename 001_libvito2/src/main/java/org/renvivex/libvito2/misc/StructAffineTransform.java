/*
 * Superimposes the atoms of one aligned structure onto a reference. superImpose pairs the CA atoms
 * of residues aligned without gaps in both entries, and computeSuperimposeMatrix stores the
 * centroids of both sets in Gref and Gtrans. The rotation is then found iteratively from the
 * identity, as rms_cycle applies plane rotations about X, Y and Z until the summed angles of one
 * cycle fall below rms_tolerance. Finally the atom positions are shifted so Gtrans sits at the
 * origin, rotated, and optionally moved onto Gref.
 */
package org.renvivex.libvito2.misc;

import java.util.ArrayList;
import java.util.List;

import org.renvivex.libvito2.align.AlignEntryPIR;
import org.renvivex.libvito2.pdb.PDBAtom;
import org.renvivex.libvito2.pdb.PDBChain;
import org.renvivex.libvito2.sequence.ChainMapping;
import org.renvivex.libvito2.sequence.ChainSequence;

public class StructAffineTransform
{
  private final static double precise=0.001;
  private final static double RADIANS=57.29577951308232;
  /**
   * Angles at or below this, in radians, are not applied, though they still count toward a cycle's
   * sum.
   */
  private final static double rms_no_rot=0.00025;
  /**
   * Convergence threshold on the summed absolute angles of one rms_cycle.
   */
  private final static double rms_tolerance=0.001;
  
  
  private AlignEntryPIR toTransform;
  
  /**
   * Set by computeSuperimposeMatrix and read by superImpose right after it, so they belong to the
   * most recent pairing.
   */
  private Vector3d Gref,Gtrans; //gravity centers of two structures

  public StructAffineTransform(final AlignEntryPIR st)
  {
    this.toTransform=st;
  }
  
  private static void logDebug(final String m)
  {
  }
  
  public boolean superImpose(final AlignEntryPIR refStruct,final boolean translateBack) throws VitoException
  {
    // Chains are paired by index, up to the smaller chain count of the two entries.
    final int csc=Math.min(toTransform.getChainSequenceCount(),refStruct.getChainSequenceCount());
    final List<Vector3d> atomPosTransf=new ArrayList<Vector3d>();
    final List<Vector3d> atomPosRef=new ArrayList<Vector3d>();
    for(int cs=0;cs<csc;cs++) {
      final PDBChain chainTransf=toTransform.getStructure().getChain(cs);
      final PDBChain chainRef=refStruct.getStructure().getChain(cs);
      final ChainSequence csTransf=toTransform.getChainSequence(cs);
      final ChainSequence csRef=refStruct.getChainSequence(cs);
      int csl=csTransf.getLength();
      final int cslRef=csRef.getLength();
      if(csl>cslRef) {
        csl=cslRef;
      }
      final ChainMapping cmTransf=toTransform.getSequenceMapping().getChainMapping(cs);
      final ChainMapping cmRef=refStruct.getSequenceMapping().getChainMapping(cs);
      for(int r=0;r<csl;r++) {
        // Only alignment columns where neither sequence has a gap give a residue pair.
        if( (csTransf.get(r)!=Global.INDEL_CHAR) && (csRef.get(r)!=Global.INDEL_CHAR) ) {
          final int gtransf=cmTransf.getIndexInChain(r).getValue();
          final int gref=cmRef.getIndexInChain(r).getValue();
          // A mapped group index past the chain's group count, or a group without a CA atom, drops
          // the pair; both lists grow only together, so index k refers to the same pair in each.
          final PDBAtom caTransf =
            (gtransf<chainTransf.getGroupCount()) ? chainTransf.getGroup(gtransf).findAtom("CA") : null;
          if(caTransf!=null) {
            final PDBAtom caRef=
              (gref<chainRef.getGroupCount()) ? chainRef.getGroup(gref).findAtom("CA") : null;
            if(caRef!=null) {
              atomPosTransf.add(caTransf.getPosition());
              atomPosRef.add(caRef.getPosition());
            }
          }
        }
      }
    }
    // Null when the fit did not converge; the atoms are then left unmoved and false is returned.
    Matrix3d superimposeMat=computeSuperimposeMatrix(atomPosRef, atomPosTransf);
    if(superimposeMat!=null) {
      //appliquer translation
      final List<Vector3d> ats=toTransform.getStructure().getAtomsPosition();
      logDebug("\norig        "+average(ats));
      // The translation must come before the rotation, because the rotation was fitted to
      // coordinates centred on the centroids.
      translatePoints(ats, Gtrans.minus());
      logDebug("avant trans "+average(ats));
      //appliquer la matrice rotation
      applyMatrix(ats, superimposeMat);
      logDebug("apr\u00e8s trans "+average(ats));
      if(translateBack) {
        translatePoints(ats, Gref);
        logDebug("retour orig "+average(ats));
      }
      return(true);
    }
    return(false);
  }
  
  public void toOrigin()
  {
    final List<Vector3d> ats=toTransform.getStructure().getAtomsPosition();
    translatePoints(ats, average(ats).minus());
    logDebug("to origin "+average(ats));
  }
  
  /**
   * Returns (0,0,0) for an empty list; the zeros are set explicitly because the default
   * constructor assigns none.
   */
  public static Vector3d average(final List<Vector3d> vects)
  {
    final Vector3d res=new Vector3d();
    res.set(0.0, 0.0, 0.0);
    for(final Vector3d v: vects) {
      res.add(v);
    }
    final int s=vects.size();
    if(s>0) {
      res.div(s);
    }
    return(res);
  }
  
  /**
   * Entry [r][c] is the sum over k of (points[k]-cn2)[r]*(ref[k]-cn1)[c]; points must be at least
   * as long as ref.
   */
  private static Matrix3d rms_cross_tensor(final List<Vector3d> ref,final List<Vector3d> points,final Vector3d cn1,final Vector3d cn2)
  {
    Matrix3d tns=new Matrix3d();
    for(int k=0;k<ref.size();k++) {
      Vector3d v1=ref.get(k).subNew(cn1);
      Vector3d v2=points.get(k).subNew(cn2);
      tns.add(Matrix3d.mul(v1, v2));
    }
    return(tns);
  }
  
  /**
   * cosSin receives the cosine and sine of the returned angle, the one that maximises
   * cos*x + sin*y. Should that sum be negative, both the sine and the angle are negated.
   */
  private static double rms_angle(final double yPart,final double xPart,final double [] cosSin) //0 is cos, 1 is sin
  {
    double angle=0.707;
    if(xPart!=0.0) {
      angle=Math.atan2(yPart, xPart);
    }
    cosSin[0]=Math.cos(angle);
    cosSin[1]=Math.sin(angle);
    if(!(((cosSin[0]*xPart)+(cosSin[1]*yPart))>=0.0)) {
      cosSin[1]=-cosSin[1];
      angle=-angle;
    }
    return(angle);
  }
  
  /**
   * Left-multiplies mat by a rotation in the plane of rows axisB and axisC, so each column's pair
   * (b,c) becomes (cos·b − sin·c, sin·b + cos·c).
   */
  private static void rot_xyz(final double cos,final double sin,final Matrix3d mat,final int axisB,final int axisC)
  {
    for(int i=0;i<3;i++) {
      double vb=mat.m[axisB][i];
      double vc=mat.m[axisC][i];
      mat.m[axisB][i]=(cos*vb)-(sin*vc);
      mat.m[axisC][i]=(sin*vb)+(cos*vc);
    }
  }
  
  /**
   * tns and rms_brm receive the same rotations, so rms_brm accumulates their product. For X,
   * turning rows 1 and 2 by angle a makes m11+m22 become cos(a)(m11+m22)+sin(a)(m12−m21), which
   * rms_angle maximises.
   */
  private static double rms_cycle(final Matrix3d tns,final Matrix3d rms_brm)
  {
    double abs_a;
    double sum=0.0;
    final double [] cs=new double[2];
    
    //computing rotation
    //X axis
    abs_a=Math.abs(rms_angle(tns.m[1][2]-tns.m[2][1],tns.m[1][1]+tns.m[2][2],cs));
    if(abs_a>rms_no_rot) {
      rot_xyz(cs[0], cs[1], tns, 1, 2);
      rot_xyz(cs[0], cs[1], rms_brm, 1, 2);
    }
    sum+=abs_a;
    
    //Y axis
    abs_a=Math.abs(rms_angle(tns.m[0][2]-tns.m[2][0],tns.m[0][0]+tns.m[2][2],cs));
    if(abs_a>rms_no_rot) {
      rot_xyz(cs[0], cs[1], tns, 0, 2);
      rot_xyz(cs[0], cs[1], rms_brm, 0, 2);
    }
    sum+=abs_a;
    
    //Z axis
    abs_a=Math.abs(rms_angle(tns.m[0][1]-tns.m[1][0],tns.m[0][0]+tns.m[1][1],cs));
    if(abs_a>rms_no_rot) {
      rot_xyz(cs[0], cs[1], tns, 0, 1);
      rot_xyz(cs[0], cs[1], rms_brm, 0, 1);
    }
    sum+=abs_a;
    
    return(sum);
  }
  
  private static Matrix3d rms_optimat(final List<Vector3d> ref,final List<Vector3d> points,final Vector3d cn1,final Vector3d cn2)
  {
    Matrix3d tns=rms_cross_tensor(ref, points, cn1, cn2);
    Matrix3d res=new Matrix3d();
    res.setIdentity();
    final int OPTIM_MAX_ITER=100;
    int i;
    // Stops once a whole cycle turns by less than rms_tolerance; otherwise i reaches the limit of
    // 100 and null is returned.
    for(i=0;i<OPTIM_MAX_ITER;i++) {
      double delta=rms_cycle(tns,res);
      if(delta<rms_tolerance) {
        break;
      }
    }
    if(i==OPTIM_MAX_ITER) {
      Logger.logWarning("Fitting didn't converge\n");
      return(null);
    }
    return(res);
  }
  
  private Matrix3d computeSuperimposeMatrix(final List<Vector3d> ref,final List<Vector3d> transf)
  {
    this.Gref=average(ref);
    this.Gtrans=average(transf);
    final Matrix3d res=rms_optimat(ref,transf,Gref,Gtrans);
    return(res);
  }

  private static void applyMatrix(final List<Vector3d> points, final Matrix3d mat)
  {
    for(final Vector3d v: points) {
      v.mul(mat);
    }
  }
  public static void translatePoints(final List<Vector3d> points,final Vector3d transl)
  {
    for(final Vector3d v: points) {
      v.add(transl);
    }
  }
}
