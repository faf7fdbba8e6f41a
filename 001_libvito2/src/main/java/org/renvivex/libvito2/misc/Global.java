/*
 * Gap (indel) symbol used in aligned sequences, as a char and as a one-character String.
 */
package org.renvivex.libvito2.misc;

public class Global
{
  public static final char INDEL_CHAR='-';
  public static final String INDEL_STRING="-";
}
