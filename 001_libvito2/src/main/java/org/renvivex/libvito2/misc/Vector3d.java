/*
 * 3D vector with DefinedDouble coordinates. set, add, sub, mul and div change this vector in
 * place, while subNew, addNew, mulNew, minus and crossProduct build a copy and leave this vector
 * unchanged.
 */
package org.renvivex.libvito2.misc;

import org.generic.bean.definedvalue.DefinedDouble;

public class Vector3d
{
  public DefinedDouble x=new DefinedDouble();
  public DefinedDouble y=new DefinedDouble();
  public DefinedDouble z=new DefinedDouble();

  /**
   * Assigns no values; average, for example, calls set before using the vector.
   */
  public Vector3d()
  {
  }

  Vector3d(final double x_,final double y_,final double z_)
  {
    set(x_,y_,z_);
  }

  public Vector3d(final Vector3d rhs) {
    set(rhs);
  }

  public boolean isDefined()
  {
    return( x.isDefined() && y.isDefined() && z.isDefined() );
  }

  public void set(final double x_,final double y_,final double z_)
  {
    x.setValue(x_);
    y.setValue(y_);
    z.setValue(z_);
  }

  public void set(final Vector3d rhs) {
    x.setValue(rhs.x.getValue());
    y.setValue(rhs.y.getValue());
    z.setValue(rhs.z.getValue());
  }

  /**
   * In place: this -= rhs, component by component.
   */
  public void sub(final Vector3d rhs) {
    x.sub(rhs.x.getValue());
    y.sub(rhs.y.getValue());
    z.sub(rhs.z.getValue());
  }
  
  public void add(final Vector3d rhs)
  {
    x.add(rhs.x.getValue());
    y.add(rhs.y.getValue());
    z.add(rhs.z.getValue());
  }
      
  public void mul(final double k)
  {
    x.mul(k);
    y.mul(k);
    z.mul(k);
  }
  
  public void mul(final Matrix3d mat)
  {
    // The old coordinates are saved first so each new one is computed from the unchanged vector;
    // the result is mat·v, so a matrix with only m[0][1]=1 turns (2,3,4) into (3,0,0).
    final double xo=x.getValue(),yo=y.getValue(),zo=z.getValue();
    final double xn,yn,zn;
    xn=(mat.m[0][0]*xo)+(mat.m[0][1]*yo)+(mat.m[0][2]*zo);
    yn=(mat.m[1][0]*xo)+(mat.m[1][1]*yo)+(mat.m[1][2]*zo);
    zn=(mat.m[2][0]*xo)+(mat.m[2][1]*yo)+(mat.m[2][2]*zo);
    this.x.setValue(xn);
    this.y.setValue(yn);
    this.z.setValue(zn);
  }
            //inplace
  void div(final double k)
  {
    // A zero divisor throws an Error instead of filling the vector with infinities or NaN.
    if(k==0.0) {
      throw(new Error("invalid null denominator"));
    }
    x.div(k);
    y.div(k);
    z.div(k);
  }

  /**
   * Returns this minus rhs as a new vector and leaves both operands unchanged.
   */
  public Vector3d subNew(final Vector3d rhs)
  {
    Vector3d res=new Vector3d(this);
    res.x.sub(rhs.x.getValue());
    res.y.sub(rhs.y.getValue());
    res.z.sub(rhs.z.getValue());
    return(res);
  }

  public Vector3d minus()
  {
    Vector3d res=new Vector3d(this);
    res.x.setValue(-x.getValue());
    res.y.setValue(-y.getValue());
    res.z.setValue(-z.getValue());
    return(res);
  }
  
  public Vector3d addNew(final Vector3d v)
  {
    Vector3d res=new Vector3d(this);
    res.x.add(v.x.getValue());
    res.y.add(v.y.getValue());
    res.z.add(v.z.getValue());
    return(res);
  }

  public Vector3d mulNew(final double k)
  {
    Vector3d res=new Vector3d(this);
    res.x.mul(k);
    res.y.mul(k);
    res.z.mul(k);
    return(res);
  }

  public double squareNorm()
  {
    final double x_=x.getValue();
    final double y_=y.getValue();
    final double z_=z.getValue();
    return( (x_*x_) + (y_*y_) + (z_*z_) );
  }

  public double dotProduct(final Vector3d rhs) {
    return( (x.getValue()*rhs.x.getValue())+(y.getValue()*rhs.y.getValue())+(z.getValue()*rhs.z.getValue()) );
  }

  /**
   * Standard cross product this×rhs, e.g. (1,0,0)×(0,1,0)=(0,0,1); the copy constructor only
   * supplies the result object.
   */
  public Vector3d crossProduct(final Vector3d rhs)
  {
    Vector3d res=new Vector3d(this);
    res.x.setValue((y.getValue()*rhs.z.getValue())-(z.getValue()*rhs.y.getValue()));
    res.y.setValue((-x.getValue()*rhs.z.getValue())+(z.getValue()*rhs.x.getValue()));
    res.z.setValue((x.getValue()*rhs.y.getValue())-(y.getValue()*rhs.x.getValue()));
    return(res);
  }

  public double norm()
  {
    return( Math.sqrt(squareNorm()) );
  }

  /**
   * Euclidean distance, taken as the norm of the difference vector.
   */
  public double distance(final Vector3d rhs) {
    return( subNew(rhs).norm() );
  }

  @Override
  public String toString()
  {
    final StringBuilder sb=new StringBuilder();
    sb.append(x.toString());sb.append(' ');
    sb.append(y.toString());sb.append(' ');
    sb.append(z.toString());
    return(sb.toString());
  }
}
