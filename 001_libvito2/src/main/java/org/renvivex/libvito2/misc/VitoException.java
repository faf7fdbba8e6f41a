package org.renvivex.libvito2.misc;

/**
 * Checked failure of a library operation; the message says what went wrong.
 */
public class VitoException extends Exception
{
  public VitoException(final String m)
  {
    super(m);
  }
}
