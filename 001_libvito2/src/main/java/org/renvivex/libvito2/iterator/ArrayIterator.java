/*
 * Walks a multidimensional array through an ArrayCursor and hands each position to the subclass's
 * get to turn it into a value. currentCursor holds the next element, and an undefined cursor is
 * reset to index 0 lazily by hasNext or next, so neither has to be called first. next copies the
 * cursor before advancing it and keeps the copy as lastRet, so subclasses can read the returned
 * position afterwards.
 */
package org.renvivex.libvito2.iterator;

import org.renvivex.libvito2.cursor.ArrayCursor;
import org.renvivex.libvito2.cursor.Cursor;
import org.renvivex.libvito2.misc.Logger;
import org.renvivex.libvito2.misc.VitoError;
import org.generic.bean.definedvalue.DefinedBoolean;

/**
 * Iterate multidimensional array and return cursor values.
 */
public abstract class ArrayIterator<T>
{
  private ArrayCursor currentCursor; //will be next returned cursor (returning hasNext())

  private ArrayCursor lastRet; //last returned cursor

  ArrayIterator(final ArrayCursor startCursor)
  {
    this.currentCursor = startCursor;
  }

  protected abstract T get(final Cursor c);

  boolean isDefined()
  {
    return currentCursor.isDefined();
  }

  ArrayCursor getLastRet()
  {
    return lastRet;
  }

  /**
   * Compares the positions of the next elements, not the last returned ones.
   */
  boolean equals(final ArrayIterator<?> rhs)
  {
    return currentCursor.equals(rhs.currentCursor);
  }

  DefinedBoolean greaterThan(final ArrayIterator<?> rhs)
  {
    return currentCursor.greaterThan(rhs.currentCursor);
  }

  public boolean hasNext()
  {
    if( !currentCursor.isDefined() ) {
      currentCursor.setIndices(0);
    }
    return !currentCursor.isAfterLast();
  }

  public T next()
  {
    Logger.logDebug(String.format("before next lastret='%s' cursor='%s'", lastRet, currentCursor.toString()));
    if( !currentCursor.isDefined() ) {//initialise on first call
      currentCursor.setIndices(0);
    }
    // The copy is taken before advancing, so the returned position stays intact once
    // currentCursor.next() moves on.
    final ArrayCursor cursor = new ArrayCursor(currentCursor);
    if( cursor.isAfterLast() ) {
      throw new VitoError("no next element for iterator");
    }
    
    currentCursor.next();
    lastRet = cursor;
    Logger.logDebug(String.format("after next lastret='%s' cursor='%s'", lastRet.toString(), currentCursor.toString()));
    Logger.logDebug(String.format("return '%s'", lastRet.toString()));
    return get(lastRet);
  }
}
