/*
 * Prints messages to the console. logMessage writes every message to standard output, while
 * logDebug and logWarning write to standard error only when their static flag is set; debug is off
 * and warnings are on by default, and each write is flushed at once.
 */
package org.renvivex.libvito2.misc;

public class Logger
{
  private static boolean enableDebugLog=false;
  private static boolean enableWarningLog=true;
  
  public static void enableLogDebug(final boolean b)
  {
    enableDebugLog=b;
  }
  
  public static void enableLogWarning(final boolean b)
  {
    enableWarningLog=b;
  }
  
  public static void logMessage(final String s)
  {
    System.out.println(s);
    System.out.flush();
  }
  
  public static void logDebug(final String s)
  {
    if(enableDebugLog==true) {
      System.err.println(s);
      System.err.flush();
    }
  }
  
  public static void logWarning(final String s)
  {
    if(enableWarningLog==true) {
      System.err.println(s);
      System.err.flush();
    }
  }
}
