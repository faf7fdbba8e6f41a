/*
 * 3x3 double matrix stored as m[row][col], the layout Vector3d.mul reads. It provides zero and
 * identity setters, element-wise add, and an outer product of two vectors that is used to build
 * cross tensors.
 */
package org.renvivex.libvito2.misc;

public class Matrix3d
{
  public double[] [] m=new double[3][3];
  
  Matrix3d()
  {
    setNull();
  }
  
  void setNull()
  {
    m[0][0]=m[1][1]=m[2][2]=0.0;
    m[0][1]=m[1][0]=m[1][2]=m[2][1]=m[0][2]=m[2][0]=0.0;
  }
  
  void setIdentity()
  {
    m[0][0]=m[1][1]=m[2][2]=1.0;
    m[0][1]=m[1][0]=m[1][2]=m[2][1]=m[0][2]=m[2][0]=0.0;
  }
  
  /**
   * Entry m[r][c] is v2[r]*v1[c], the outer product v2·v1ᵀ; for example, v1=(1,0,0) and v2=(0,1,0)
   * give m[1][0]=1 and zeros everywhere else.
   */
  static Matrix3d mul(final Vector3d v1,final Vector3d v2)
  {
    Matrix3d res=new Matrix3d();
    final double v1x=v1.x.getValue();
    final double v1y=v1.y.getValue();
    final double v1z=v1.z.getValue();
    final double v2x=v2.x.getValue();
    final double v2y=v2.y.getValue();
    final double v2z=v2.z.getValue();
    res.m[0][0] =v1x*v2x ;
    res.m[1][0] =v1x*v2y ;
    res.m[2][0] =v1x*v2z ;
    res.m[0][1] =v1y*v2x ;
    res.m[1][1] =v1y*v2y ;
    res.m[2][1] =v1y*v2z ;
    res.m[0][2] =v1z*v2x ;
    res.m[1][2] =v1z*v2y ;
    res.m[2][2] =v1z*v2z ;
    return(res);
  }
  
  public void add(final Matrix3d mat)
  {
    for(int r=2;r>=0;r--) {
      for(int c=2;c>=0;c--) {
        m[c][r]+=mat.m[c][r];
      }
    }
  }
}
