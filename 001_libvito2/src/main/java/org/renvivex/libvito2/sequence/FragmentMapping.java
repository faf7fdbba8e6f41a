/*
 * Describes one contiguous block of length residues that starts at one column in the alignment and
 * at one index in the chain. Position k of the block maps alignment column indexInAlignment + k to
 * chain index indexInChain + k. Both ranges are half-open, [start, start + length). The setters
 * and addToIndexInAlignment let callers move or resize the block in place.
 */
package org.renvivex.libvito2.sequence;

import org.renvivex.libvito2.misc.Logger;
import org.generic.bean.definedvalue.DefinedUInt;
import org.generic.string.StringUtils;

public class FragmentMapping
{

    private int indexInAlignment ;
    /**
     * Chain start; it may be undefined, which toString reports as undef.
     */
    private DefinedUInt indexInChain ;
    private int length ;

    FragmentMapping ( int alignIndex, int len )
    {
        indexInChain = new DefinedUInt () ;
        indexInAlignment = alignIndex ;
        length = len ;
    }

    int getLength ()
    {
        return this.length ;
    }

    void setLength ( int newLength )
    {
        this.length = newLength ;
    }

    DefinedUInt getIndexInChain ()
    {
        return indexInChain ;
    }

    void setIndexInChain ( int index )
    {
        indexInChain.setValue ( index ) ;
    }

    int getIndexInAlignment ()
    {
        return indexInAlignment ;
    }

    void setIndexInAlignment ( int index )
    {
        indexInAlignment = index ;
    }

    void addToIndexInAlignment ( int delta )
    {
        indexInAlignment += delta ;
    }

    boolean hasIndexInAlignment ( int index )
    {
        // True for start <= index < start + length; with start 10 and length 5 that covers columns
        // 10 through 14.
        return index >= indexInAlignment && index < indexInAlignment + length ;
    }

    boolean hasIndexInChain ( int index )
    {
        int chainStart = indexInChain.getValue () ;
        return index >= chainStart && index < chainStart + length ;
    }

    /**
     * Converts a chain index to its column by offsetting from the block start. An index at or past
     * the block end logs a warning and returns an undefined value instead of throwing.
     */
    DefinedUInt toIndexInAlignment ( int chainIndex )
    {
        DefinedUInt res = new DefinedUInt () ;
        int chainStart = indexInChain.getValue () ;
        if ( chainIndex >= chainStart + length )
            Logger.logWarning ( String.format ( "invalid chain index in fragment (%d not in [%d,%d[)",
                                                chainIndex, chainStart, chainStart + length ) ) ;
        else
            res.setValue ( indexInAlignment + ( chainIndex - chainStart ) ) ;
        return res ;
    }

    /**
     * Does the same conversion in the other direction. With alignment start 10, chain start 3 and
     * length 5, column 12 gives 3 + (12 - 10) = 5, while column 15 logs a warning and returns
     * undefined.
     */
    DefinedUInt toIndexInChain ( int alignIndex )
    {
        DefinedUInt res = new DefinedUInt () ;
        if ( alignIndex >= indexInAlignment + length )
            Logger.logWarning ( String.format ( "invalid alignment index in fragment  (%d not in [%d,%d[)",
                                                alignIndex, indexInAlignment, indexInAlignment + length ) ) ;
        else
            res.setValue ( indexInChain.getValue () + ( alignIndex - indexInAlignment ) ) ;
        return res ;
    }

    /**
     * Counts the columns between the end of this block and the start of the given one. For
     * example, this block at 10 with length 5 and the other at 18 give 18 - 15 = 3; adjacent
     * blocks give 0 and overlapping ones a negative value.
     */
    int spaceBetween ( FragmentMapping fragment )
    {
        return fragment.getIndexInAlignment () - ( getIndexInAlignment () + getLength () ) ;
    }

    /**
     * Returns start + length, the exclusive end: one past the last covered column.
     */
    int getLastAlignmentIndex ()
    {
        return getIndexInAlignment () + getLength () ;
    }

    @Override
    public String toString ()
    {
        // Ranges are printed inclusive and zero-padded to five digits, e.g. "chain index
        // 00003-00007 -> align index 00010-00014 (5 residues)".
        StringBuilder sb = new StringBuilder () ;
        if ( indexInChain.isDefined () )
        {
            int chainStart = indexInChain.getValue () ;
            sb.append ( "chain index " ) ;
            sb.append ( StringUtils.leftPadString ( String.valueOf ( chainStart ), '0', 5 ) ) ;
            sb.append ( '-' ) ;
            sb.append ( StringUtils.leftPadString ( String.valueOf ( chainStart + length - 1 ), '0', 5 ) ) ;
        }
        else
            sb.append ( "chain index undef-undef" ) ;
        sb.append ( " -> align index " ) ;
        sb.append ( StringUtils.leftPadString ( String.valueOf ( indexInAlignment ), '0', 5 ) ) ;
        sb.append ( '-' ) ;
        sb.append ( StringUtils.leftPadString ( String.valueOf ( indexInAlignment + length - 1 ), '0', 5 ) ) ;
        sb.append ( " (" ) ;
        sb.append ( length ) ;
        sb.append ( " residues)" ) ;
        return sb.toString () ;
    }

}
