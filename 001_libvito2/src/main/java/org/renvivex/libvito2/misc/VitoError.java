/*
 * Unchecked Error that keeps its own message and returns it from toString.
 */
package org.renvivex.libvito2.misc;

public class VitoError extends Error
{
  
  private String message;
  
  public VitoError(final String m)
  {
    this.message=m;
  }
  
  @Override
  public String toString()
  {
    return(message);
  }
}
